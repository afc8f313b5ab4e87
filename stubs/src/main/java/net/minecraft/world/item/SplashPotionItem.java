/*
 * Stand-in for Minecraft's SplashPotionItem (host not available here): use throws the potion and
 * takes one from the stack.
 */
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.level.Level;

public class SplashPotionItem extends Item {
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        ThrownSplashPotion potion = new ThrownSplashPotion(level, player);
        potion.shootFrom(player, 0.5F);
        level.addFreshEntity(potion);
        stack.shrink(1);
        return InteractionResult.SUCCESS;
    }
}
