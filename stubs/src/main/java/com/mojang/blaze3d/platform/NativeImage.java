/*
 * Stand-in for Minecraft's NativeImage (host not available here): only the members macecore calls.
 * A decoded image whose pixels are read and written as ARGB ints.
 */
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

public final class NativeImage {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    /** Decodes a PNG (or any format the JDK reads). */
    public static NativeImage read(InputStream in) throws IOException {
        BufferedImage decoded = ImageIO.read(in);
        if (decoded == null) throw new IOException("not a readable image");
        NativeImage image = new NativeImage(decoded.getWidth(), decoded.getHeight());
        decoded.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getPixel(int x, int y) {
        return pixels[y * width + x];
    }

    public void setPixel(int x, int y, int argb) {
        pixels[y * width + x] = argb;
    }
}
