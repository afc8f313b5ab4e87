/*
 * The theme's recolouring (SaturationBoost, which ThemeProjectileTextureMixin applies to the wind
 * charge and trident textures): coloured pixels turn red, grey and transparent ones stay.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.mojang.blaze3d.platform.NativeImage;

import org.junit.jupiter.api.Test;

class ThemeTest {
    @Test
    void colouredPixelsTurnRedWhileGreyAndTransparentStay() {
        int[] before = {0xFF3060C0, 0x803060C0, 0xFF808890, 0xFF808891, 0x003060C0, 0xFF00FF00};
        int[] after = {0xFFC01818, 0x80C01818, 0xFF808890, 0xFF914040, 0x003060C0, 0xFFFF0000};
        NativeImage image = new NativeImage(before.length, 1);
        for (int x = 0; x < before.length; x++) image.setPixel(x, 0, before[x]);
        SaturationBoost.boostSaturation(image);
        int[] result = new int[before.length];
        for (int x = 0; x < before.length; x++) result[x] = image.getPixel(x, 0);
        assertArrayEquals(after, result);
    }
}
