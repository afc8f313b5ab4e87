/*
 * Stand-in for Minecraft's FireworkRocketItem (host not available here): used while fall flying it
 * launches a rocket attached to the player (the boost) and takes one from the stack; otherwise the
 * use passes.
 */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.level.Level;

public class FireworkRocketItem extends Item {
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!player.isFallFlying()) return InteractionResult.PASS;
        ItemStack stack = player.getItemInHand(hand);
        level.addFreshEntity(new FireworkRocketEntity(level, player));
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
