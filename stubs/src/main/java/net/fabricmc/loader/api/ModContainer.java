/*
 * Stand-in for Fabric loader's ModContainer (host not available here): a loaded mod, of which
 * macecore reads only the metadata.
 */
package net.fabricmc.loader.api;

public final class ModContainer {
    private final ModMetadata metadata;

    ModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }
}
