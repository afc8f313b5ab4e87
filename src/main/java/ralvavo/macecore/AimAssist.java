/*
 * Picks the automatic aim target around the local player within a range, by the configured
 * auto-target mode. MOB: the nearest living entity that isTargetAllowed accepts. PLAYER: the
 * nearest other player, unless a descending ender pearl owned by another player is strictly
 * closer; the player's own and unowned pearls are never picked. Null when nothing qualifies.
 */
package ralvavo.macecore;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public final class AimAssist {
    private AimAssist() {
    }

    public static Entity findAutoTarget(double range) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return null;
        boolean playerMode = MacecoreClient.clientConfig.getAutoTargetMode() == macecoreConfig.AutoTargetMode.PLAYER;

        Entity nearest = null;
        double nearestDistance = Double.POSITIVE_INFINITY;
        Entity pearl = null;
        double pearlDistance = Double.POSITIVE_INFINITY;
        for (Entity entity : mc.level.getEntitiesOfClass(Entity.class, player.getBoundingBox().inflate(range),
                e -> e != player && e.isAlive())) {
            double distance = entity.distanceTo(player);
            if (distance > range) continue;
            if (playerMode) {
                if (entity instanceof Player && distance < nearestDistance) {
                    nearest = entity;
                    nearestDistance = distance;
                } else if (MacecoreClient.isAutoTargetPearl(entity) && entity.getDeltaMovement().y < 0.0
                        && distance < pearlDistance) {
                    pearl = entity;
                    pearlDistance = distance;
                }
            } else if (entity instanceof LivingEntity && MacecoreClient.isTargetAllowed(entity)
                    && distance < nearestDistance) {
                nearest = entity;
                nearestDistance = distance;
            }
        }
        // A pearl at the same distance as the nearest player loses to the player.
        return pearlDistance < nearestDistance ? pearl : nearest;
    }
}
