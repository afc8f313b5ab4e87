/*
 * Automates hotbar swaps around attacks: mid-fall spear-to-mace hits, wind charge or rocket
 * boosts, a forced use key while falling with a spear, and a timed return to an earlier slot. All
 * state is static and shared by the entry points tick, tryWindBoost, holdUseKey, rememberSlot and
 * scheduleSlotReturn. A phase value drives a small state machine: 0 idle, 1 boost item selected
 * and waiting for holdUseKey, 2 mace hit pending, 5 return to savedSlot pending. tick runs it once
 * per player tick and aborts when a screen opens, the game pauses or the player dies.
 */
package ralvavo.macecore;

import com.mojang.blaze3d.platform.InputConstants;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.Optional;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.glfw.GLFW;

public final class MaceSpearSwapper {
    /**
     * Identity of the player and level objects last seen; a change in either makes tick wipe all
     * state.
     */
    private static Object lastPlayer;
    private static Object lastLevel;
    /**
     * Set only when holdUseKey pressed the use key itself, so releaseUseKey never overrides a key
     * the user is holding.
     */
    private static boolean useKeyForced;

    /**
     * Set to true only by tryWindBoost; while a phase runs, tryWindBoost reports it to its caller.
     */
    private static boolean swapActive;

    /**
     * Slot to restore in phase 5, and the slot that must stay selected for a running phase to
     * continue; -1 means none.
     */
    private static int savedSlot = -1;
    private static int swapSlot = -1;
    private static int phase;
    private static int delayTicks;
    private static int cooldownTicks;
    /**
     * Player tick before which holdUseKey will not use the boost item, so the item is used at
     * least one tick after the swap.
     */
    private static int windDeadline;
    private static Entity target;
    private static int slotBeforeReturn = -1;
    private static int returnSlot = -1;
    private static int returnTick = -1;
    /**
     * Guards tick against running twice within the same player tick.
     */
    private static int lastTick = Integer.MIN_VALUE;
    /**
     * Earliest tick for the next simulated use click in holdUseKey, which keeps clicks four ticks
     * apart.
     */
    private static int nextUseTick;

    public static boolean isSequenceActive() {
        return BoolUtil.isNonZero(phase);
    }

    private static macecoreConfig config() {
        return MacecoreClient.clientConfig;
    }

    /** True when auto-aim (PvP) should lock onto this entity. */
    public static boolean isCombatTarget(Entity entity) {
        // Players count when combatPlayers is on, mobs when combatMobs is on, and every other
        // entity never counts.
        return entity instanceof Player
                ? config().combatPlayers
                : entity instanceof Mob && config().combatMobs;
    }

    /** True when spear auto-aim should lock onto this entity. */
    public static boolean isAimTarget(Entity entity) {
        if (entity instanceof ThrownEnderpearl) {
            return MacecoreClient.isAutoTargetPearl(entity);
        }
        return entity instanceof Player ? config().aimPlayers : entity instanceof Mob && config().aimMobs;
    }

    /**
     * Releases a forced use key before clearing, so no key stays stuck down after a player or
     * level change.
     */
    public static void resetState(Minecraft client) {
        releaseUseKey(client);
        lastPlayer = client.player;
        lastLevel = client.level;
        phase = 0;
        swapSlot = -1;
        savedSlot = -1;
        target = null;
        cooldownTicks = 0;
        windDeadline = 0;
        swapActive = false;
        slotBeforeReturn = -1;
        returnTick = -1;
        returnSlot = -1;
        lastTick = Integer.MIN_VALUE;
        nextUseTick = 0;
    }

    public static void tick(Minecraft client) {
        if (lastPlayer != client.player || lastLevel != client.level) {
            resetState(client);
        }
        if (client.player == null || client.level == null) {
            return;
        }
        // tickCount is unchanged when tick is called again in the same game tick; the early return
        // keeps delay and cooldown counters from running twice.
        if (lastTick == client.player.tickCount) {
            return;
        }
        lastTick = client.player.tickCount;

        if (client.gui.screen() != null || client.isPaused() || !client.player.isAlive()) {
            releaseUseKey(client);
            // The saved slot is restored only if the swap slot is still selected, so a slot the
            // user picked by hand is left alone.
            if (phase != 0 && savedSlot >= 0 && client.player.getInventory().getSelectedSlot() == swapSlot) {
                MacecoreClient.swapToSlot(client.player, savedSlot);
            }
            phase = 0;
            swapSlot = -1;
            savedSlot = -1;
            target = null;
            swapActive = false;
            return;
        }

        // The forced use key is kept only while the player holds a spear and falls faster than 0.1
        // blocks per tick; otherwise it goes back to the physical key state.
        if (useKeyForced && (!itemId(client.player.getMainHandItem()).contains("spear")
                || client.player.onGround()
                || client.player.getDeltaMovement().y > -0.10)) {
            releaseUseKey(client);
        }

        // A pending slot return waits until no sequence runs and the swap pipeline is free; if the
        // swap fails, returnTick stays set and it is tried again next tick.
        if (returnTick >= 0 && client.player.tickCount >= returnTick && !isSequenceActive()) {
            if (!MacecoreClient.isSwapPipelineBusy() && MacecoreClient.swapToSlot(client.player, returnSlot)) {
                returnSlot = -1;
                returnTick = -1;
            }
        }

        // Counts down in every tick, including while a phase runs, so the cooldown set when a
        // sequence starts can run out during it.
        if (cooldownTicks > 0) {
            cooldownTicks--;
        }

        if (phase != 0) {
            // Changing the slot by hand ends the sequence at once, and the saved slot is dropped
            // rather than restored.
            if (client.player.getInventory().getSelectedSlot() != swapSlot) {
                releaseUseKey(client);
                phase = 0;
                savedSlot = -1;
                swapActive = false;
                return;
            }

            // Phase 1 is advanced by holdUseKey, not here, so its delayTicks is never decremented.
            if (phase == 1) {
                return;
            }

            // With delayTicks 3, this returns on two ticks and proceeds on the third.
            if (--delayTicks > 0) {
                return;
            }

            if (phase == 2) {
                releaseUseKey(client);
                // A blocking target skips the mace hit and goes straight to the return phase one
                // tick later.
                if (BoolUtil.bothTrue(config().shieldSlamming,
                        target instanceof LivingEntity livingTarget && livingTarget.isBlocking())) {
                    phase = 5;
                    delayTicks = 1;
                    return;
                }
                // The hit happens only if the stored target is still the fresh reach-checked
                // target, so a target that moved out of reach or away from the crosshair gets no
                // hit.
                if (target != null && target.isAlive() && MacecoreClient.getFreshReachValidatedTarget(client) == target) {
                    int maceSlot = findMaceSlot(client);
                    // With no mace or a failed swap, delayTicks 1 makes the next tick retry phase
                    // 2, since the decrement reaches 0 at once.
                    if (maceSlot < 0 || !MacecoreClient.swapToSlot(client.player, maceSlot)) {
                        delayTicks = 1;
                        return;
                    }
                    // swapSlot follows the mace so the selected-slot check above still passes
                    // during phase 5.
                    swapSlot = maceSlot;
                    MacecoreClient.simulateHit();
                }
                phase = 5;
                delayTicks = Math.max(1, config().returnSlotDelay);
                target = null;
            } else if (phase == 5) {
                releaseUseKey(client);
                // A failed swap back keeps phase 5 and retries next tick.
                if (savedSlot >= 0 && !MacecoreClient.swapToSlot(client.player, savedSlot)) {
                    delayTicks = 1;
                    return;
                }
                savedSlot = -1;
                swapSlot = -1;
                phase = 0;
                swapActive = false;
            }
            return;
        }

        // A new sequence starts only when no other swap work is pending.
        if (MacecoreClient.isSwapPipelineBusy() || MacecoreClient.swapReturnTicks > 0) {
            return;
        }
        if (compatLayer.extraRive) {
            return;
        }

        // Auto-trigger spear<->mace swap while falling onto a target with a spear
        if (phase == 0 && config().doublePop) {
            if (cooldownTicks != 0) return;
            String mainHand = itemId(client.player.getMainHandItem());
            if (!mainHand.contains("spear")) return;
            if (client.player.onGround() || client.player.getDeltaMovement().y > -0.1) return;
            // Reach is never below 4.5 blocks, even when the interaction range is shorter.
            Entity lookTarget = findTargetEntity(client, Math.max(4.5, client.player.entityInteractionRange()));
            if (lookTarget == null) return;
            if (BoolUtil.bothTrue(config().shieldSlamming,
                    lookTarget instanceof LivingEntity livingTarget && livingTarget.isBlocking()))
                return;
            if (!config().doublePop || !client.player.isUsingItem()) return;
            int mace = findMaceSlot(client);
            if (mace < 0) return;
            // The spear slot serves as both the slot to return to and the slot that must stay
            // selected until phase 2 runs.
            savedSlot = swapSlot = client.player.getInventory().getSelectedSlot();
            target = lookTarget;
            phase = 2;
            // spearMaceDelay 0 gives delayTicks 1, so the mace hit comes on the next tick;
            // spearMaceDelay 2 gives 3 ticks.
            delayTicks = Math.max(1, config().spearMaceDelay + 1);
            cooldownTicks = 8;
        }
    }

    public static boolean tryWindBoost(Minecraft client) {
        // Returns true only when a boost swap starts now or a running sequence is a boost; false
        // means nothing was changed.
        if (client.player == null || client.level == null || client.gui.screen() != null || client.isPaused() || !client.player.isAlive()) {
            return false;
        }
        if (phase != 0) {
            return swapActive;
        }
        if (cooldownTicks > 0 || MacecoreClient.isSwapPipelineBusy() || client.player.isUsingItem()) {
            return false;
        }
        String itemid = itemId(client.player.getMainHandItem());
        // Only a sword, an axe or a mace in the main hand allows a boost.
        if (!itemid.contains("sword") && !itemid.endsWith("_axe") && !client.player.getMainHandItem().is(Items.MACE)) {
            return false;
        }

        // A jump boost needs the player on the ground and pitched more than 70 degrees downward.
        boolean jumpWind = config().jumpWindCharge && client.player.onGround() && client.player.getXRot() > 70.0F;
        boolean useWind = config().windRightClick || jumpWind;
        if (!useWind && !config().rocketBoost) {
            return false;
        }

        ItemStack offhand = client.player.getOffhandItem();
        // A shield or a usable boost item already in the offhand needs no swap.
        boolean alreadyReady = offhand.is(Items.SHIELD)
                || (useWind && offhand.is(Items.WIND_CHARGE))
                || (config().rocketBoost && offhand.is(Items.FIREWORK_ROCKET));
        if (alreadyReady) {
            return false;
        }

        int windSlot = -1;
        int rocketSlot = -1;
        if (useWind) {
            windSlot = findItemSlot(client, Items.WIND_CHARGE);
        }
        if (config().rocketBoost) {
            rocketSlot = findItemSlot(client, Items.FIREWORK_ROCKET);
        }

        int currentSlot = client.player.getInventory().getSelectedSlot();
        int slot;
        if (windSlot < 0) {
            slot = rocketSlot;
        } else if (rocketSlot < 0) {
            slot = windSlot;
        } else {
            // The nearer slot wins, with ties going to the wind charge: current slot 4, rocket 6,
            // wind 1 gives distances 2 and 3, so the rocket is chosen.
            slot = rocketSlot >= 0
                    && Math.abs(rocketSlot - currentSlot) < Math.abs(windSlot - currentSlot)
                    ? rocketSlot : windSlot;
        }
        if (slot < 0) {
            return false;
        }

        // Delay 1 is stored but unused while in phase 1; holdUseKey relies on windDeadline
        // instead.
        if (startSwap(client, slot, 1)) {
            // The jump happens only after a successful swap to a wind charge, not for a rocket.
            if (jumpWind && slot == windSlot) {
                client.player.jumpFromGround();
            }
            swapActive = true;
            windDeadline = client.player.tickCount + 1;
            return true;
        }
        return false;
    }

    /**
     * Does two jobs: finishes a phase 1 boost by using the selected item and moving to phase 5,
     * or, while idle, holds use with a spear while falling.
     */
    public static void holdUseKey(Minecraft client) {
        if (phase == 1) {
            if (client.player == null || client.level == null || client.gui.screen() != null || client.isPaused()) {
                return;
            }
            if (client.player.tickCount < windDeadline) {
                return;
            }
            // If the boost item is gone or on cooldown, no use is sent but the sequence still
            // moves on to return the slot.
            if (client.player.getInventory().getSelectedSlot() == swapSlot
                    && (client.player.getMainHandItem().is(Items.WIND_CHARGE) || client.player.getMainHandItem().is(Items.FIREWORK_ROCKET))
                    && !client.player.getCooldowns().isOnCooldown(client.player.getMainHandItem())) {
                MacecoreClient.simulateUseClick(client);
            }
            phase = 5;
            delayTicks = 1;
            return;
        }

        boolean autoUse = client.player != null
                && client.level != null
                && client.gui.screen() == null
                && !client.isPaused()
                && client.player.isAlive()
                && phase == 0
                && config().spearAutoEngage
                && itemId(client.player.getMainHandItem()).contains("spear")
                && !client.player.onGround()
                && client.player.getDeltaMovement().y <= -0.10;
        if (!autoUse) {
            releaseUseKey(client);
            return;
        }
        if (client.player.getCooldowns().isOnCooldown(client.player.getMainHandItem())) {
            releaseUseKey(client);
            return;
        }
        // An item already in use is left alone, so a running use is not restarted.
        if (client.player.isUsingItem()) {
            return;
        }
        if (client.player.tickCount < nextUseTick) {
            return;
        }
        // The key is pressed only if it is not already down, so useKeyForced marks only a press
        // made here.
        if (!client.options.keyUse.isDown()) {
            useKeyForced = true;
            client.options.keyUse.setDown(true);
        }
        nextUseTick = client.player.tickCount + 4;
        MacecoreClient.simulateUseClick(client);
        // If the click did not start a use, the forced key is let go at once.
        if (!client.player.isUsingItem()) {
            releaseUseKey(client);
        }
    }

    private static void releaseUseKey(Minecraft client) {
        if (useKeyForced) {
            // The key is set back to its physical state rather than simply released, so a key the
            // user still holds stays down.
            InputConstants.Key key = KeyMappingHelper.getBoundKeyOf(client.options.keyUse);
            boolean physicallyDown = key.getType() == InputConstants.Type.MOUSE
                    ? switch (key.getValue()) {
                        case GLFW.GLFW_MOUSE_BUTTON_LEFT -> client.mouseHandler.isLeftPressed();
                        case GLFW.GLFW_MOUSE_BUTTON_RIGHT -> client.mouseHandler.isRightPressed();
                        case GLFW.GLFW_MOUSE_BUTTON_MIDDLE -> client.mouseHandler.isMiddlePressed();
                        default -> false;
                    }
                    : key != InputConstants.UNKNOWN && InputConstants.isKeyDown(key.getValue());
            client.options.keyUse.setDown(physicallyDown);
            useKeyForced = false;
        }
    }

    public static void rememberSlot(Minecraft client) {
        // Records the current slot only when idle and no return is pending, so a later
        // scheduleSlotReturn has a slot to go back to.
        if (client.player != null && phase == 0 && returnTick < 0) {
            slotBeforeReturn = client.player.getInventory().getSelectedSlot();
            // Only schedule the return when the target is blocking and no mace is available
            Entity target = MacecoreClient.getFreshReachValidatedTarget(client);
            if (config().shieldReturnSlot && config().shieldSlamming && target instanceof LivingEntity livingTarget
                    && livingTarget.isBlocking() && findMaceSlot(client) < 0) {
                scheduleSlotReturn();
            }
        }
    }

    public static void scheduleSlotReturn() {
        Minecraft client = Minecraft.getInstance();
        // Schedules nothing while a return is already pending or no slot was recorded.
        if (config().shieldReturnSlot && client.player != null && slotBeforeReturn >= 0 && returnTick < 0) {
            returnSlot = slotBeforeReturn;
            // Without a mace the delay is shieldReturnDelay held to 1..10 ticks; with one it is 5
            // plus shieldSlamDelay held to 0..3, giving 5 to 8 ticks.
            returnTick = client.player.tickCount + (findMaceSlot(client) < 0
                    ? Math.clamp(config().shieldReturnDelay, 1, 10)
                    : 5 + Math.clamp(config().shieldSlamDelay, 0, 3));
        }
    }

    private static boolean startSwap(Minecraft client, int slot, int delay) {
        if (isSequenceActive()) {
            return false;
        }
        // The current slot is read before swapping so it can be restored in phase 5.
        int current = client.player.getInventory().getSelectedSlot();
        if (!MacecoreClient.swapToSlot(client.player, slot)) {
            return false;
        }
        savedSlot = current;
        swapSlot = slot;
        phase = 1;
        delayTicks = delay;
        cooldownTicks = 6;
        return true;
    }

    /**
     * Searches hotbar slots 0 to 8 for the mace with the highest wanted enchantment level; with
     * none having it, the first mace is used, and -1 means no mace.
     */
    private static int findMaceSlot(Minecraft client) {
        int firstMaceSlot = -1;
        String enchantLevelKind;
        if (config().macePreference == macecoreConfig.MacePreference.BREACH) {
            enchantLevelKind = "breach";
        } else if (config().macePreference == macecoreConfig.MacePreference.DENSITY) {
            enchantLevelKind = "density";
        } else {
            // Falling faster than 0.45 blocks per tick prefers density, otherwise breach.
            enchantLevelKind = client.player.getDeltaMovement().y < -0.45 ? "density" : "breach";
        }
        int bestEnchantLevel = -1;
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = client.player.getInventory().getItem(slot);
            if (!stack.is(Items.MACE)) {
                continue;
            }

            if (firstMaceSlot < 0) {
                firstMaceSlot = slot;
            }

            ItemEnchantments enchantments = stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY);
            for (Object2IntMap.Entry<Holder<Enchantment>> enchantment : enchantments.entrySet()) {
                // The strict greater-than keeps the earlier slot on equal levels; since
                // bestEnchantLevel starts at -1, the first mace with the enchantment replaces the
                // plain first mace.
                if (enchantment.getKey().getRegisteredName().endsWith(":" + enchantLevelKind) && enchantment.getIntValue() > bestEnchantLevel) {
                    firstMaceSlot = slot;
                    bestEnchantLevel = enchantment.getIntValue();
                }
            }
        }
        return firstMaceSlot;
    }

    private static int findItemSlot(Minecraft client, Item item) {
        for (int slot = 0; slot < 9; slot++) {
            // Returns the first hotbar slot whose stack is off cooldown, so an item on cooldown is
            // skipped in favour of a later one.
            if (client.player.getInventory().getItem(slot).is(item) && !client.player.getCooldowns().isOnCooldown(client.player.getInventory().getItem(slot))) {
                return slot;
            }
        }
        return -1;
    }

    /**
     * Returns the nearest combat target whose box the look ray hits before the first block in the
     * way, or null.
     */
    private static Entity findTargetEntity(Minecraft client, double reach) {
        Vec3 from = client.player.getEyePosition();
        Vec3 to = from.add(client.player.getLookAngle().scale(reach));
        HitResult block = client.player.pick(reach, 1.0F, false);
        // Squared distances are compared throughout, which keeps the same order as plain
        // distances.
        double bestDistance = block.getLocation().distanceToSqr(from);
        Entity best = null;
        for (Entity entity : client.level.getEntities(client.player, client.player.getBoundingBox().inflate(reach), e -> e.isAlive() && isCombatTarget(e))) {
            Optional<Vec3> intercept = entity.getBoundingBox().clip(from, to);
            // The less-or-equal test lets an entity exactly at the block distance count, and on
            // equal distances the later entity wins.
            if (intercept.isPresent() && intercept.get().distanceToSqr(from) <= bestDistance) {
                bestDistance = intercept.get().distanceToSqr(from);
                best = entity;
            }
        }
        return best;
    }

    private static String itemId(ItemStack stack) {
        // Yields the full registry key with its namespace, which the substring tests elsewhere
        // match against.
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }
}
