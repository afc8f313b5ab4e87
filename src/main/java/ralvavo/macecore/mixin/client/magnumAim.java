/*
 * Bends the local player's yaw and pitch, as returned by Entity.getYRot and getXRot, toward a
 * chosen target, so every caller of those getters sees the assisted angle. Each getter runs the
 * same gate chain, claims AimCoordinator for the tick, selects a target and eases toward it.
 * Per-call movement is capped by aimAssistSpeed/20. The two unique fields carry the last returned
 * yaw and pitch between calls, and each axis's lenience check reads the other axis's stored value.
 * Pearl-tightening overrides from PearlCatcher skip lenience and, in AUTO_PREDICT mode, jump
 * straight to the target.
 */
package ralvavo.macecore.mixin.client;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.Fireball;
import net.minecraft.world.entity.projectile.hurtingprojectile.WitherSkull;
import net.minecraft.world.entity.projectile.throwableitemprojectile.Snowball;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownLingeringPotion;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.entity.vehicle.minecart.MinecartHopper;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import ralvavo.macecore.AimAssist;
import ralvavo.macecore.AutoTriggerState;
import ralvavo.macecore.LastRotationAccess;
import ralvavo.macecore.MaceSpearSwapper;
import ralvavo.macecore.MacecoreClient;
import ralvavo.macecore.PearlCatcher;
import ralvavo.macecore.compatLayer;
import ralvavo.macecore.macecoreConfig;
import ralvavo.shared.AimCoordinator;

@Mixin(Entity.class)
public abstract class magnumAim implements LastRotationAccess {

    /**
     * Last yaw this mixin returned, or the original yaw when assist declined. A stored 0 counts as
     * unset and makes approachAngle start from the original yaw.
     */
    @Unique
    private float lastYaw;
    /**
     * Last pitch returned, kept the same way as lastYaw and read by the yaw lenience check.
     */
    @Unique
    private float lastPitch;
    
    @ModifyReturnValue(method = "getYRot()F", at = @At("RETURN"))
    private float modifyYaw(float originalYaw) {
        Minecraft client = Minecraft.getInstance();
        Entity self = (Entity) (Object) this;
        
        if (!MacecoreClient.clientConfig.aimAssist) { lastYaw = originalYaw; return originalYaw; }
        if (client.player == null) return originalYaw;
        if (compatLayer.extraRive) { lastYaw = originalYaw; return originalYaw; }
        // getYRot runs for every entity, so everything but the local player returns untouched.
        if (self != client.player) return originalYaw; 
        
        if (client.player.isCrouching()) { lastYaw = originalYaw; return originalYaw; }
        
        // With smartR and auto-trigger integration on, assist needs the fall condition plus a
        // ready trigger and is skipped while a shield is in use. Otherwise only the fall condition
        // applies. The fall condition always passes when aimAssistFallOnly is off; with it on,
        // downward velocity must be below -0.45, so -0.5 passes and -0.3 does not.
        if (MacecoreClient.clientConfig.smartR && MacecoreClient.clientConfig.autoTriggerAimAssistIntegration) {
            boolean smartRReady =
                    (MacecoreClient.clientConfig.Extras.aimAssistFallOnly 
                            && client.player.getDeltaMovement().y < -0.45
                        || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly
                    ) && AutoTriggerState.isTriggerReady();
            if (!smartRReady || MacecoreClient.isUsingShield(client.player)) { lastYaw = originalYaw; return originalYaw; }
        } else if (!((MacecoreClient.clientConfig.Extras.aimAssistFallOnly 
                        && client.player.getDeltaMovement().y < -0.45
                    || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly
                        ))) { lastYaw = originalYaw; return originalYaw; }

        return macecore$applyAimAssistYaw(originalYaw);
    }

    @ModifyReturnValue(method = "getXRot()F", at = @At("RETURN"))
    private float modifyPitch(float originalPitch) {
        Minecraft client = Minecraft.getInstance();
        // An active pearl catch aim overrides the local player's pitch before any other check,
        // even when aim assist or horizontalAssist is off.
        if ((Object) this == client.player && PearlCatcher.isCatchAimActive(client)) return PearlCatcher.catchAimPitch();
        // With horizontalAssist on, pitch is never assisted, so only yaw moves.
        if (MacecoreClient.clientConfig.Extras.horizontalAssist) { lastPitch = originalPitch; return originalPitch; }

        Entity self = (Entity) (Object) this;
        
        if (!MacecoreClient.clientConfig.aimAssist) { lastPitch = originalPitch; return originalPitch; }
        if (client.player == null) return originalPitch;
        if (compatLayer.extraRive) { lastPitch = originalPitch; return originalPitch; }
        if (self != client.player) return originalPitch; 
        
        if (client.player.isCrouching()) { lastPitch = originalPitch; return originalPitch; }
        
        if (MacecoreClient.clientConfig.smartR && MacecoreClient.clientConfig.autoTriggerAimAssistIntegration) {
            boolean smartRReady =
                    (MacecoreClient.clientConfig.Extras.aimAssistFallOnly 
                            && client.player.getDeltaMovement().y < -0.45
                        || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly
                    ) && AutoTriggerState.isTriggerReady();
            if (!smartRReady || MacecoreClient.isUsingShield(client.player)) { lastPitch = originalPitch; return originalPitch; }
        } else if (!((MacecoreClient.clientConfig.Extras.aimAssistFallOnly 
                        && client.player.getDeltaMovement().y < -0.45
                    || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly
                        ))) { lastPitch = originalPitch; return originalPitch; }

        return macecore$applyAimAssistPitch(originalPitch);
    }

    @Unique
    private float macecore$applyAimAssistYaw(float originalYaw) {
        Minecraft client = Minecraft.getInstance();
        // When AimCoordinator.claim refuses this tick, the original yaw is stored and returned, so
        // a later approach starts from the player's real angle.
        if (!AimCoordinator.claim("macecore", 100, client.player.tickCount)) {
            lastYaw = originalYaw;
            return originalYaw;
        }
        Entity target = macecore$selectTarget(client);
        if (target == null || !macecore$canAssist(client, target)) { lastYaw = originalYaw; return originalYaw; }

        float tYaw = macecore$calculateTargetYaw(client, target);
        float tPitch = macecore$calculateTargetPitch(client, target);
        boolean tightening = PearlCatcher.getTighteningAimOverride(client, target) != null;
        // Lenience uses the stored lastPitch rather than calling getXRot, which would run the
        // pitch hook again. Tightening skips this check, so a tightening target is followed at any
        // angular distance.
        if (!tightening && !macecore$withinLenience(originalYaw, lastPitch, tYaw, tPitch)) { lastYaw = originalYaw; return originalYaw; }
        
        // Per-call step cap; for example, an aimAssistSpeed of 200 gives at most 10 degrees per
        // call.
        float maxDelta = (float) (MacecoreClient.aimAssistSpeed / 20.0); 
        // In AUTO_PREDICT tightening, yaw jumps to the target in one step. Adding the wrapped
        // difference to the original keeps the result within 180 degrees of the unwrapped original
        // yaw.
        float nextYaw = tightening && MacecoreClient.clientConfig.getPearlTighteningMode() == macecoreConfig.PearlTighteningMode.AUTO_PREDICT
                ? originalYaw + Mth.wrapDegrees(tYaw - originalYaw)
                : macecore$approachAngle(lastYaw == 0 ? originalYaw : lastYaw, tYaw, maxDelta);
        lastYaw = nextYaw;
        return nextYaw;
    }
    
    @Unique
    private float macecore$applyAimAssistPitch(float originalPitch) {
        Minecraft client = Minecraft.getInstance();
        if (!AimCoordinator.claim("macecore", 100, client.player.tickCount)) {
            lastPitch = originalPitch;
            return originalPitch;
        }
        Entity target = macecore$selectTarget(client);
        if (target == null || !macecore$canAssist(client, target)) { lastPitch = originalPitch; return originalPitch; }

        float tYaw = macecore$calculateTargetYaw(client, target);
        float tPitch = macecore$calculateTargetPitch(client, target);
        boolean tightening = PearlCatcher.getTighteningAimOverride(client, target) != null;
        if (!tightening && !macecore$withinLenience(lastYaw, originalPitch, tYaw, tPitch)) { lastPitch = originalPitch; return originalPitch; }
        
        float maxDelta = (float) (MacecoreClient.aimAssistSpeed / 20.0); 
        // Pitch needs no wrapping, so AUTO_PREDICT tightening returns the target pitch directly.
        float nextPitch = tightening && MacecoreClient.clientConfig.getPearlTighteningMode() == macecoreConfig.PearlTighteningMode.AUTO_PREDICT
                ? tPitch : macecore$approachAngle(lastPitch == 0 ? originalPitch : lastPitch, tPitch, maxDelta);
        lastPitch = nextPitch;
        return nextPitch;
    }

    /**
     * Treats the wrapped yaw difference and the pitch difference as a flat distance in degrees.
     * For example, a target 10 degrees to the side and 5 up gives sqrt(125) ≈ 11.2, which passes
     * only when aimAssistLenience is at least that.
     */
    @Unique
    private boolean macecore$withinLenience(float currentYaw, float currentPitch, float targetYaw, float targetPitch) {
        float deltaYaw = Mth.wrapDegrees(targetYaw - currentYaw);
        float deltaPitch = targetPitch - currentPitch;
        double dist = Math.sqrt(deltaYaw * deltaYaw + deltaPitch * deltaPitch);
        return dist <= MacecoreClient.clientConfig.aimAssistLenience;
    }

    /**
     * Picks in order: PearlCatcher's tightening target, an auto-target pearl in targetMob, a
     * living aimable targetEntity, then a living aimable targetMob that is not one of the excluded
     * types below. Pearls qualify only through isAutoTargetPearl.
     */
    @Unique
    private Entity macecore$selectTarget(Minecraft client) {
        Entity tightening = PearlCatcher.getTighteningAimTarget(client);
        if (tightening != null) return tightening;
        if (MacecoreClient.clientConfig.Extras.mobAutoTarget) {
            // With mobAutoTarget on, the shared targetMob is overwritten on every call, and both
            // the yaw and pitch hooks make that call each time they are read.
            MacecoreClient.targetMob = AimAssist.findAutoTarget(20.0);
        }
        if (MacecoreClient.isAutoTargetPearl(MacecoreClient.targetMob)
                && MaceSpearSwapper.isAimTarget(MacecoreClient.targetMob)) return MacecoreClient.targetMob;
        if (MacecoreClient.targetEntity != null && MacecoreClient.targetEntity.isAlive()
                && MaceSpearSwapper.isAimTarget(MacecoreClient.targetEntity)) return MacecoreClient.targetEntity;
        if (MacecoreClient.targetMob == null || !MacecoreClient.targetMob.isAlive()
                || !MaceSpearSwapper.isAimTarget(MacecoreClient.targetMob)
                || (MacecoreClient.targetMob instanceof ThrownEnderpearl 
                    && !MacecoreClient.isAutoTargetPearl(MacecoreClient.targetMob))) return null;
        if (MacecoreClient.targetMob instanceof ThrownSplashPotion) return null;
        if (MacecoreClient.targetMob instanceof ThrownLingeringPotion) return null;
        if (MacecoreClient.targetMob instanceof FishingHook) return null;
        if (MacecoreClient.targetMob instanceof Snowball) return null;
        if (MacecoreClient.targetMob instanceof ExperienceOrb) return null;
        if (MacecoreClient.targetMob instanceof Arrow) return null;
        if (MacecoreClient.targetMob instanceof WitherSkull) return null;
        if (MacecoreClient.targetMob instanceof ItemFrame) return null;
        if (MacecoreClient.targetMob instanceof Fireball) return null;
        if (MacecoreClient.targetMob instanceof DragonFireball) return null;
        if (MacecoreClient.targetMob instanceof MinecartHopper) return null;
        if (MacecoreClient.targetMob instanceof FireworkRocketEntity) return null;
        return MacecoreClient.targetMob;
    }

    /**
     * Unlike the getter gates, the range limit is waived for the tightening target. In smartR
     * mode, a falling player needs a ready trigger while a non-falling one passes. Otherwise only
     * a player who is both falling and crouching is refused.
     */
    @Unique
    private boolean macecore$canAssist(Minecraft client, Entity target) {
        if (compatLayer.extraRive) return false;
        if (!MacecoreClient.clientConfig.aimAssist) return false;
        if (target.distanceTo(client.player) > MacecoreClient.clientConfig.aimAssistRangeInBlocks
                && target != PearlCatcher.getTighteningAimTarget(client)) return false;
        boolean falling = MacecoreClient.clientConfig.Extras.aimAssistFallOnly
                && client.player.getDeltaMovement().y < -0.45;
        boolean triggerReady = AutoTriggerState.isTriggerReady();
        boolean crouching = client.player.isCrouching();
        if (MacecoreClient.clientConfig.smartR && MacecoreClient.clientConfig.autoTriggerAimAssistIntegration) {
            return !MacecoreClient.isUsingShield(client.player) && (!falling || triggerReady);
        }
        return !falling || !crouching;
    }

    /**
     * Yaw is atan2(dz, dx) minus 90 because Minecraft yaw 0 faces +Z. For example, a target
     * straight along +Z gives 90 - 90 = 0. A tightening override point replaces the target's eye
     * position.
     */
    @Unique
    private float macecore$calculateTargetYaw(Minecraft client, Entity target) {
        Vec3 eyePos = client.player.getEyePosition(1.0f);
        Vec3 tightening = PearlCatcher.getTighteningAimOverride(client, target);
        if (tightening != null) {
            Vec3 dir = tightening.subtract(eyePos);
            return (float) (Math.toDegrees(Math.atan2(dir.z, dir.x)) - 90);
        }
        Vec3 tPos = target.getEyePosition(1.0f);
        double dx = tPos.x - eyePos.x;
        double dz = tPos.z - eyePos.z;
        return (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
    }

    /**
     * Pitch is the negated elevation angle, since Minecraft pitch is positive when looking down; a
     * target 1 block up at 1 block away gives -45. For the tightening target when it is not below
     * the player, aim goes 45% of its box height above its feet instead of to its eyes.
     */
    @Unique
    private float macecore$calculateTargetPitch(Minecraft client, Entity target) {
        Vec3 eyePos = client.player.getEyePosition(1.0f);
        Vec3 tightening = PearlCatcher.getTighteningAimOverride(client, target);
        if (tightening != null) {
            Vec3 dir = tightening.subtract(eyePos);
            return (float) -Math.toDegrees(Math.atan2(dir.y, Math.hypot(dir.x, dir.z)));
        }
        Vec3 tPos = target == PearlCatcher.getTighteningAimTarget(client) && target.getY() >= client.player.getY()
                ? target.position().add(0.0D, target.getBbHeight() * 0.45D, 0.0D)
                : target.getEyePosition(1.0f);
        double dx = tPos.x - eyePos.x;
        double dy = tPos.y - eyePos.y;
        double dz = tPos.z - eyePos.z;
        double horizontalDist = Math.sqrt(dx * dx + dz * dz);
        return (float) -Math.toDegrees(Math.atan2(dy, horizontalDist));
    }

    /**
     * Moves part of the wrapped difference each call: eased t = |delta|/30 capped at 1, times
     * 0.15, then clamped to maxDelta. With linear easing, a delta of 60 gives 9 degrees and a
     * delta of 15 gives 15*0.5*0.15 = 1.125. Differences under 0.0001 return the target as-is.
     */
    @Unique
    private float macecore$approachAngle(float current, float target, float maxDelta) {
        float delta = Mth.wrapDegrees(target - current);
        float absDelta = Math.abs(delta);

        if (absDelta < 0.0001F) return target;

        float t = Math.min(absDelta / 30.0f, 1.0f);
        float easedFactor = macecore$applyEasing(t);

        float easedDelta = delta * easedFactor * 0.15F;
        easedDelta = Math.clamp(easedDelta, -maxDelta, maxDelta);

        return current + easedDelta;
    }

    @Unique
    private float macecore$applyEasing(float t) {
        // Without premiumEntitled, easing stays linear. With easeInOut, t 0.25 gives 0.125 and t
        // 0.75 gives 0.875.
        if (!MacecoreClient.premiumEntitled()) return t;
        return switch (MacecoreClient.clientConfig.Extras.easingType) {
            case easeIn -> t * t;
            case easeOut -> 1.0F - (1.0F - t) * (1.0F - t);
            case easeInOut -> t < 0.5F ? 2.0F * t * t : 1.0F - (float) Math.pow(-2.0F * t + 2.0F, 2.0D) / 2.0F;
            case exponential -> (float) Math.pow(t, 3.0D);
            default -> t;
        };
    }

    /**
     * These accessors let other code seed or reset the stored angles through LastRotationAccess;
     * setting 0 makes the next approach start from the original angle.
     */
    @Override
    public void setMacecoreLastYaw(float yaw){
        lastYaw = yaw;
    }

    @Override
    public float getMacecoreLastYaw(){
        return lastYaw;
    }

    @Override
    public void setMacecoreLastPitch(float pitch){
        lastPitch = pitch;
    }

    @Override
    public float getMacecoreLastPitch(){
        return lastPitch;
    }
}
