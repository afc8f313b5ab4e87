/*
 * Stand-in for Minecraft's DirectoryLister (host not available here): adds every PNG under
 * textures/<sourcePath>/ as a sprite whose id is idPrefix plus the file's path below that
 * directory, without ".png" (textures/item/mace.png with prefix "item/" gives item/mace). A mixin
 * hooks run.
 */
package net.minecraft.client.renderer.texture.atlas.sources;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

public final class DirectoryLister implements SpriteSource {
    private final String sourcePath;
    private final String idPrefix;

    public DirectoryLister(String sourcePath, String idPrefix) {
        this.sourcePath = sourcePath;
        this.idPrefix = idPrefix;
    }

    public String sourcePath() {
        return sourcePath;
    }

    public String idPrefix() {
        return idPrefix;
    }

    @Override
    public void run(ResourceManager resourceManager, SpriteSource.Output output) {
        String directory = "textures/" + sourcePath + "/";
        resourceManager.listResources(directory, id -> id.getPath().endsWith(".png")).forEach((file, resource) -> {
            String name = file.getPath().substring(directory.length(), file.getPath().length() - ".png".length());
            output.add(Identifier.fromNamespaceAndPath(file.getNamespace(), name).withPrefix(idPrefix), resource);
        });
    }
}
