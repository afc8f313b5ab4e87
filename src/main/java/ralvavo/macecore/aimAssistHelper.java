/*
 * Runs at the end of each client tick and does three things. It refreshes the auto target and
 * scales aimAssistSpeed with the player's fall speed. It then commits the mixin's last assisted
 * yaw and pitch to the player's real rotation when the gating conditions pass and AimCoordinator
 * grants the claim. On any pass that does not return early, it finally writes the resulting
 * rotation back into the mixin state, so the next getter call eases from where the player now
 * faces.
 */
package ralvavo.macecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;

import ralvavo.shared.AimCoordinator;

public class aimAssistHelper implements ClientModInitializer {
    public static boolean withinRangeTick = false;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (compatLayer.extraRive) return;
            // Both the world and the player are dereferenced below, so the handler skips the tick
            // until both exist.
            if (client.level == null || client.player == null) return;

            if (MacecoreClient.clientConfig.Extras.mobAutoTarget)
                MacecoreClient.targetMob = AimAssist.findAutoTarget(20.0);
            // With playerTargetOnly on, an auto target that isTargetAllowed rejects is cleared, so
            // the mixin and later steps never aim at it.
            if (MacecoreClient.clientConfig.playerTargetOnly && MacecoreClient.targetMob != null && !MacecoreClient.isTargetAllowed(MacecoreClient.targetMob)) {
                MacecoreClient.targetMob = null;
            }

            // Above -0.4 the speed is 5 × multiplier, and at or below -0.8 it is 50 × multiplier.
            // Between them it rises linearly from 15 to 50; for example, -0.6 gives 15 + 35 × 0.5
            // = 32.5. The value jumps from 5 to 15 at -0.4.
            double yVel = client.player.getDeltaMovement().y;
            if (yVel > -0.4) {
                MacecoreClient.aimAssistSpeed = 5f * MacecoreClient.clientConfig.aimAssistSpeedMultiplier;
            } else if (yVel <= -0.8) {
                MacecoreClient.aimAssistSpeed = 50f * MacecoreClient.clientConfig.aimAssistSpeedMultiplier;
            } else {
                MacecoreClient.aimAssistSpeed = (15 + (35 * ((yVel + 0.4) / -0.4))) * MacecoreClient.clientConfig.aimAssistSpeedMultiplier;
            }
            if (MacecoreClient.clientConfig.aimAssist) {
                // A primed pearl aim allows the commit even when the crosshair already rests on
                // the target.
                boolean pearlAimPrimed = PearlCatcher.getTighteningAimTarget(client) != null;
                float assistYaw = ((LastRotationAccess) client.player).getMacecoreLastYaw();
                float assistPitch = ((LastRotationAccess) client.player).getMacecoreLastPitch();
                if (MacecoreClient.clientConfig.smartR) {
                    if (MacecoreClient.clientConfig.Extras.aimAssistFallOnly && client.player.getDeltaMovement().y < -0.45 || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly) {
                        if (AutoTriggerState.isTriggerReady() && !MacecoreClient.isUsingShield(client.player)) {
                            // The commit happens only when a pearl aim is primed or the crosshair
                            // is not on an existing target, so the view is not overwritten while
                            // already on target.
                            if (pearlAimPrimed || client.crosshairPickEntity != MacecoreClient.targetMob && MacecoreClient.targetMob != null || client.crosshairPickEntity != MacecoreClient.targetEntity && MacecoreClient.targetEntity != null) {
                                if (!client.player.isCrouching()) {
                                    // A refused claim returns from the whole handler, so the final
                                    // write-back is skipped and the stored angles keep their
                                    // assisted values.
                                    if (!AimCoordinator.claim("macecore", 100, client.player.tickCount)) return;
                                    client.player.setYRot(assistYaw);
                                    // With horizontalAssist on, only yaw is committed and pitch
                                    // stays under the player's control.
                                    if (!MacecoreClient.clientConfig.Extras.horizontalAssist)
                                        client.player.setXRot(assistPitch);
                                }
                            }
                        } else {
                            ((LastRotationAccess) client.player).setMacecoreLastYaw(client.player.getYRot());
                            ((LastRotationAccess) client.player).setMacecoreLastPitch(client.player.getXRot());
                        }

                    }
                } else {
                    // Without smartR, the commit needs neither trigger readiness nor the shield
                    // check, only the fall and crouch conditions.
                    if (MacecoreClient.clientConfig.Extras.aimAssistFallOnly && client.player.getDeltaMovement().y < -0.45 || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly) {
                        if (!client.player.isCrouching()) {
                            if (pearlAimPrimed || client.crosshairPickEntity != MacecoreClient.targetMob && MacecoreClient.targetMob != null || client.crosshairPickEntity != MacecoreClient.targetEntity && MacecoreClient.targetEntity != null) {
                                if (!AimCoordinator.claim("macecore", 100, client.player.tickCount)) return;
                                client.player.setYRot(assistYaw);
                                if (!MacecoreClient.clientConfig.Extras.horizontalAssist)
                                    client.player.setXRot(assistPitch);
                            }
                        } else {
                            ((LastRotationAccess) client.player).setMacecoreLastYaw(client.player.getYRot());
                            ((LastRotationAccess) client.player).setMacecoreLastPitch(client.player.getXRot());
                        }
                    }
                }
                ((LastRotationAccess) client.player).setMacecoreLastYaw(client.player.getYRot());
                ((LastRotationAccess) client.player).setMacecoreLastPitch(client.player.getXRot());
            }

        });
    }
}
