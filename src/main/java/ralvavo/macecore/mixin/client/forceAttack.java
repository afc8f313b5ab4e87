/*
 * Invoker interface exposing Minecraft's private startAttack and startUseItem, so other code can
 * fire an attack or a use click directly.
 */
package ralvavo.macecore.mixin.client;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Minecraft.class)
public interface forceAttack {

    @Invoker("startAttack")
    boolean callStartAttack();

    @Invoker("startUseItem")
    void macecore$callUseClick();

}
