/*
 * Stand-in for Minecraft's MultiPlayerGameMode (host not available here): only the members
 * macecore calls, plus releaseUsingItem used by the stand-in's input handling. What the player
 * does to the world goes through here and is recorded: attacks (target, weapon stack, hotbar
 * slot), uses (item, hand, result) and drops. An attack restarts the attack charge and, unless a
 * shield blocks it, the target handles the damage event the server sends back. A use first asks
 * UseItemCallback (Fabric API); on PASS an item off cooldown performs its vanilla use.
 */
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    public final List<Attack> attacks = new ArrayList<>();
    public final List<Use> uses = new ArrayList<>();
    public final List<ItemStack> drops = new ArrayList<>();

    public void attack(Player player, Entity target) {
        attacks.add(new Attack(target, player.getMainHandItem().copy(), player.getInventory().getSelectedSlot()));
        player.resetAttackStrengthTicker();
        if (target instanceof LivingEntity living && !living.isBlocking()) living.handleDamageEvent(new DamageSource(player));
    }

    public InteractionResult useItem(Player player, InteractionHand hand) {
        ItemStack used = player.getItemInHand(hand).copy();
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        if (result == InteractionResult.PASS) {
            ItemStack stack = player.getItemInHand(hand);
            result = player.getCooldowns().isOnCooldown(stack) ? InteractionResult.PASS : stack.use(player.level(), player, hand);
        }
        uses.add(new Use(used, hand, result));
        return result;
    }

    public void releaseUsingItem(Player player) {
        player.releaseUsingItem();
    }

    /** Drops the selected stack, or one item of it. */
    public void dropItem(Player player, boolean wholeStack) {
        ItemStack dropped = player.getInventory().removeFromSelected(wholeStack);
        if (!dropped.isEmpty()) drops.add(dropped);
    }

    public record Attack(Entity target, ItemStack weapon, int slot) {
    }

    public record Use(ItemStack stack, InteractionHand hand, InteractionResult result) {
    }
}
