/*
 * Confirms a tightening throw: true once the same target has been offered, for the same player,
 * level and mode, on consecutive ticks. A null target (or player or level) breaks the streak.
 * The streak itself is kept by a SequenceGate keyed by those four objects and fed the tick.
 */
package ralvavo.macecore;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public final class PearlThrowController {
    private final SequenceGate gate = new SequenceGate();

    public boolean evaluate(Player player, Level level, Entity target,
                            macecoreConfig.PearlTighteningMode mode, long tick) {
        return gate.isStable(player, level, target, mode, tick);
    }
}
