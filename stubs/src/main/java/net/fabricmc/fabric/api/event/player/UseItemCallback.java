/*
 * Stand-in for Fabric API's UseItemCallback (the API is not available here): asked first whenever
 * the game mode uses an item. The first listener not answering PASS decides; PASS from all lets
 * the vanilla use go ahead.
 */
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

@FunctionalInterface
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = new Event<>(listeners -> (player, level, hand) -> {
        for (UseItemCallback listener : listeners) {
            InteractionResult result = listener.interact(player, level, hand);
            if (result != InteractionResult.PASS) return result;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand);
}
