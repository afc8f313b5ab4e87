/*
 * Accessor interface exposing the bound input key held in a KeyMapping's private key field, so
 * code can read which key a mapping uses.
 */
package ralvavo.macecore.mixin.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(KeyMapping.class)
public interface keyAccess {

    @Accessor("key")
    InputConstants.Key getKey();

}
