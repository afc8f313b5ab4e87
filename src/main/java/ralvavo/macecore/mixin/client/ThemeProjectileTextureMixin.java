/*
 * Runs after any texture is loaded from resources. For two vanilla projectile textures only, and
 * only while the theme setting is on, it passes the loaded image to
 * SaturationBoost.boostSaturation.
 */
package ralvavo.macecore.mixin.client;

import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import ralvavo.macecore.MacecoreClient;
import ralvavo.macecore.SaturationBoost;

/** Applies the theme to the loaded wind charge and trident entity textures when the
 * theme is enabled. */
@Mixin(TextureContents.class)
abstract class ThemeProjectileTextureMixin {
    @Inject(method = "load", at = @At("RETURN"))
    private static void macecore$tintEntityTexture(ResourceProvider resourceProvider, Identifier id, CallbackInfoReturnable<TextureContents> cir) {
        // Other namespaces and failed loads (null contents) return early, so the image is never
        // read from a null result.
        if (!"minecraft".equals(id.getNamespace()) || cir.getReturnValue() == null) return;
        switch (id.getPath()) {
            // Only these two exact paths are altered, and only at load time, so toggling the theme
            // affects these images only when textures are loaded again.
            case "textures/entity/projectiles/wind_charge.png", "textures/entity/trident/trident.png" -> {
                if (MacecoreClient.clientConfig.macecoreTheme) {
                    SaturationBoost.boostSaturation(cir.getReturnValue().image());
                }
            }
            default -> {}
        }
    }
}
