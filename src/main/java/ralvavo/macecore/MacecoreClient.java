/*
 * The mod's first client entry point and the state every other part shares: the settings, the
 * stored targets, the hotbar swap helpers and the feedback helpers. Its start-of-tick handler
 * performs queued swap requests, the shield-slam mace follow-up and the timed return after a
 * swap; its end-of-tick handler keeps the auto trigger current, routes auto-trigger hits and
 * drives MaceSpearSwapper. Attack clicks from the player's input reach MaceSwapRouter through
 * onRawAttackClick; hits made here go through the forceAttack invoker and are not routed again.
 */
package ralvavo.macecore;

import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ralvavo.macecore.mixin.client.forceAttack;

public class MacecoreClient implements ClientModInitializer {
    public static final Logger LOGGER = LoggerFactory.getLogger("macecore");
    /**
     * Loaded when the class is first used, which is when the loader creates this first entry
     * point, so every other part reads settings that are already there.
     */
    public static macecoreConfig clientConfig = macecoreConfig.load();

    public static Player targetEntity;
    public static Entity targetMob;
    public static double aimAssistSpeed;

    /**
     * A swap request: swapToItemMemory 1 asks the start-of-tick handler to select the hotbar slot
     * whose item id contains itemNameMemory and use it, then return to slotMemory on the
     * next tick.
     */
    public static String itemNameMemory = "";
    public static int swapToItemMemory;
    public static int slotMemory = -1;
    public static int highSlotMemory = -1;
    public static int inventoryScanSlot;
    /**
     * Ticks left before the return to the slot held before a routed swap; 0 means none pending.
     */
    public static int swapReturnTicks;
    public static boolean smartRRoutingInProgress;

    private static boolean requestReturnPending;
    private static int swapReturnSlot = -1;
    /**
     * The slot selected when the return was scheduled; the return is dropped once another slot
     * is selected, for example by hand.
     */
    private static int swapReturnFromSlot = -1;

    private static boolean attackInputPhase;
    private static boolean simulatingHit;
    private static boolean routedHit;
    private static boolean routedAttackResult;

    /**
     * The shield-slam mace follow-up: ticks until the mace is selected, then ticks until it hits,
     * and the slot to go back to afterwards (-1 for none).
     */
    private static Entity followUpTarget;
    private static int followUpSwapTicks = -1;
    private static int followUpAttackTicks = -1;
    private static int followUpReturnSlot = -1;

    private static final TargetTracker targetTracker = new TargetTracker();
    private static long lastDrainClickNanos;

    @Override
    public void onInitializeClient() {
        // Loads KeyBindings, whose static initialisers register the six key mappings.
        KeyBindings.getRightClickKey();
        ClientTickEvents.START_CLIENT_TICK.register(MacecoreClient::startTick);
        ClientTickEvents.END_CLIENT_TICK.register(MacecoreClient::endTick);
    }

    private static void startTick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        // A queued request is performed in full on one tick and its return waits for the next.
        if (requestReturnPending) {
            requestReturnPending = false;
            swapToSlot(player, slotMemory);
        } else if (swapToItemMemory == 1) {
            swapToItemMemory = 0;
            if (swapSlot(player, itemNameMemory)) {
                simulateUseClick(mc);
                requestReturnPending = true;
            }
        }

        if (followUpSwapTicks >= 0 || followUpAttackTicks >= 0) {
            tickShieldFollowUp(mc, player);
            return;
        }
        // The return after a routed swap waits while a follow-up still needs the mace in hand.
        if (swapReturnTicks > 0 && --swapReturnTicks == 0
                && player.getInventory().getSelectedSlot() == swapReturnFromSlot) {
            swapToSlot(player, swapReturnSlot);
        }
    }

    private static void tickShieldFollowUp(Minecraft mc, LocalPlayer player) {
        if (followUpSwapTicks >= 0 && followUpSwapTicks-- == 0) {
            if (!swapSlotEnchSelect(player, "minecraft:mace", Enchantments.DENSITY) && !swapSlot(player, "mace")) {
                followUpAttackTicks = -1;
                followUpReturnSlot = -1;
            }
            // A pending return now starts from the mace the follow-up selected.
            swapReturnFromSlot = player.getInventory().getSelectedSlot();
            return;
        }
        // The mace hits once the maximum delay has passed, or at once when the player lands.
        if (followUpSwapTicks < 0 && followUpAttackTicks >= 0 && (followUpAttackTicks-- == 0 || player.onGround())) {
            followUpAttackTicks = -1;
            if (player.getMainHandItem().is(Items.MACE) && getFreshReachValidatedTarget(mc) == followUpTarget) {
                simulateHit();
            }
            followUpTarget = null;
            if (followUpReturnSlot >= 0) {
                scheduleReturn(player, followUpReturnSlot, clientConfig.returnSlotDelay + 1);
                followUpReturnSlot = -1;
            }
        }
    }

    private static void endTick(Minecraft mc) {
        AutoTriggerState.tick(mc);
        if (mc.player != null && mc.level != null && clientConfig.smartR && AutoTriggerState.isTriggerReady()
                && !isSwapPipelineBusy()) {
            routeAutoTrigger(mc);
        }
        MaceSpearSwapper.tick(mc);
        MaceSpearSwapper.holdUseKey(mc);
    }

    /**
     * Routes one swap and hit onto the crosshair target, once the attack is charged or while
     * falling, so a held trigger does not hit on every tick.
     */
    private static void routeAutoTrigger(Minecraft mc) {
        Entity target = getFreshReachValidatedTarget(mc);
        if (target == null || !isTargetAllowed(target) || mc.gui.screen() != null) return;
        if (mc.player.getAttackStrengthScale(0.0F) < 1.0F && mc.player.getDeltaMovement().y >= -0.45) return;
        smartRRoutingInProgress = true;
        try {
            routeAttack(mc);
        } finally {
            smartRRoutingInProgress = false;
        }
    }

    private static void routeAttack(Minecraft mc) {
        if (swapReturnTicks == 0) swapReturnSlot = mc.player.getInventory().getSelectedSlot();
        routedHit = false;
        routedAttackResult = false;
        MaceSpearSwapper.rememberSlot(mc);
        MaceSwapRouter.onClientTick(mc, mc.player);
    }

    /*============================================================
     Attack routing, called from the rawAttack mixin
    ============================================================*/

    public static void beginAttackInputPhase(Minecraft mc) {
        attackInputPhase = true;
    }

    public static void endAttackInputPhase() {
        attackInputPhase = false;
    }

    /**
     * Takes over an attack click from the player's input when the router acted on it, that is
     * when it made a hit; otherwise vanilla's attack runs. Hits made by the mod itself and clicks
     * outside handleKeybinds are never routed.
     */
    public static boolean onRawAttackClick(Minecraft mc) {
        if (!attackInputPhase || simulatingHit || mc.player == null || mc.level == null) return false;
        routeAttack(mc);
        return routedHit;
    }

    public static boolean getRoutedAttackResult() {
        return routedAttackResult;
    }

    /**
     * Drops attack clicks left over when handleKeybinds did not run this tick, for example while
     * a screen was open, so they are not replayed later as a burst of routed hits.
     */
    public static void finishAttackInputTick() {
        attackInputPhase = false;
        Minecraft mc = Minecraft.getInstance();
        if (mc.options != null) {
            while (mc.options.keyAttack.consumeClick()) {
            }
        }
    }

    public static boolean simulateHit() {
        simulatingHit = true;
        try {
            routedAttackResult = ((forceAttack) Minecraft.getInstance()).callStartAttack();
            routedHit = true;
            return routedAttackResult;
        } finally {
            simulatingHit = false;
        }
    }

    public static void simulateUseClick(Minecraft mc) {
        ((forceAttack) mc).macecore$callUseClick();
    }

    /**
     * Ends every successful swap: the hit now, unless this click has already hit, then the return
     * to the slot held before the swap after the swap-return delay plus extraTicks.
     */
    public static void finishSwap(int extraTicks) {
        if (!routedHit) simulateHit();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && swapReturnSlot >= 0) {
            scheduleReturn(mc.player, swapReturnSlot, clientConfig.returnSlotDelay + extraTicks);
        }
    }

    public static void returnAfterEmptySwap(Player player, int slot) {
        simulateHit();
        scheduleReturn(player, slot, clientConfig.returnSlotDelay + 1);
    }

    private static void scheduleReturn(Player player, int slot, int ticks) {
        swapReturnSlot = slot;
        swapReturnFromSlot = player.getInventory().getSelectedSlot();
        swapReturnTicks = Math.max(0, ticks);
        if (swapReturnTicks == 0) swapToSlot(player, slot);
    }

    /**
     * The axe has just hit a blocking player from an empty-swap hand: after shieldSlamDelay the
     * mace is selected, it hits within shieldSlamAttackMaxDelay, and with shieldReturnSlot the
     * hand goes back to slot.
     */
    public static void prepareShieldSlam(Player player, int slot) {
        startFollowUp(Minecraft.getInstance().crosshairPickEntity, clientConfig.shieldReturnSlot ? slot : -1);
    }

    /**
     * The spear has been swapped to an axe against a blocking player; the mace follows as in a
     * shield slam, and the return to the spear is left to the swap return that follows.
     */
    public static void handleSpearShieldSwap(Player player, Player target) {
        startFollowUp(target, -1);
    }

    private static void startFollowUp(Entity target, int returnSlot) {
        followUpTarget = target;
        followUpSwapTicks = Math.clamp(clientConfig.shieldSlamDelay, 0, 3);
        followUpAttackTicks = Math.clamp(clientConfig.shieldSlamAttackMaxDelay, 0, 2);
        followUpReturnSlot = returnSlot;
    }

    public static boolean isSwapPipelineBusy() {
        return swapToItemMemory == 1 || requestReturnPending || swapReturnTicks > 0
                || followUpSwapTicks >= 0 || followUpAttackTicks >= 0;
    }

    /*============================================================
     Hotbar slots
    ============================================================*/

    public static boolean swapSlot(Player player, String name) {
        int slot = hotbarSlotOf(player, name);
        return slot >= 0 && swapToSlot(player, slot);
    }

    public static boolean swapSlotEnchSelect(Player player, String itemId, ResourceKey<Enchantment> enchantmentKey) {
        Holder<Enchantment> enchantment = player.level().registryAccess()
                .lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantmentKey);
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (String.valueOf(stack.getItem()).equals(itemId) && EnchantmentHelper.getItemEnchantmentLevel(enchantment, stack) > 0) {
                player.getInventory().setSelectedSlot(slot);
                return true;
            }
        }
        return false;
    }

    public static boolean swapToSlot(Player player, int slot) {
        if (player == null || slot < 0 || slot > 8) return false;
        player.getInventory().setSelectedSlot(slot);
        return true;
    }

    public static boolean hasHotbarItem(Player player, String name) {
        return hotbarSlotOf(player, name) >= 0;
    }

    /** The first hotbar slot whose item id contains name, or -1. */
    private static int hotbarSlotOf(Player player, String name) {
        for (int slot = 0; slot < 9; slot++) {
            if (String.valueOf(player.getInventory().getItem(slot).getItem()).contains(name)) return slot;
        }
        return -1;
    }

    /** A slot is stale when it is no hotbar slot or nothing is left in it to go back to. */
    public static boolean isSlotStale(Player player, int slot) {
        return slot < 0 || slot > 8 || player.getInventory().getItem(slot).isEmpty();
    }

    /*============================================================
     Targets
    ============================================================*/

    public static Entity getFreshReachValidatedTarget(Minecraft mc) {
        Entity entity = mc.crosshairPickEntity;
        if (mc.player == null || entity == null || !entity.isAlive()) return null;
        double reach = mc.player.entityInteractionRange();
        return entity.getBoundingBox().distanceToSqr(mc.player.getEyePosition()) <= reach * reach ? entity : null;
    }

    public static boolean isTargetAllowed(Entity entity) {
        return entity != null && (!clientConfig.playerTargetOnly || entity instanceof Player);
    }

    /** An ender pearl that the PLAYER auto-target mode picks: one thrown by another player. */
    public static boolean isAutoTargetPearl(Entity entity) {
        return entity instanceof ThrownEnderpearl pearl
                && clientConfig.getAutoTargetMode() == macecoreConfig.AutoTargetMode.PLAYER
                && pearl.getOwner() instanceof Player owner
                && owner != Minecraft.getInstance().player;
    }

    public static boolean isUsingShield(Player player) {
        return player != null && player.isUsingItem() && player.getUseItem().is(Items.SHIELD);
    }

    /*============================================================
     Feedback
    ============================================================*/

    public static void sendLog(String message, Player player) {
        if (!clientConfig.chatLogs || player == null) return;
        MutableComponent line = Component.empty();
        List<AbilityTextSplitter.Segment> segments = AbilityTextSplitter.splitAbilityText(message);
        for (AbilityTextSplitter.Segment segment : segments) {
            line.append(segment.highlighted()
                    ? Component.literal(segment.text()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD)
                    : Component.literal(segment.text()).withStyle(ChatFormatting.GRAY));
        }
        player.displayClientMessage(line, false);
    }

    public static void announceTarget(Entity target, Player player) {
        if (target == null || player == null) return;
        targetTracker.setPair(player, player.level());
        if (targetTracker.updateUuid(target.getUUID())) {
            sendLog("New target: " + target.getName().getString(), player);
        }
    }

    public static void playSound(SoundEvent event, Minecraft mc) {
        if (clientConfig.soundEffects) mc.getSoundManager().play(SoundHelper.soundInstance(event, 1.0F, 1.0F));
    }

    /** Eight particles in a ring around the entity, one block up. */
    public static void particlesMaker(Entity entity, Minecraft mc, ParticleOptions particle) {
        if (!clientConfig.particleEffects || mc.level == null) return;
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * i / 4.0;
            mc.level.addParticle(particle, entity.getX() + Math.cos(angle) * 0.6, entity.getY() + 1.0,
                    entity.getZ() + Math.sin(angle) * 0.6, 0.0, 0.05, 0.0);
        }
    }

    /**
     * Called after each render frame: with premium and shieldDraining on, while falling faster
     * than 0.45 with a mace and aiming at a player blocking with a shield, one left click per
     * frame, no more often than getShieldDrainingRate() times a second.
     */
    public static void handleShieldDrainFrame(Minecraft mc) {
        if (!premiumEntitled() || !clientConfig.shieldDraining || mc.player == null || mc.level == null || mc.gui.screen() != null) return;
        if (mc.player.getDeltaMovement().y >= -0.45 || !mc.player.getMainHandItem().is(Items.MACE)) return;
        if (!(getFreshReachValidatedTarget(mc) instanceof Player target) || !target.isBlocking()
                || !target.getUseItem().is(Items.SHIELD)) return;
        long now = System.nanoTime();
        if (now - lastDrainClickNanos < 1_000_000_000L / clientConfig.getShieldDrainingRate()) return;
        lastDrainClickNanos = now;
        simulateHit();
    }

    /**
     * True only when the community service's billing answer for the signed-in profile says paid.
     */
    public static boolean premiumEntitled() {
        return PremiumCheckout.entitled();
    }
}
