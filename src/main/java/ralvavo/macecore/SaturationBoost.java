/*
 * Recolours a loaded texture for the Macecore theme: every coloured pixel becomes a more saturated
 * red of the same brightness, while grey and fully transparent pixels are left as they are.
 */
package ralvavo.macecore;

import com.mojang.blaze3d.platform.NativeImage;

public final class SaturationBoost {
    /**
     * A pixel whose strongest and weakest colour channels differ by no more than this counts as
     * grey.
     */
    private static final int greyTolerance = 16;

    private SaturationBoost() {
    }

    /**
     * Changes the image in place. A coloured pixel keeps its alpha, takes its strongest channel as
     * red and half its weakest channel as green and blue; e.g. 0xFF3060C0 becomes 0xFFC01818.
     */
    public static void boostSaturation(NativeImage image) {
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int argb = image.getPixel(x, y);
                int alpha = argb >>> 24;
                int red = argb >> 16 & 0xFF;
                int green = argb >> 8 & 0xFF;
                int blue = argb & 0xFF;
                int strongest = Math.max(red, Math.max(green, blue));
                int weakest = Math.min(red, Math.min(green, blue));
                if (alpha == 0 || strongest - weakest <= greyTolerance) continue;
                int rest = weakest / 2;
                image.setPixel(x, y, alpha << 24 | strongest << 16 | rest << 8 | rest);
            }
        }
    }
}
