/*
 * Runs after a directory lister has emitted its sprites into the atlas output. For the item
 * directory only, it adds one more entry that maps the vanilla ender pearl sprite id to the mod's
 * own texture resource.
 */
package ralvavo.macecore.mixin.client;

import net.minecraft.client.renderer.texture.atlas.SpriteSource;
import net.minecraft.client.renderer.texture.atlas.sources.DirectoryLister;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ralvavo.macecore.MacecoreClient;

/** When the theme is enabled, registers the themed ender pearl texture under the item
 * ender pearl sprite id while the item directory is being listed for the atlas. */
@Mixin(DirectoryLister.class)
abstract class ThemePearlAtlasMixin {
    @Unique private static final Identifier macecore$pearlSprite = Identifier.withDefaultNamespace("item/ender_pearl");
    @Unique private static final Identifier macecore$pearlTexture = Identifier.fromNamespaceAndPath("mace-utils", "textures/theme/ender_pearl.png");
    @Inject(method = "run", at = @At("RETURN"))
    private void macecore$replacePearl(ResourceManager resourceManager, SpriteSource.Output output, CallbackInfo info) {
        DirectoryLister lister = (DirectoryLister) (Object) this;
        // Both the source path and the id prefix must match exactly, so listers for other
        // directories or with a different prefix leave the output unchanged.
        if (!"item".equals(lister.sourcePath()) || !"item/".equals(lister.idPrefix())) return;
        if (!MacecoreClient.clientConfig.macecoreTheme) return;
        // Because this runs at RETURN, the entry is added after the directory's own entries. If
        // the themed resource is absent, nothing is added and the output keeps only what the
        // directory listed.
        resourceManager.getResource(macecore$pearlTexture).ifPresent(resource -> output.add(macecore$pearlSprite, resource));
    }
}
