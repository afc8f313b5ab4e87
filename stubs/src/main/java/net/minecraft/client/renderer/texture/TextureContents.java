/*
 * Stand-in for Minecraft's TextureContents (host not available here): only the members macecore
 * calls. A texture image loaded from the resources (a mixin hooks load).
 */
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

public final class TextureContents {
    private final NativeImage image;

    private TextureContents(NativeImage image) {
        this.image = image;
    }

    /** Loads the image; FileNotFoundException when no resource has the id. */
    public static TextureContents load(ResourceProvider resources, Identifier id) throws IOException {
        try (InputStream in = resources.getResourceOrThrow(id).open()) {
            return new TextureContents(NativeImage.read(in));
        }
    }

    public NativeImage image() {
        return image;
    }
}
