/*
 * Client-side automation for ender pearls in two parts: a "catch", where an upward pearl use
 * starts a trajectory solve, eases the player's pitch toward a computed angle over a few ticks,
 * then swaps to a "charge" slot and triggers a second use; and "tightening", where an airborne
 * living entity ahead of the player is picked and a pearl throw is aimed at a predicted impact
 * point. The use-item callback sets up a catch. The start-of-tick handler runs tightening, applies
 * the eased pitch, fires pending clicks and restores angle and slot. The end-of-tick handler
 * advances the catch phases. All state is static and shared by the three handlers and the public
 * accessors.
 */
package ralvavo.macecore;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.EnderpearlItem;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Registered as a client initializer; because every field is static, only one catch and one
 * tightening target exist at a time.
 */
public class PearlCatcher implements ClientModInitializer {
    // Which phase of pearl catch we're in.
    private static CatchPhase phase = CatchPhase.IDLE;
    // Where the pearl launches from (eye position, slightly lowered).
    private static Vec3 launchPos;
    // The pearl's initial velocity when thrown.
    private static Vec3 launchVel;
    // The point where the pearl is predicted to land.
    private static Vec3 catchPoint;
    // Set true when the throw should be fired at the start of the next tick.
    private static boolean firePending = false;
    // Counter used to delay before rotating to catch angle.
    private static int rotateDelay;
    // Previously selected hotbar slot so we can return to it later.
    private static int savedSlot = -1;
    // Slot active before the swap to ender pearl.
    private static int prevSlot = -1;
    // Tick at which we restore the player's look angle and slot.
    private static int restoreTick = -1;
    /**
     * Slot selected at the moment of firing; the restore check keeps running only while the player
     * is still on this slot.
     */
    private static int restoreSlot = -1;

    // Player's tick count at throw preparation.
    private static int startTick;
    // Tick count when the throw should be fired.
    private static int fireTick;
    // Last valid solve from the trajectory simulator.
    private static TrajectorySolver.AimSolution solution;
    /**
     * Driven with start, retarget and reset using System.nanoTime timestamps, and read through
     * sample and current; its being active is what keeps the catch aim alive.
     */
    private static final PitchInterpolator pitchCatch = new PitchInterpolator();
    /**
     * Compared by reference with the current player in updateCatchAim, so a new player object
     * cancels the aim.
     */
    private static Object catchPlayer;
    /**
     * Compared by reference with the current level, so a world or dimension change cancels the
     * aim.
     */
    private static Object catchLevel;
    /**
     * Stays false after startCatchAim until updateCatchAim first writes the pitch;
     * isCatchAimActive requires it.
     */
    private static boolean aimingActive;
    // Whether pearl catch has been armed by the catch key.
    private static boolean pearlArmed = false;
    // Countdown ticks before the use click is simulated.
    private static int fireCountdown = -1;
    // One-tick latch so the use click fires after the swap tick.
    private static boolean useClickPending;
    // Tracks previous key state so we only react to new presses.
    private static boolean keyWasDown;
    /**
     * A tightening throw whose slot swap happened this tick; tickTightening consumes it on the
     * next tick, so the swap and the click always fall on different ticks.
     */
    private static PendingCatch pendingCatch;
    private static final PearlThrowController throwController = new PearlThrowController();
    /**
     * Most recent swap that actually changed slots; validateSwap clears it once the player leaves
     * the swapped slot or the original slot becomes stale.
     */
    private static SlotState swapState;
    /**
     * True only while runWithMissOverride runs its action; the use callback reads it so a
     * tightening throw does not start a catch.
     */
    private static boolean tightenInProgress;
    /**
     * 180 ms, roughly 3.6 client ticks at 50 ms each; tightenUntil is set this far ahead after
     * each tightening throw.
     */
    private static final long TIGHTEN_WINDOW_NANOS = 180_000_000L;
    /**
     * Length of the cubic fade used by fadeFactor after leaving range.
     */
    private static final long RANGE_FADE_NANOS = 180_000_000L;
    /**
     * Last target reported as in range; kept after leaving range until the fade ends.
     */
    private static Entity tightenerEntity;
    /**
     * This tick's target, or null; getTighteningAimTarget re-checks it on every call.
     */
    private static Entity tighteningTarget;
    /**
     * Aim point matching tighteningTarget, computed by the current tightening mode.
     */
    private static Vec3 tighteningAim;
    // When we most recently stepped out of range of the last seen tightener.
    private static long outOfRangeSince;
    /**
     * Makes sure the out-of-range sound plays once per exit from range.
     */
    private static boolean rangeSoundPlayed;
    /**
     * nanoTime at which the window after the last tightening throw closes; 0 means no window.
     */
    private static long tightenUntil;
    // Custom reach for the potential target preview.
    private static final double AIM_REACH = 10.0;
    // Half-angle of the look-direction cone used when matching the previewed target.
    private static final double CONE_COS = Math.cos(Math.toRadians(12.0));
    /**
     * Number of ticks predictImpact looks ahead before falling back to the closest approach.
     */
    private static final int SIM_STEPS = 14;
    // Ticks after a recorded hit during which auto-tightening is suppressed.
    private static final int RECENT_HIT_TICKS = 13;
    /**
     * Multiplied by the cumulative drag-damped tick count in predictImpact to give the distance
     * the pearl has covered.
     */
    private static final double PEARL_SPEED = 1.5;
    /**
     * Targets moving down faster than 1 block per tick fail isStableMotion.
     */
    private static final double MAX_FALL_SPEED = 1.0;
    /**
     * Squared horizontal speed cap, 1 block per tick.
     */
    private static final double MAX_SPEED_SQ = 1.0;
    // Clearance below a target required for tightening.
    private static final double LAND_CLEARANCE = 2.0;
    /**
     * Weak keys let unloaded entities drop out; the value is the entity's tickCount when the hit
     * was recorded.
     */
    private static final Map<LivingEntity, Integer> tensionHits = new WeakHashMap<>();
    /**
     * Same layout as tensionHits; both maps feed recentlyHit.
     */
    private static final Map<LivingEntity, Integer> seenTicks = new WeakHashMap<>();

    /**
     * Only living entities are stamped; any other entity is ignored.
     */
    static void recordSeen(Entity e) {
        if (e instanceof LivingEntity living) seenTicks.put(living, living.tickCount);
    }

    /**
     * Stamps the entity's own tickCount, so recentlyHit measures the age in that entity's ticks.
     */
    public static void recordTensionHit(LivingEntity e) { tensionHits.put(e, e.tickCount); }

    /**
     * Registers, in order, the use-item callback, the start-of-tick handler and the end-of-tick
     * handler.
     */
    @Override
    public void onInitializeClient() {
        // Handles a pearl throw and arms pearl catching.
        /// This handles:
        ///
        /// - pearl catching arming
        ///
        /// - pearl tighten pre-checks
        ///
        /// - tracking useItem events
        UseItemCallback.EVENT.register((player, level, hand) -> {
            // Ignores uses reported for any player other than the local client player.
            Minecraft client = Minecraft.getInstance();
            if (player != client.player) return InteractionResult.PASS;

            // Handles every pearl use before the cooldown and mode checks, so the tightening
            // bypass and the clearing of a pending catch happen even when no catch starts.
            if (player.getItemInHand(hand).getItem() == Items.ENDER_PEARL) {
                // A main-hand tightening throw plays a sound and is passed through untouched,
                // without starting a catch.
                if (tightenInProgress && hand == InteractionHand.MAIN_HAND) {
                    if (MacecoreClient.clientConfig.soundEffects) {
                        client.getSoundManager().play(SoundHelper
                                .soundInstance(SoundEvents.ENDER_CHEST_OPEN, 0.5f, 1.0f));
                    }
                    return InteractionResult.PASS;
                } else {
                    // Any other pearl use drops a prepared tightening throw; its swap is kept only
                    // if it changed slots.
                    if (pendingCatch != null) {
                        rememberSwap(pendingCatch.swap());
                    }
                    pendingCatch = null;
                }
            }

            // The cooldown is read from the main-hand item even when the use came from the
            // offhand.
            if (player.getCooldowns().getCooldownPercent(player.getMainHandItem(), 1f) > 0f) {
                return InteractionResult.PASS;
            }
            if (player.getItemInHand(hand).getItem() != Items.ENDER_PEARL) return InteractionResult.PASS;
            // Continues only in safe or ultra mode, or when the catch key has armed a catch.
            if (MacecoreClient.clientConfig.pearlCatching != macecoreConfig.pearlTypes.safe && MacecoreClient.clientConfig.pearlCatching != macecoreConfig.pearlTypes.ultra && !pearlArmed) {
                return InteractionResult.PASS;
            }         // not in catch mode
            // Pitch is negative when looking up, so only uses steeper than 25 degrees upward start
            // a catch unless it is armed.
            if (player.getXRot() >= -25f && !pearlArmed) return InteractionResult.PASS;


            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return InteractionResult.PASS;

            // fresh solve on this throw
            solution = null;

            startTick = mc.player.tickCount;
            // Example: a delay of 2 in safe mode gives startTick + 2 + 3 = startTick + 5; a delay
            // of 0 in ultra mode gives startTick + 2. The delay is clamped to 0..5.
            fireTick  = startTick + Math.clamp(MacecoreClient.clientConfig.pearlCatchDelay, 0, 5) + (MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.ultra ? 2 : 3);

            launchPos = mc.player.getEyePosition();
            // Launch origin is 0.1 below the eye; predictImpact uses the same offset.
            launchPos = launchPos.add(0, -0.1, 0);
            launchVel = launchVelocity(mc);
            // prevSlot is frozen during a catch, so this is the slot held before any automatic
            // swap to the pearl.
            savedSlot = prevSlot >= 0 ? prevSlot : mc.player.getInventory().getSelectedSlot();
            // Uses the same clamped delay as fireTick; it must be set before startCatchAim, whose
            // duration depends on it.
            rotateDelay = Math.clamp(MacecoreClient.clientConfig.pearlCatchDelay, 0, 5);

            phase = CatchPhase.ROTATE_NEXT_TICK;
            startCatchAim(mc);
            // PASS lets the pearl throw itself go ahead normally.
            return InteractionResult.PASS;
        });

        // Start-of-tick handler: prepares pitch/yaw, swap logic, and pearl fire sequence.
        ClientTickEvents.START_CLIENT_TICK.register(mc -> {
            // Runs before the null checks below; tickTightening copes with a missing player by
            // taking its reset branch.
            tickTightening(mc);

            if (mc.level == null || mc.player == null) return;  //wait until checks out

            updateCatchAim(mc);

            // Records the held slot only when nothing is in progress, so it always names the slot
            // before the catch.
            if (!mc.player.getMainHandItem().is(Items.ENDER_PEARL) && phase == CatchPhase.IDLE && !firePending && !useClickPending)
                prevSlot = mc.player.getInventory().getSelectedSlot();

            // In ultra mode restoreTick is the tick after firing; safe mode leaves it at -1, so
            // nothing is restored.
            if (restoreTick >= 0 && mc.player.tickCount >= restoreTick) {
                if (MacecoreClient.clientConfig.pearlRestoreAngle) {
                    mc.player.setXRot(Math.clamp(MacecoreClient.clientConfig.pearlReturnAngle, -90, 90));
                }
                if (MacecoreClient.clientConfig.pearlReturnPrevious && savedSlot >= 0
                        && mc.player.getInventory().getSelectedSlot() == restoreSlot
                        && savedSlot != restoreSlot
                        && !MacecoreClient.isSlotStale(mc.player, savedSlot)) {
                    // Returns to savedSlot and keeps the check running next tick, writing the
                    // return pitch again; once the player is off restoreSlot, savedSlot is
                    // already selected or savedSlot is stale, it is cleared.
                    MacecoreClient.swapToSlot(mc.player, savedSlot);
                    restoreTick++;
                } else {
                    restoreTick = -1;
                }
            }

            // Decremented every tick and allowed to go negative; only the value 1 triggers a
            // click.
            fireCountdown--;
            // Set by a safe-mode fire on the previous tick; checking it before the firePending
            // block puts the click one tick after the fire tick.
            if (useClickPending) {
                MacecoreClient.simulateUseClick(mc);
                useClickPending = false;
            }

            boolean down = KeyBindings.getPearlCatchKey().isDown();
            // Reacts only to a new press. Example: a press on tick T sets 2; tick T+1 decrements
            // it to 1 and clicks, one tick after the swap.
            if (down && !keyWasDown) {
                MacecoreClient.swapSlot(mc.player, "ender_pearl");
                pearlArmed = true;
                if (fireCountdown <= 0) fireCountdown = 2;
            }
            keyWasDown = down;

            // Clicks only if the swap actually put a pearl in the main hand.
            if (fireCountdown == 1 && mc.player.getMainHandItem().getItem() instanceof EnderpearlItem) {
                MacecoreClient.simulateUseClick(mc);
            }

            if (firePending) {
                primeCatchAim(mc);
                // Ultra mode uses the item right away in this tick with the pitch held fixed; the
                // finally block ends the eased aim even if useItem throws.
                if (MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.ultra) {
                    primeCatchAim(mc);
                    try {
                        mc.gameMode.useItem(mc.player, InteractionHand.MAIN_HAND);
                    } finally {
                        pitchCatch.reset();
                        aimingActive = false;
                    }
                } else {
                    // Safe mode defers the click to the next start of tick.
                    useClickPending = true;
                }

                assert mc.player != null;
                MacecoreClient.particlesMaker(mc.player, mc, ParticleTypes.SNEEZE);
                MacecoreClient.particlesMaker(mc.player, mc, ParticleTypes.END_ROD);
                MacecoreClient.playSound(SoundEvents.TRIAL_SPAWNER_DETECT_PLAYER, mc);
                MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, mc);
                MacecoreClient.playSound(SoundEvents.RESPAWN_ANCHOR_CHARGE, mc);
                MacecoreClient.sendLog("A §5(PEARL CATCH) §7was attempted" + mc.player.getXRot(), mc.player);
                phase = CatchPhase.IDLE;
                // Only ultra mode schedules the angle and slot restore, for the next tick.
                restoreTick = MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.ultra
                        ? mc.player.tickCount + 1
                        : -1;
                restoreSlot = mc.player.getInventory().getSelectedSlot();

                firePending = false;
                // Disarms the catch and releases the key binding with its edge tracker, so a
                // further catch needs a fresh key press.
                pearlArmed = false;
                KeyBindings.getPearlCatchKey().setDown(false);
                keyWasDown = false;
            }
        });


        /// Runs at the end of every client tick.
        /// Responsible for:
        /// - solving landing positions for pearls
        /// - rotating the camera to the correct angle
        /// - scheduling pearl throw ticks
        /// - supporting both safe and ultra pearl catch modes
        ClientTickEvents.END_CLIENT_TICK.register(mc -> {
            // Skips all work unless a catch mode is set or a catch is in flight.
            if (!isCatchActive()) return;
            if (mc.player == null) return;

            // While easing, except on the tick the ROTATE step is about to run and once the catch
            // is over, re-solves each tick and moves the target pitch; a failed solve aborts the
            // whole catch.
            if (pitchCatch.isActive()
                    && !(phase == CatchPhase.ROTATE_NEXT_TICK && rotateDelay <= 0)
                    && !(phase == CatchPhase.IDLE && !firePending && !useClickPending)) {
                Vec3 aim = simulateLaunch(mc);
                if (aim == null) {
                    pitchCatch.reset();
                    aimingActive = false;
                    phase = CatchPhase.IDLE;
                    firePending = false;
                    useClickPending = false;
                    return;
                }
                pitchCatch.retarget(catchPitch(mc, aim), System.nanoTime());
            }

            updateCatchAim(mc);

            switch (phase) {
                case ROTATE_NEXT_TICK -> {
                    // Waits rotateDelay end-of-tick calls; with a delay of 2 the rotate runs on
                    // the third call.
                    if (rotateDelay-- > 0) break;
                    catchPoint = simulateLaunch(mc);
                    if (catchPoint == null) { phase = CatchPhase.IDLE; break; }
                    if (!pitchCatch.isActive()) {
                        catchPlayer = mc.player;
                        catchLevel = mc.level;
                        aimingActive = true;
                        // Eases over 50 ms in ultra mode or 100 ms in safe mode, one or two client
                        // ticks.
                        pitchCatch.start(mc.player.getXRot(), catchPitch(mc, catchPoint), System.nanoTime(),
                                MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.ultra ? 50_000_000L : 100_000_000L);
                    } else {
                        pitchCatch.retarget(catchPitch(mc, catchPoint), System.nanoTime());
                    }
                    phase = CatchPhase.FIRE_NEXT_TICK;
                }
                case FIRE_NEXT_TICK -> {
                    // Swaps to the "charge" slot; the next start of tick sees firePending, fires
                    // and sets the phase back to IDLE.
                    MacecoreClient.swapSlot(mc.player, "charge");
                    firePending = true;
                }
                default -> {}
            }
        });
    }

    // Per tick - tick tightening and auto-throw.
    private static void tickTightening(Minecraft mc) {
        // A prepared throw lives for exactly one tick: it is taken here and either fired or
        // dropped below.
        PendingCatch previousCatch = pendingCatch;
        pendingCatch = null;
        LocalPlayer player = mc.player;
        // Drops a remembered swap that no longer matches before any new swap is planned.
        validateSwap(player);
        macecoreConfig.PearlTighteningMode mode = MacecoreClient.clientConfig.getPearlTighteningMode();

        // Menus, pausing, death, mode OFF or a level change forget the in-range target and close
        // both time windows.
        if (mode == macecoreConfig.PearlTighteningMode.OFF || player == null || mc.level == null
                || mc.gui.screen() != null || mc.isPaused() || !player.isAlive()
                || (tightenerEntity != null && tightenerEntity.level() != mc.level)) {
            tightenerEntity = null;
            outOfRangeSince = 0L;
            tightenUntil = 0L;
        }

        // Targets are searched only while the player is airborne and nothing else is using the
        // pearl.
        LivingEntity entity = mode != macecoreConfig.PearlTighteningMode.OFF && isIdleForThrow(mc) && !player.onGround()
                ? findCatchTarget(player) : null;
        // A target counts only if the hotbar holds a pearl to throw at it.
        tighteningTarget = entity != null && MacecoreClient.hasHotbarItem(player, "ender_pearl")
                ? entity : null;
        // STRICT_AUTO aims at the eyes or centre; the predictive modes use predictImpact, aiming
        // at the 45% point for right-click modes and at the box centre otherwise.
        tighteningAim = tighteningTarget == null ? null : switch (mode) {
            case STRICT_AUTO -> tightenAimPoint(entity);
            case AUTO_PREDICT, RCLICK_PLUS_PLUS -> predictImpact(player, entity, mode.isRightClick());
            default -> null;
        };
        updateRangeState(mc, tighteningTarget, mode.isRightClick());

        // Automatic modes pass a target to the controller only if it was not hit or seen in the
        // last 13 of its ticks.
        boolean autoConfirmed = mode.isAutomatic() && tighteningTarget instanceof LivingEntity living
                && !recentlyHit(living);
        // A null player gives Long.MIN_VALUE as the tick.
        boolean throwConfirmed = throwController.evaluate(player, mc.level,
                autoConfirmed ? tighteningTarget : null, mode, player == null ? Long.MIN_VALUE : player.tickCount);

        if (previousCatch != null) {
            rememberSwap(previousCatch.swap());
            // Fires only if the controller still agrees, the target is unchanged, the player is
            // still on the swapped slot with a pearl, and there is no cooldown.
            if (throwConfirmed && previousCatch.target() == tighteningTarget
                    && previousCatch.swap().matches(player)
                    && player.getMainHandItem().getItem() == Items.ENDER_PEARL
                    && !player.getCooldowns().isOnCooldown(player.getMainHandItem())) {
                if (mode == macecoreConfig.PearlTighteningMode.AUTO_PREDICT) {
                    player.setYRot(player.getYRot());
                    player.setXRot(player.getXRot());
                }
                // The click runs under the forced miss, so it throws the pearl instead of hitting
                // a block or entity.
                runWithMissOverride(mc, () -> MacecoreClient.simulateUseClick(mc));
            } else {
                validateSwap(player);
            }
        }
        // A new throw is prepared only on a tick that did not handle a previous one, so a swap and
        // its click are at least one tick apart.
        if (throwConfirmed && previousCatch == null) {
            SlotState newSwap = prepareSwap(player);
            if (newSwap != null) {
                pendingCatch = new PendingCatch(tighteningTarget, newSwap);
            }
        }
    }

    // checks right clickable.
    private static boolean isIdleForThrow(Minecraft mc) {
        // True only when no catch is armed, pending or counting down, no item is in use, no menu
        // is open, and pearls are off cooldown.
        LocalPlayer player = mc.player;
        return player != null && mc.level != null && mc.gameMode != null
                && mc.gui.screen() == null && !mc.isPaused() && player.isAlive()
                && !player.isUsingItem() && phase == CatchPhase.IDLE
                && fireCountdown <= 0 && !pearlArmed && !firePending
                && !useClickPending && !KeyBindings.getPearlCatchKey().isDown()
                && !player.getCooldowns().isOnCooldown(Items.ENDER_PEARL.getDefaultInstance());
    }

    private static SlotState prepareSwap(Player player) {
        // Read before any swap; it equals swappedSlot when a pearl was already in hand.
        int originalSlot = player.getInventory().getSelectedSlot();
        if (player.getMainHandItem().getItem() != Items.ENDER_PEARL) {
            if (!MacecoreClient.swapSlot(player, "ender_pearl")
                    || player.getMainHandItem().getItem() != Items.ENDER_PEARL) {
                // Returns null when no swap to a pearl took place or the new item is not a pearl.
                return null;
            }
        }
        return new SlotState(player, originalSlot, player.getInventory().getSelectedSlot());
    }

    private static void rememberSwap(SlotState state) {
        // A state with no real swap is ignored, so swapState only ever holds actual swaps.
        if (state.originalSlot() != state.swappedSlot()) {
            swapState = state;
        }
    }

    private static void validateSwap(Player player) {
        SlotState state = swapState;
        // Cleared when the player object differs, the selected slot moved, or the original slot is
        // stale.
        if (state != null && (!state.matches(player)
                || MacecoreClient.isSlotStale(player, state.originalSlot()))) {
            swapState = null;
        }
    }

    // Handles a right click while a tightening target is in range.
    public static boolean onTighteningUseClick(Minecraft mc, Runnable runnable) {
        macecoreConfig.PearlTighteningMode mode = MacecoreClient.clientConfig.getPearlTighteningMode();
        // Returns false, leaving the click to the caller, unless a right-click mode is on, nothing
        // is pending, the in-range target is not below the player and moves steadily, and its fade
        // has not ended.
        if (!mode.isRightClick() || !isIdleForThrow(mc)
                || !(inRangeEntity(mc) instanceof LivingEntity entity) || entity.getY() < mc.player.getY()
                || !isStableMotion(entity) || fadeFactor(outOfRangeSince) <= 0f) return false;

        SlotState state = prepareSwap(mc.player);
        if (state == null) return false;
        rememberSwap(state);
        // The caller's action is the throw, run under the forced miss.
        runWithMissOverride(mc, runnable);
        return true;
    }

    private static void runWithMissOverride(Minecraft mc, Runnable runnable) {
        // Saved so the real hit result is restored in finally even if the action throws.
        HitResult hitResult = mc.hitResult;
        boolean wasTightening = tightenInProgress;
        tightenInProgress = true;
        try {
            // A miss result makes the use behave as a use in the air.
            mc.hitResult = BlockHitResult.miss(mc.player.getEyePosition(), Direction.UP, mc.player.blockPosition());
            MacecoreClient.sendLog("Attempting a pearl tighten", mc.player);
            runnable.run();
            // Reached only if the action returned normally, so a failed throw opens no window.
            tightenUntil = System.nanoTime() + TIGHTEN_WINDOW_NANOS;
        } finally {
            mc.hitResult = hitResult;
            // Restores the previous flag instead of clearing it, so a nested call leaves the outer
            // one intact.
            tightenInProgress = wasTightening;
        }
    }

    private static void updateRangeState(Minecraft mc, Entity entity, boolean rClick) {
        if (entity != null) {
            // A different target cancels any window left open by the previous target.
            if (entity != tightenerEntity) {
                tightenUntil = 0L;
            }
            // Entering means a new target, or the same one coming back after leaving range.
            boolean entering = entity != tightenerEntity || outOfRangeSince != 0L;
            tightenerEntity = entity;
            outOfRangeSince = 0L;
            if (entering) {
                MacecoreClient.sendLog(rClick
                        ? "You are in range of a pearl tightener. Right click to throw a pearl (PEARL TIGHTENING)"
                        : "You are in range of a pearl tightener (PEARL TIGHTENING)", mc.player);
            }
            if (entering && MacecoreClient.clientConfig.soundEffects) {
                mc.getSoundManager().play(SoundHelper.soundInstance(SoundEvents.SNIFFER_DEATH, 2.0f, 1.0f));
            }
        } else if (tightenerEntity != null && outOfRangeSince == 0L) {
            outOfRangeSince = System.nanoTime();
            rangeSoundPlayed = false;
            MacecoreClient.sendLog("You are no longer in range of a pearl tightener (PEARL TIGHTENING)",
                    mc.player);
        } else if (tightenFactor() <= 0f) {
            tightenerEntity = null;
            outOfRangeSince = 0L;
        }

        // Plays once after leaving, and only after any window from a recent throw has closed.
        if (outOfRangeSince != 0L && !rangeSoundPlayed && !isTightenWindowOpen()) {
            rangeSoundPlayed = true;
            if (MacecoreClient.clientConfig.soundEffects) {
                mc.getSoundManager().play(SoundHelper.soundInstance(SoundEvents.SNIFFER_HURT, 0.0f, 1.0f));
            }
        }
    }

    public static Entity getTighteningAimTarget(Minecraft mc) {
        Entity entity = tighteningTarget;
        return entity != null && mc.player != null && mc.level != null
                && mc.gui.screen() == null && MacecoreClient.clientConfig.getPearlTighteningMode() != macecoreConfig.PearlTighteningMode.OFF
                && mc.player.isAlive() && !mc.player.onGround()
                && entity.isAlive() && !entity.onGround() && entity.getY() >= mc.player.getY()
                && entity.level() == mc.level ? entity : null;
    }

    static Entity inRangeEntity(Minecraft mc) {
        return tightenerEntity != null && tightenerEntity.isAlive()
                && tightenerEntity.level() == mc.level ? tightenerEntity : null;
    }

    static boolean isTightenWindowOpen() {
        // Compares the nanoTime difference with zero, as nanoTime values are only meaningful as
        // differences.
        return tightenUntil != 0L && System.nanoTime() - tightenUntil < 0L;
    }

    /**
     * Example: with 90 ms of 180 ms left, 1 + 0.45 × sin(π × 0.5) = 1.45; it returns 1 at both
     * ends and when no window is open.
     */
    static float tightenPulse() {
        if (tightenUntil == 0L) return 1f;
        long remaining = tightenUntil - System.nanoTime();
        if (remaining <= 0L) return 1f;
        return 1f + 0.45f * (float) Math.sin(Math.PI
                * (1.0 - remaining / (double) TIGHTEN_WINDOW_NANOS));
    }

    static float tightenFactor() {
        if (outOfRangeSince == 0L) return 1f;
        // Fades from whichever is later, leaving range or the end of the last window.
        return fadeFactor(Math.max(outOfRangeSince, tightenUntil));
    }

    private static float fadeFactor(long since) {
        if (since == 0L) return 1f;
        // Example: 90 ms after start, t = 0.5 and the result is 1 - 0.125 = 0.875; 180 ms or more
        // gives 0.
        float t = Math.clamp((System.nanoTime() - since) / (float) RANGE_FADE_NANOS, 0f, 1f);
        return 1f - t * t * t;
    }

    public static Vec3 getTighteningAimOverride(Minecraft mc, Entity entity) {
        // Returns null for any entity other than the current valid target.
        return entity == getTighteningAimTarget(mc) ? tighteningAim : null;
    }

    private static LivingEntity findCatchTarget(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        // The look ray is cut at 10 blocks and then at the first block hit.
        Vec3 maxEnd = eye.add(look.scale(AIM_REACH));
        HitResult blockHit = clipBlocks(player, eye, maxEnd);
        Vec3 entityLimit = blockHit.getType() == HitResult.Type.BLOCK ? blockHit.getLocation() : maxEnd;

        EntityHitResult hit = ProjectileUtil.getEntityHitResult(player, eye, entityLimit,
                player.getBoundingBox().expandTowards(entityLimit.subtract(eye)).inflate(1.0),
                Entity::isPickable, eye.distanceToSqr(entityLimit));

        // Keeps the current target while the look stays within 12 degrees of the segment between
        // its plain aim point and its override aim.
        if (tighteningTarget instanceof LivingEntity entity && tighteningAim != null) {
            Vec3 aim = aimPoint(entity);
            if (isWithinCone(look, aim.subtract(eye), tighteningAim.subtract(eye))
                    && isValidTarget(player, entity, eye) && hasClearLine(player, eye, aim)) {
                return entity;
            }
        }

        // Otherwise uses the entity directly under the crosshair, if it qualifies.
        if (hit != null && hit.getEntity() instanceof LivingEntity living && isValidTarget(player, living, eye)) {
            return living;
        }

        LivingEntity best = null;
        // Starting at cos 12° admits only entities within 12 degrees of the look; the one closest
        // to the centre wins.
        double bestDot = CONE_COS;
        for (LivingEntity entity : player.level().getEntitiesOfClass(LivingEntity.class,
                player.getBoundingBox().inflate(AIM_REACH), e -> e != player && e.isPickable())) {
            Vec3 aim = aimPoint(entity);
            double dot = look.dot(aim.subtract(eye).normalize());
            if (dot > bestDot && isValidTarget(player, entity, eye) && hasClearLine(player, eye, aim)) {
                best = entity;
                bestDot = dot;
            }
        }
        return best;
    }

    private static boolean isValidTarget(Player player, LivingEntity entity, Vec3 eye) {
        // Squared distance from the eye to the box: above 9 and up to 100 means more than 3 and at
        // most 10 blocks.
        double distance = entity.getBoundingBox().distanceToSqr(eye);
        return entity.isAlive() && !entity.onGround() && MacecoreClient.isTargetAllowed(entity) && entity.getY() >= player.getY()
                && distance > 9.0 && distance <= AIM_REACH * AIM_REACH
                && isStableMotion(entity) && hasNoGroundWithin(entity, LAND_CLEARANCE);
    }

    /**
     * Measures the look against the nearest direction on the arc between the two aim directions,
     * not just against one of them.
     */
    private static boolean isWithinCone(Vec3 look, Vec3 toAutoAim, Vec3 toActualAim) {
        Vec3 a = toAutoAim.normalize();
        Vec3 b = toActualAim.normalize();
        Vec3 diff = b.subtract(a);
        double lengthSq = diff.lengthSqr();
        // Projects the look onto the chord from a to b with the fraction clamped to 0..1; if a and
        // b nearly coincide, a is used.
        Vec3 nearest = a.lerp(b, lengthSq > 1.0E-6
                ? Math.clamp(look.subtract(a).dot(diff) / lengthSq, 0.0, 1.0) : 0.0).normalize();
        return look.dot(nearest) >= CONE_COS;
    }

    private static boolean hasClearLine(Player player, Vec3 eye, Vec3 aim) {
        return clipBlocks(player, eye, aim).getType() == HitResult.Type.MISS;
    }

    private static HitResult clipBlocks(Player player, Vec3 start, Vec3 end) {
        return player.level().clip(new ClipContext(start,
                end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
    }

    private static Vec3 aimPoint(LivingEntity entity) {
        // 45% of the height from the feet.
        return entity.position().add(0.0, entity.getBbHeight() * 0.45, 0.0);
    }

    // Aims at the eyes while the target is rising, else at its centre.
    private static Vec3 tightenAimPoint(LivingEntity entity) {
        return verticalSpeed(entity) > 0.0
                ? entity.getEyePosition()
                : entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
    }

    // When to impact
    private static Vec3 predictImpact(Player player, LivingEntity entity, boolean rightClick) {
        // Predicts where a pearl thrown now meets the target by stepping both forward tick by
        // tick.
        Vec3 eye = player.getEyePosition();
        Vec3 center = rightClick
                ? aimPoint(entity)
                : entity.getBoundingBox().getCenter();
        Vec3 positionVelocity = new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo,
                entity.getZ() - entity.zo);
        Vec3 reportedVelocity = entity.getDeltaMovement();
        // Prefers the actual position change when it exceeds 0.01 blocks per tick, and the
        // reported motion otherwise.
        Vec3 velocity = positionVelocity.lengthSqr() > 0.0001
                ? positionVelocity : reportedVelocity;
        // For centre aim the vertical part is chosen separately, so a stalled vertical position
        // falls back to the reported vertical motion.
        if (!rightClick) {
            double y = Math.abs(positionVelocity.y) > 0.0001
                    ? positionVelocity.y : reportedVelocity.y;
            velocity = new Vec3(velocity.x, y, velocity.z);
        }
        Vec3 ownVelocity = player.getDeltaMovement();
        // When both the player and the target are rising, the body centre is returned without
        // simulation.
        if (rightClick && ownVelocity.y > 0.0 && velocity.y > 0.0) {
            return entity.position().add(0.0, entity.getBbHeight() * 0.5, 0.0);
        }
        Vec3 origin = eye.add(0.0, -0.1, 0.0);
        // No target gravity is modelled for an entity that is fall flying.
        double gravity = entity.isFallFlying() ? 0.0 : entity.getGravity();
        Vec3 impact = center.subtract(origin);
        Vec3 previous = impact;
        double previousGap = impact.length();
        double bestGap = Double.POSITIVE_INFINITY;
        double bestTick = 1.0;
        double pearlTravel = 0.0;
        double drag = 1.0;
        double pearlFall = 0.0;
        double pearlDrop = 0.0;

        for (int tick = 1; tick <= SIM_STEPS; tick++) {
            // Example: after tick 1 drag is 0.99, pearlTravel 0.99 and pearlFall -0.0297, so the
            // pearl has covered 1.485 blocks; after tick 2 pearlTravel is 1.9701, about 2.955
            // blocks.
            drag *= 0.99;
            pearlTravel += drag;
            pearlFall = (pearlFall - 0.03) * 0.99;
            pearlDrop += pearlFall;
            // The target's future offset from the launch point, minus the player's own carried
            // motion, lowered by the target's fall of g × tick × (tick + 1) / 2 and shifted by the
            // pearl's own drop.
            Vec3 candidate = center.add(velocity.scale(tick)).subtract(origin).subtract(ownVelocity.scale(pearlTravel))
                    .add(0.0, -((gravity * tick * (tick + 1)) / 2) - pearlDrop, 0);
            double gap = candidate.length() - PEARL_SPEED * pearlTravel;
            // The gap changing sign means the pearl reached the target during this tick. Example:
            // previousGap 0.6 and gap -0.2 give t = 0.75 and bestTick = tick - 1 + 0.75.
            if (gap <= 0.0 && previousGap > 0.0) {
                double t = previousGap / (previousGap - gap);
                impact = previous.lerp(candidate, t);
                bestTick = (tick - 1) + t;
                break;
            }
            // With no crossing in 14 ticks, the closest approach is kept.
            double score = Math.abs(gap);
            if (score < bestGap) {
                bestGap = score;
                impact = candidate;
                bestTick = tick;
            }
            previous = candidate;
            previousGap = gap;
        }

        // Whether the target's vertical travel at the impact tick is still at or above zero;
        // right-click aim also needs the player not to be rising, and centre aim uses the sign of
        // the velocity when it is nonzero.
        boolean rising = velocity.y * bestTick
                - (gravity * bestTick * (bestTick + 1)) / 2 >= 0.0;
        rising = rightClick
                ? rising && ownVelocity.y <= 0.0
                : velocity.y == 0.0 ? rising : velocity.y > 0.0;

        return clampToHitbox(eye, entity, impact, rising);
    }

    private static Vec3 clampToHitbox(Vec3 eye, LivingEntity entity, Vec3 desired, boolean rising) {
        AABB box = entity.getBoundingBox();
        // Horizontal distances from the eye to the nearest and farthest points of the box, with a
        // floor of 1e-6 against division by zero.
        double nearest = Math.max(1.0E-6, Math.hypot(
                Math.max(0.0, Math.max(box.minX - eye.x, eye.x - box.maxX)),
                Math.max(0.0, Math.max(box.minZ - eye.z, eye.z - box.maxZ))));
        double farthest = Math.max(nearest, Math.hypot(
                Math.max(Math.abs(box.minX - eye.x), Math.abs(box.maxX - eye.x)),
                Math.max(Math.abs(box.minZ - eye.z), Math.abs(box.maxZ - eye.z))));
        // Vertical offset to 0.15 above the top when rising, or 0.15 below the bottom
        // otherwise.
        double edge = rising
                ? box.maxY + 0.15 - eye.y
                : box.minY - 0.15 - eye.y;
        // Scales the desired horizontal distance by the slope to that edge, using the nearest or
        // farthest horizontal distance depending on direction and sign; rising raises y to at
        // least this height, otherwise y is lowered to at most it.
        double limitY = Math.max(1.0E-6, Math.hypot(desired.x, desired.z)) * edge
                / ((rising == edge >= 0) ? nearest : farthest);
        double y = rising ? Math.max(desired.y, limitY) : Math.min(desired.y, limitY);
        return eye.add(desired.x, y, desired.z);
    }

    private static boolean recentlyHit(LivingEntity entity) {
        Integer hurt = tensionHits.get(entity);
        Integer shown = seenTicks.get(entity);
        // Either a recorded hit or a recorded sighting within 13 ticks blocks auto-tightening.
        return (hurt != null && entity.tickCount - hurt < RECENT_HIT_TICKS)
                || (shown != null && entity.tickCount - shown < RECENT_HIT_TICKS);
    }

    private static boolean isStableMotion(LivingEntity entity) {
        double vertical = verticalSpeed(entity);
        // Vertical speed must lie within -1..1.5 blocks per tick.
        if (vertical > 1.5 || vertical < -MAX_FALL_SPEED) return false;
        Vec3 delta = entity.getDeltaMovement();
        Vec3 positionDelta = new Vec3(entity.getX() - entity.xo, entity.getY() - entity.yo, entity.getZ() - entity.zo);
        // The larger of the reported and actual horizontal speeds must not exceed 1 block per
        // tick.
        return Math.max(delta.x * delta.x + delta.z * delta.z, positionDelta.x * positionDelta.x
                + positionDelta.z * positionDelta.z) <= MAX_SPEED_SQ;
    }

    // Reported vertical motion, or the last vertical position change when that is zero.
    private static double verticalSpeed(LivingEntity entity) {
        double reported = entity.getDeltaMovement().y;
        return reported != 0.0 ? reported : entity.getY() - entity.yo;
    }

    // True when no colliding block lies within the given distance below the entity.
    private static boolean hasNoGroundWithin(LivingEntity entity, double distance) {
        Vec3 position = entity.position();
        Vec3 below = position.add(0.0, -distance, 0.0);
        return entity.level().clip(new ClipContext(position, below, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity)).getType() == HitResult.Type.MISS;
    }

    private static boolean isCatchActive() {
        // True in safe or ultra mode, or while any catch state is still live.
        return MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.safe
                || MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.ultra
                || pearlArmed
                || phase != CatchPhase.IDLE
                || fireCountdown > 0
                || useClickPending
                || firePending;
    }

    private static Vec3 simulateLaunch(Minecraft mc) {
        Vec3 eye = mc.player.getEyePosition();
        Vec3 pv = mc.player.getDeltaMovement();
        // Passes the ticks elapsed since the throw and the ticks left until firing, each clamped
        // at 0; the collision callback returns true when the segment hits no block.
        solution = TrajectorySolver.solveLaunch(toSimVec(launchPos), toSimVec(launchVel),
                toSimVec(eye), toSimVec(pv), Math.max(0, mc.player.tickCount - startTick), Math.max(0, fireTick - mc.player.tickCount), mc.player.getYRot(),
                mc.player.onGround(), mc.player.isFallFlying(), (from, to) -> mc.level.clip(
                new ClipContext(new Vec3(from.x(), from.y(), from.z()), new Vec3(to.x(), to.y(), to.z()),
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mc.player)).getType() == HitResult.Type.MISS);
        // The solution is cached for catchPitch; its start point is used as the aim point, and
        // null means the catch cannot be aimed.
        return solution == null ? null : new Vec3(solution.start().x(), solution.start().y(), solution.start().z());
    }

    // Computes launch velocity = look direction *1.5 + player current velocity
    private static Vec3 launchVelocity(Minecraft mc) {
        Vec3 viewVector = mc.player.getViewVector(1.0f);
        Vec3 playerVelocity = mc.player.getDeltaMovement();
        // Vertical motion is ignored while on the ground.
        if (mc.player.onGround()) playerVelocity = new Vec3(playerVelocity.x, 0, playerVelocity.z);
        return viewVector.scale(PEARL_SPEED).add(playerVelocity);
    }

    // Converts a Minecraft Vec3 into the trajectory simulator's vector type.
    private static TrajectorySolver.Vec3d toSimVec(Vec3 v) {
        return new TrajectorySolver.Vec3d(v.x, v.y, v.z);
    }

    // Decides the pitch to rotate to for the catch.
    private static float catchPitch(Minecraft mc, Vec3 aim) {
        // Precedence: a fixed configured angle comes first, for example 45 gives a pitch of -45
        // with the value clamped to 1..90; then the solver's pitch() value; then geometry.
        if (MacecoreClient.clientConfig.pearlCatchAngle > 0) return -Math.clamp(MacecoreClient.clientConfig.pearlCatchAngle, 1, 90);
        if (solution != null) return solution.pitch();
        // Pitch of the line from the eye to the aim point, lowered by 0.05, or by 0.08 when fall
        // flying.
        float baseCatchPitch = (float) Math.toDegrees(-Math.asin(aim.subtract(0, mc.player.isFallFlying() ? 0.08 : 0.05, 0)
                .subtract(mc.player.getEyePosition()).normalize().y));
        if (mc.player.isFallFlying() || !mc.player.onGround()) return baseCatchPitch + 1.0f;
        // Keeps the current pitch when already steeper than 75 degrees upward.
        if (mc.player.getXRot() < -75f) return mc.player.getXRot();
        // Adds 4 degrees when sprinting, 3 when moving forward and 1 otherwise.
        return baseCatchPitch + (mc.player.isSprinting() ? 4 : mc.player.zza > 0 ? 3 : 1);
    }

    private static void startCatchAim(Minecraft mc) {
        // Fails quietly: with no solution the easer is reset and the ROTATE phase later aborts on
        // its own solve.
        Vec3 aim = simulateLaunch(mc);
        if (aim == null) {
            pitchCatch.reset();
            aimingActive = false;
            return;
        }
        catchPlayer = mc.player;
        catchLevel = mc.level;
        // Left false so the aim counts as active only after updateCatchAim has written the pitch.
        aimingActive = false;
        pitchCatch.start(mc.player.getXRot(), catchPitch(mc, aim), System.nanoTime(),
                (rotateDelay + (MacecoreClient.clientConfig.pearlCatching == macecoreConfig.pearlTypes.ultra ? 2L : 3L)) * 50_000_000L);
    }

    public static boolean isCatchAimActive(Minecraft mc) {
        // External code may apply the eased pitch only while the same player and level are live,
        // no menu or pause is active, and a catch is in flight.
        return pitchCatch.isActive()
                && aimingActive
                && mc.player == catchPlayer
                && mc.level == catchLevel
                && mc.player != null
                && mc.gui.screen() == null
                && !mc.isPaused()
                && (phase != CatchPhase.IDLE || firePending || useClickPending);
    }

    public static float catchAimPitch() {
        return pitchCatch.sample(System.nanoTime());
    }

    public static void updateCatchAim(Minecraft mc) {
        if (!pitchCatch.isActive()) return;
        // Any change of player, level or screen, death, pause, or an IDLE phase with nothing to
        // fire ends the whole catch.
        if (mc.player != catchPlayer
                || mc.level != catchLevel
                || mc.player == null
                || !mc.player.isAlive()
                || mc.gui.screen() != null
                || mc.isPaused()
                || (phase == CatchPhase.IDLE && !firePending && !useClickPending)) {
            pitchCatch.reset();
            aimingActive = false;
            phase = CatchPhase.IDLE;
            firePending = false;
            useClickPending = false;
            return;
        }
        aimingActive = true;
        // Written on both start and end of tick, so the pitch moves at tick rate.
        mc.player.setXRot(catchAimPitch());
    }

    private static void primeCatchAim(Minecraft mc) {
        // Snaps to the eased pitch at this instant.
        if (pitchCatch.isActive() && mc.player == catchPlayer && mc.level == catchLevel) {
            mc.player.setXRot(pitchCatch.current());
        }
        float current = pitchCatch.current();
        // A 1 ns ease from the pitch to itself holds it fixed while the click happens.
        pitchCatch.start(current, current, System.nanoTime(), 1L);
        aimingActive = true;
    }

    /**
     * Phases run IDLE, then ROTATE_NEXT_TICK, then FIRE_NEXT_TICK, and back to IDLE once firing
     * starts.
     */
    private enum CatchPhase {
        IDLE,              // Nothing pending
        ROTATE_NEXT_TICK,  // Will rotate camera to catch angle next tick
        FIRE_NEXT_TICK     // Will throw pearl next tick
    }

    private record SlotState(Player player, int originalSlot, int swappedSlot) {
        boolean matches(Player other) {
            // Requires the same player object still holding the swapped slot.
            return player == other && player.getInventory().getSelectedSlot() == swappedSlot;
        }
    }

    /**
     * Pairs the target chosen on the swap tick with that swap, so firing can check neither has
     * changed.
     */
    private record PendingCatch(Entity target, SlotState swap) {}
}
