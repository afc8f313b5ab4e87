/*
 * Stand-in for Minecraft's EnderpearlItem (host not available here): use throws a pearl owned by
 * the player, takes one from the stack and puts pearls on a 20-tick cooldown.
 */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.level.Level;

public class EnderpearlItem extends Item {
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ThrownEnderpearl pearl = new ThrownEnderpearl(level, player);
        pearl.shootFrom(player, 1.5F);
        level.addFreshEntity(pearl);
        player.getCooldowns().addCooldown(stack, 20);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
