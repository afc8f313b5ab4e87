/*
 * Stand-in for Minecraft's SpriteSource (host not available here): only the members macecore calls.
 * Something that adds sprites to an atlas through its Output.
 */
package net.minecraft.client.renderer.texture.atlas;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public interface SpriteSource {
    void run(ResourceManager resourceManager, Output output);

    @FunctionalInterface
    interface Output {
        /** Adds (or replaces) the sprite with the id, read from the resource. */
        void add(Identifier id, Resource resource);
    }
}
