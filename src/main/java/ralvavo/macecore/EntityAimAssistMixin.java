/*
 * Hooks the return values of the entity yaw and pitch getters so that, when assist is on and the
 * gating conditions hold, the reported angle moves a bounded step toward a chosen target's eye
 * position. Each getter picks a target, checks range and a combined angular lenience, then eases
 * from the last assisted angle. lastYaw and lastPitch hold that state for each entity instance and
 * are exposed through LastRotationAccess, so the tick handler can read, commit and reset them. The
 * yaw path tests lenience against the stored pitch and the pitch path against the stored yaw, so
 * each axis reads the other's latest value.
 */
package ralvavo.macecore;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.client.Minecraft;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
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
import org.spongepowered.asm.mixin.injection.At;

@Mixin(Entity.class)
public abstract class EntityAimAssistMixin implements LastRotationAccess {
    /**
     * A value of 0 counts as no previous angle in applyYawAssist, so a real stored yaw of exactly
     * 0 makes the next step start from the raw angle.
     */
    private float lastYaw;
    private float lastPitch;
    /**
     * Returns the vanilla yaw unless assist is on, a local player exists, extraRive is false and
     * this entity is that player, who is not crouching. When smartR and the integration flag are
     * both set, AutoTriggerState.isTriggerReady() must also be true. In both modes, when
     * fall-only is enabled, vertical velocity must be below -0.45.
     */
    @ModifyReturnValue(method = "getYRot", at = @At("RETURN"))
    private float modifyYaw(float original) {
        Minecraft mc = Minecraft.getInstance();

        if (!MacecoreClient.clientConfig.aimAssist)
            return original;
        if (mc.player == null) return original;

        if (compatLayer.extraRive) return original;
        // getYRot runs for every entity, so everything but the local player returns untouched.
        if ((Object) this != mc.player) return original;

        if (!mc.player.isCrouching()) {
            if (MacecoreClient.clientConfig.smartR && MacecoreClient.clientConfig.autoTriggerAimAssistIntegration) {
                // Since && binds tighter than ||, this reads as (fallOnly and falling faster than
                // 0.45) or not fallOnly.
                if ((MacecoreClient.clientConfig.Extras.aimAssistFallOnly && mc.player.getDeltaMovement().y < -0.45 || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly)) {
                    if (AutoTriggerState.isTriggerReady()) return applyYawAssist(original);
                }
            } else if (MacecoreClient.clientConfig.Extras.aimAssistFallOnly && mc.player.getDeltaMovement().y < -0.45 || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly) {
                return applyYawAssist(original);
            }
        }
        return original;
    }

    /**
     * Applies the same gating as modifyYaw, but feeds applyPitchAssist.
     */
    @ModifyReturnValue(method = "getXRot", at = @At("RETURN"))
    private float modifyPitch(float original) {
        Minecraft mc = Minecraft.getInstance();

        if (!MacecoreClient.clientConfig.aimAssist)
            return original;
        if (mc.player == null) return original;

        if (compatLayer.extraRive) return original;
        if ((Object) this != mc.player) return original;

        if (!mc.player.isCrouching()) {
            if (MacecoreClient.clientConfig.smartR && MacecoreClient.clientConfig.autoTriggerAimAssistIntegration) {
                if ((MacecoreClient.clientConfig.Extras.aimAssistFallOnly && mc.player.getDeltaMovement().y < -0.45 || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly)) {
                    if (AutoTriggerState.isTriggerReady()) return applyPitchAssist(original);
                }
            } else if (MacecoreClient.clientConfig.Extras.aimAssistFallOnly && mc.player.getDeltaMovement().y < -0.45 || !MacecoreClient.clientConfig.Extras.aimAssistFallOnly)
                return applyPitchAssist(original);
        }
        return original;
    }

    private float applyYawAssist(float original) {
        Minecraft mc = Minecraft.getInstance();
        Entity target = findTarget(mc);
        // When there is no target, the raw angle is stored so that later easing starts from where
        // the player actually faces.
        if (target == null || !canAssist(mc, target)) {
            lastYaw = original;
            return original;
        }

        float targetYaw = yawTo(mc, target);
        float targetPitch = pitchTo(mc, target);
        // Only yaw is known in this getter, so the stored pitch stands in for the current pitch in
        // the lenience test.
        if (!isWithinLenience(original, lastPitch, targetYaw, targetPitch)) {
            lastYaw = original;
            return original;
        }

        // For example, an aimAssistSpeed of 50 caps each step at 2.5 degrees.
        float maxStep = (float) (MacecoreClient.aimAssistSpeed / 20.0);
        // Continuing from lastYaw lets successive calls keep approaching the target instead of
        // restarting from the raw angle each time.
        float start = lastYaw == 0.0F ? original : lastYaw;
        float assisted = stepRotation(start, targetYaw, maxStep);
        lastYaw = assisted;
        return assisted;
    }

    private float applyPitchAssist(float original) {
        Minecraft mc = Minecraft.getInstance();
        Entity target = findTarget(mc);
        if (target == null || !canAssist(mc, target)) {
            lastPitch = original;
            return original;
        }

        float targetYaw = yawTo(mc, target);
        float targetPitch = pitchTo(mc, target);
        if (!isWithinLenience(lastYaw, original, targetYaw, targetPitch)) {
            lastPitch = original;
            return original;
        }

        float maxStep = (float) (MacecoreClient.aimAssistSpeed / 20.0);
        float start = lastPitch == 0.0F ? original : lastPitch;
        float assisted = stepRotation(start, targetPitch, maxStep);
        lastPitch = assisted;
        return assisted;
    }

    /**
     * Measures the straight-line distance in yaw-pitch degrees, with the yaw difference wrapped so
     * that 350 against 10 counts as 20. For example, a yaw gap of 3 and a pitch gap of 4 gives 5,
     * which passes when the lenience is at least 5.
     */
    private boolean isWithinLenience(float currentYaw, float currentPitch, float targetYaw, float targetPitch) {
        float yawDelta = Mth.wrapDegrees(targetYaw - currentYaw);
        float pitchDelta = targetPitch - currentPitch;
        return Math.sqrt(yawDelta * yawDelta + pitchDelta * pitchDelta) <= MacecoreClient.clientConfig.aimAssistLenience;
    }

    /**
     * Priority order is an auto-target pearl, then targetEntity, then targetMob. targetMob is
     * rejected if it is a projectile, orb, item frame or hopper minecart, or a pearl that is not
     * an auto-target pearl. When mobAutoTarget is on, every call also overwrites
     * MacecoreClient.targetMob as a side effect.
     */
    private Entity findTarget(Minecraft mc) {
        if (MacecoreClient.clientConfig.Extras.mobAutoTarget)
            MacecoreClient.targetMob = AimAssist.findAutoTarget(20.0);
        if (MacecoreClient.isAutoTargetPearl(MacecoreClient.targetMob)
                && MaceSpearSwapper.isAimTarget(MacecoreClient.targetMob))
            return MacecoreClient.targetMob;
        if (MacecoreClient.targetEntity != null && MacecoreClient.targetEntity.isAlive()
                && MaceSpearSwapper.isAimTarget(MacecoreClient.targetEntity))
            return MacecoreClient.targetEntity;
        if (MacecoreClient.targetMob != null && MacecoreClient.targetMob.isAlive()
                && MaceSpearSwapper.isAimTarget(MacecoreClient.targetMob)
                && !(MacecoreClient.targetMob instanceof ThrownEnderpearl && !MacecoreClient.isAutoTargetPearl(MacecoreClient.targetMob))
                && !(MacecoreClient.targetMob instanceof ThrownSplashPotion)
                && !(MacecoreClient.targetMob instanceof ThrownLingeringPotion)
                && !(MacecoreClient.targetMob instanceof Snowball)
                && !(MacecoreClient.targetMob instanceof ExperienceOrb)
                && !(MacecoreClient.targetMob instanceof Arrow)
                && !(MacecoreClient.targetMob instanceof WitherSkull)
                && !(MacecoreClient.targetMob instanceof ItemFrame)
                && !(MacecoreClient.targetMob instanceof Fireball)
                && !(MacecoreClient.targetMob instanceof DragonFireball)
                && !(MacecoreClient.targetMob instanceof MinecartHopper)
                && !(MacecoreClient.targetMob instanceof FireworkRocketEntity))
            return MacecoreClient.targetMob;
        return null;
    }

    /**
     * Rejects targets beyond the configured range. onlyWhileFalling is true only when fall-only is
     * set and the player falls faster than 0.45. With smartR integration, the check passes unless
     * that holds while the trigger is not ready. Otherwise it passes unless that holds while the
     * player is crouching.
     */
    private boolean canAssist(Minecraft mc, Entity target) {
        if (compatLayer.extraRive) return false;
        if (!MacecoreClient.clientConfig.aimAssist) return false;

        if (target.distanceTo(mc.player) > MacecoreClient.clientConfig.aimAssistRangeInBlocks) {
            return false;
        }

        boolean onlyWhileFalling = MacecoreClient.clientConfig.Extras.aimAssistFallOnly
                && mc.player.getDeltaMovement().y < -0.45;
        boolean triggerReady = AutoTriggerState.isTriggerReady();
        boolean crouching = mc.player.isCrouching();

        if (MacecoreClient.clientConfig.smartR && MacecoreClient.clientConfig.autoTriggerAimAssistIntegration) {
            return !onlyWhileFalling || triggerReady;
        }
        return !onlyWhileFalling || !crouching;
    }

    /**
     * atan2(dz, dx) minus 90 converts a maths angle to Minecraft yaw, where 0 faces +Z. For
     * example, a target straight along +Z gives 90 - 90 = 0, and one along -X gives 180 - 90 = 90.
     */
    private float yawTo(Minecraft mc, Entity target) {
        Vec3 start = mc.player.getEyePosition(1.0F);
        Vec3 end = target.getEyePosition(1.0F);
        double xDelta = end.x - start.x;
        double zDelta = end.z - start.z;
        return (float) Math.toDegrees(Math.atan2(zDelta, xDelta)) - 90.0F;
    }

    /**
     * The angle is negated because Minecraft pitch is positive when looking down; a target 1 block
     * higher at 1 block horizontal distance gives -45.
     */
    private float pitchTo(Minecraft mc, Entity target) {
        Vec3 start = mc.player.getEyePosition(1.0F);
        Vec3 end = target.getEyePosition(1.0F);
        double xDelta = end.x - start.x;
        double yDelta = end.y - start.y;
        double zDelta = end.z - start.z;
        double horizontalDistance = Math.sqrt(xDelta * xDelta + zDelta * zDelta);
        return (float) -Math.toDegrees(Math.atan2(yDelta, horizontalDistance));
    }

    /**
     * Moves current toward target along the wrapped delta. The progress factor saturates at a 30
     * degree gap, is eased, scaled by 0.15 and clamped to ±maxStep. For example, a delta of 60
     * with linear easing gives 60 × 1 × 0.15 = 9, clamped to 2.5. A delta of 10 gives 10 × 0.333 ×
     * 0.15 ≈ 0.5. The sum is not re-wrapped.
     */
    private float stepRotation(float current, float target, float maxStep) {
        float delta = Mth.wrapDegrees(target - current);
        float absDelta = Math.abs(delta);
        // Gaps below 0.0001 snap straight to the target angle.
        if (absDelta < 0.0001F) {
            return target;
        }

        float factor = Math.min(absDelta / 30.0F, 1.0F);
        float eased = easeProgress(factor);
        float limited = Math.clamp(delta * eased * 0.15F, -maxStep, maxStep);
        return current + limited;
    }

    /**
     * Maps t in [0,1] to [0,1], and returns t unchanged unless premiumEntitled. At t = 0.5, easeIn
     * gives 0.25, easeOut 0.75, easeInOut 0.5 and exponential 0.125.
     */
    private float easeProgress(float t) {
        if (!MacecoreClient.premiumEntitled()) return t;
        return switch (MacecoreClient.clientConfig.Extras.easingType) {
            case easeIn -> t * t;
            case easeOut -> 1.0F - (1.0F - t) * (1.0F - t);
            case easeInOut -> t < 0.5F ? 2.0F * t * t : 1.0F - (float) Math.pow(-2.0F * t + 2.0F, 2.0) / 2.0F;
            case exponential -> (float) Math.pow(t, 3.0);
            default -> t;
        };
    }

    /**
     * The tick handler casts the player to LastRotationAccess and calls these accessors to read
     * the assisted angles and to reset them.
     */
    @Override
    public void setMacecoreLastYaw(float yaw) {
        this.lastYaw = yaw;
    }

    @Override
    public float getMacecoreLastYaw() {
        return lastYaw;
    }

    @Override
    public void setMacecoreLastPitch(float pitch) {
        this.lastPitch = pitch;
    }

    @Override
    public float getMacecoreLastPitch() {
        return lastPitch;
    }


}
