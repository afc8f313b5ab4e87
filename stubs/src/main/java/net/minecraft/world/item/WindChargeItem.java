/*
 * Stand-in for Minecraft's WindChargeItem (host not available here): use throws a wind charge owned
 * by the player, takes one from the stack and puts wind charges on a 10-tick cooldown.
 */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.hurtingprojectile.windcharge.WindCharge;
import net.minecraft.world.level.Level;

public class WindChargeItem extends Item {
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        WindCharge charge = new WindCharge(level, player);
        charge.shootFrom(player, 1.5F);
        level.addFreshEntity(charge);
        player.getCooldowns().addCooldown(stack, 10);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
