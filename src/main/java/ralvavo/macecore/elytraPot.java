/*
 * Delays a wind charge after a splash potion thrown mid-air, using two shared static countdowns.
 * The use-item callback sees a splash potion used while fall flying (elytraPotting) or off the
 * ground (airPots) and arms potTickCountdown with 1 or 2 ticks. Each end of client tick decrements
 * both counters. When potTickCountdown reaches 0 the handler swaps to a wind charge, fires it, and
 * arms potSwapBackCountdown. When that counter reaches 0 it swaps back to the splash potion.
 */
package ralvavo.macecore;

import java.util.Random;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;

public class elytraPot implements ClientModInitializer {
    /**
     * Countdown in client ticks to the wind-charge step. It fires only on the tick it hits exactly
     * 0, so the idle value -1 keeps it inactive.
     */
    static public int potTickCountdown = -1;
    /**
     * Countdown to swapping back to the splash potion, with the same exactly-0 rule as
     * potTickCountdown.
     */
    static public int potSwapBackCountdown = -1;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register((minecraft) -> {
            LocalPlayer player = minecraft.player;

            // Both counters are left untouched while there is no player or level, so a pending
            // countdown resumes when they return.
            if (player == null || minecraft.level == null) return;

            potTickCountdown--;
            potSwapBackCountdown--;

            if (potSwapBackCountdown == 0)
                MacecoreClient.swapSlot(player, "splash_potion");

            if (potTickCountdown == 0) {
                // The use needs airPots or a pitch above 30 degrees, which means looking downward;
                // only then is swapSlot evaluated, and a false result skips the rest.
                if ((MacecoreClient.clientConfig.airPots || player.getXRot() > 30f) && MacecoreClient.swapSlot(player, "wind_charge")) { // swap to a wind charge and use it after the splash potion was thrown
                    MacecoreClient.sendLog("An elytra pot was attempted utilizing a wind charge and splash potion.", player);

                    MacecoreClient.simulateUseClick(minecraft);

                    MacecoreClient.playSound(SoundEvents.WARDEN_SONIC_CHARGE, minecraft);
                    MacecoreClient.playSound(SoundEvents.WARDEN_ATTACK_IMPACT, minecraft);
                    MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, minecraft);

                    MacecoreClient.particlesMaker(player, minecraft, ParticleTypes.GUST);
                    MacecoreClient.particlesMaker(player, minecraft, ParticleTypes.SNEEZE);

                    // Swap back after 1 tick for an air pot without fall flying, otherwise after
                    // 10 ticks.
                    potSwapBackCountdown = (MacecoreClient.clientConfig.airPots && !player.isFallFlying()) ? 1 : 10;
                }
            }
        });

        UseItemCallback.EVENT.register((player, level, hand) -> {
            // Ignores uses reported for any player other than the local client player.
            if (player != Minecraft.getInstance().player) return InteractionResult.PASS;

            //  get item held
            ItemStack heldItem = player.getItemInHand(hand);

            //  is pot usable    // is elytra potting on & elytra flying, or air pots on & in the air
            if ((!MacecoreClient.clientConfig.elytraPotting && !MacecoreClient.clientConfig.airPots) || // if none of these are on, return
                ((!MacecoreClient.clientConfig.elytraPotting || !player.isFallFlying()) && (!MacecoreClient.clientConfig.airPots || player.onGround()))) // if neither enabled mode matches the player's current state, return
                return InteractionResult.PASS;

            String item = heldItem.getItem().toString(); // item in the used hand

            if (!item.contains("splash_potion")) // do nothing if not splash potion
                return InteractionResult.PASS;

            // By operator precedence this is 2 for air pots, otherwise 1 + nextInt(2), which is 1
            // or 2.
            elytraPot.potTickCountdown = (MacecoreClient.clientConfig.airPots && !player.isFallFlying()) ? 2 : 1 + new Random().nextInt(2); // 2 ticks for air pots, otherwise randomly 1 or 2 ticks

            // Always PASS, so the callback never consumes the use and only arms the timer.
            return InteractionResult.PASS; // pass so splash potion actually uses rather than will not pass
        });
    }
}
