/*
 * Mixin invoker that lets code cast the Minecraft instance to this interface and call its
 * startAttack method, returning startAttack's boolean.
 */
package ralvavo.macecore;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Minecraft.class)
public interface MinecraftAttackInvoker {
    @Invoker("startAttack")
    boolean invokeStartAttack();
}
