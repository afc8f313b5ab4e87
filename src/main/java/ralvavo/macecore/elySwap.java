/*
 * Each client tick, picks a target in the same priority as the aim assist: an auto-target pearl,
 * then targetEntity, then targetMob. While the player is fall-flying, falling faster than 0.45
 * blocks per tick and inside a paraboloid around that target, it records a swap request in
 * MacecoreClient's shared fields. The request is a return slot, the item name "chestplate" and
 * swapToItemMemory set to 1. No inventory change happens in this class; other code reads those
 * fields.
 */
package ralvavo.macecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

public class elySwap implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.level == null) return;

            if (MacecoreClient.isAutoTargetPearl(MacecoreClient.targetMob)) {
                tryElySwap(client, MacecoreClient.targetMob);
            } else if (MacecoreClient.targetEntity != null) {
                tryElySwap(client, MacecoreClient.targetEntity);
            } else if (MacecoreClient.targetMob != null) {
                tryElySwap(client, MacecoreClient.targetMob);
            }
        });
    }

    /**
     * Returns silently unless the target is allowed, premiumEntitled holds and the elySwap option
     * is on.
     */
    private static void tryElySwap(Minecraft client, Entity target) {
        if (!MacecoreClient.isTargetAllowed(target)) return;
        if (!MacecoreClient.premiumEntitled()) return;
        if (!MacecoreClient.clientConfig.elySwap) return;

        if (client.player.isFallFlying()) {
            // The paraboloid size is 0 at or above -0.45, elySwapLength below -0.45, and
            // elySwapLength + 2 below -1.3. The later check also requires falling faster than
            // 0.45, so the size 0 never reaches a test that can pass.
            int paraboloid = 0;
            if (client.player.getDeltaMovement().y < -0.45) {
                paraboloid = MacecoreClient.clientConfig.Extras.elySwapLength;
            }
            if (client.player.getDeltaMovement().y < -1.3) {
                System.out.println(client.player.getDeltaMovement().y);
                paraboloid = MacecoreClient.clientConfig.Extras.elySwapLength + 2; // bigger paraboloid if the player is falling fast
            }

            // Offsets are player minus target, so dy is positive when the player is above the
            // target.
            double dx = client.player.getX() - target.getX();
            double dy = client.player.getY() - target.getY();
            double dz = client.player.getZ() - target.getZ();

            if ((ParaboloidCheck.isInParaboloid(dx, dy, dz, paraboloid)) && client.player.getDeltaMovement().y < -0.45) {

                if (!client.player.isHolding(Items.ELYTRA)) {

                    // With fireworks held, scans inventory indices 0 to 9 and stores in
                    // slotMemory the last index whose item's string form contains "ace" and
                    // has Density. The loop breaks once the counter passes 9. The log line is sent
                    // for every such item, before the enchantment check.
                    if (client.player.isHolding(Items.FIREWORK_ROCKET)) {
                        MacecoreClient.inventoryScanSlot = 0;
                        for (ItemStack itemStack : client.player.getInventory()) {

                            if (String.valueOf(itemStack.getItem()).contains("ace")) {
                                // getOrThrow throws if the Density enchantment is absent from the
                                // registry.
                                Holder<Enchantment> enchHolder =
                                        client.player
                                                .level()
                                                .registryAccess()
                                                .lookupOrThrow(Registries.ENCHANTMENT)
                                                .getOrThrow(Enchantments.DENSITY);
                                MacecoreClient.sendLog("§r§7 A firework-based §aELYTRA SWAP§r§7 was attempted via chestplate §f§l(within elyswap paraboloid)§r§7. (rebounded to density mace automatically because last selected slot were fireworks)", client.player);

                                if (EnchantmentHelper.getItemEnchantmentLevel(enchHolder, itemStack) > 0) {
                                    MacecoreClient.slotMemory = MacecoreClient.inventoryScanSlot;
                                }
                            }
                            MacecoreClient.inventoryScanSlot++;
                            if (MacecoreClient.inventoryScanSlot > 9) {
                                break;
                            }
                        }
                    } else {
                        // Otherwise the currently selected slot is stored as both the normal and
                        // the high return slot.
                        MacecoreClient.slotMemory = client.player.getInventory().getSelectedSlot();
                        MacecoreClient.sendLog("§r§7 An §aELYTRA SWAP§r§7 was attempted to prepare for a mace hit via chestplate. You entered the target's ElySwap paraboloid.", client.player);
                        MacecoreClient.highSlotMemory = client.player.getInventory().getSelectedSlot();
                    }
                    if (MacecoreClient.clientConfig.soundEffects) {
                        // Plays only when sound effects are enabled, with the fixed arguments
                        // given here.
                        client.getSoundManager().play(SoundHelper.soundInstance(SoundEvents.RESPAWN_ANCHOR_DEPLETE.value(), 2.0f, 111f));
                    }

                    // Set on both branches, so every swap attempt requests a chestplate swap.
                    MacecoreClient.itemNameMemory = "chestplate";
                    MacecoreClient.swapToItemMemory = 1;
                }
            }
        }
    }
}
