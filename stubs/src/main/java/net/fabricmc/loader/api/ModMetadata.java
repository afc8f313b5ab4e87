/*
 * Stand-in for Fabric loader's ModMetadata (host not available here): only the mod id, which
 * macecore reads.
 */
package net.fabricmc.loader.api;

public final class ModMetadata {
    private final String id;

    ModMetadata(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
