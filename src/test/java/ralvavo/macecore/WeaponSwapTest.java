/*
 * Attack routing as the player drives it: attack clicks, ticks and render frames in the stand-in
 * client reach MaceSwapRouter through the rawAttack mixin. One test per routing job (Density,
 * Breach, Smite, the premium empty-hand swap, the axe, the shield slam, the spear-to-axe swap, a
 * plain hit, no second routing of the mod's own hits, shield draining), then the rules they rest
 * on: playerTargetOnly, swordSwapDensityOnly, the swap-return delay and a slot picked by hand.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

import org.junit.jupiter.api.Test;

/**
 * Each test starts from TestClient.fresh(), sets up hotbar slots, target and fall, clicks ATTACK
 * and runs ticks. It then reads the outcome from gameMode.attacks, which records each hit's weapon
 * and hotbar slot, and from the selected slot. The slot of a hit shows which weapon the router
 * swapped to, and the selected slot a tick or two later shows the return. Hit counts in
 * assertLastHit add up across a test, so later clicks in one test expect 2 or 3. Settings and
 * premium are changed between clicks through MacecoreClient.clientConfig and
 * TestClient.setPremium, because fresh() restores the defaults only at a test's start.
 */
class WeaponSwapTest {
    @Test
    void swordFallingAboveZombieSwapsToDensityMaceHitsOnceAndReturns() {
        Minecraft mc = TestClient.fresh();
        // Slot 1 holds the sword, so a hit recorded from slot 0 means the router swapped to the
        // Density mace.
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        assertEquals(1, mc.gameMode.attacks.size());
        assertTrue(mc.gameMode.attacks.get(0).weapon().is(Items.MACE));
        assertEquals(0, mc.gameMode.attacks.get(0).slot());
        // Two more ticks give the swap return time to run, and the count staying at 1 shows the
        // return makes no hit of its own.
        TestClient.run(mc, 2);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertEquals(1, mc.gameMode.attacks.size());
    }

    @Test
    void swordStandingAtPlayerSwapsToBreachMaceAndReturns() {
        Minecraft mc = TestClient.fresh();
        // The Breach mace in slot 6 sits beside the fixture's Density mace in slot 0, and standing
        // still at a player the hit is expected from 6.
        mc.player.getInventory().setItem(6, mace(mc, Enchantments.BREACH));
        TestClient.aimAtPlayer(mc, false);
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 6);
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void swordStandingAtZombiePrefersSmiteMaceOverBreach() {
        Minecraft mc = TestClient.fresh();
        mc.player.getInventory().setItem(6, mace(mc, Enchantments.BREACH));
        // With Breach in slot 6 and Smite in slot 7, the zombie under the crosshair should draw
        // the hit from 7.
        mc.player.getInventory().setItem(7, mace(mc, Enchantments.SMITE));
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 7);
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void emptyHandSwapsToMaceOnlyWithPremiumThenReturns() {
        Minecraft mc = TestClient.fresh();
        // Slot 8 is empty in the fixture.
        mc.player.getInventory().setSelectedSlot(8);
        TestClient.fallAboveZombie(mc);
        // The attack strength is charged before each click, and the first click, without premium,
        // lands as a bare-hand hit from slot 8.
        mc.player.attackStrengthTicker = 20;
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 8);
        assertTrue(mc.gameMode.attacks.get(0).weapon().isEmpty());

        // Once setPremium(true) is set, the same click is expected from the Density mace in slot
        // 0, bringing the running count to 2.
        TestClient.setPremium(true);
        mc.player.attackStrengthTicker = 20;
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 2, 0);
        TestClient.run(mc, 1);
        assertEquals(8, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void axeRoutesSmiteOnUndeadBreachOnPlayersAndDensityWhenFalling() {
        Minecraft mc = TestClient.fresh();
        mc.player.getInventory().setItem(6, mace(mc, Enchantments.SMITE));
        mc.player.getInventory().setItem(7, mace(mc, Enchantments.BREACH));
        mc.player.getInventory().setSelectedSlot(2);
        // Standing with the axe at the zombie, the Smite mace in slot 6 takes the hit.
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 6);
        TestClient.run(mc, 2);
        assertEquals(2, mc.player.getInventory().getSelectedSlot());

        TestClient.aimAtPlayer(mc, false);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 2, 7);
        TestClient.run(mc, 2);

        // Falling turns the axe's choice to the Density mace in slot 0, even with the rival player
        // still under the crosshair.
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 3, 0);
        TestClient.run(mc, 2);
        assertEquals(2, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void shieldSlamHitsWithAxeThenEmptyHandOriginFollowsWithMaceAndReturns() {
        Minecraft mc = TestClient.fresh();
        // A slam delay of 1 tick and shieldReturnSlot together set the tick-by-tick timing checked
        // below.
        MacecoreClient.clientConfig.shieldSlamDelay = 1;
        MacecoreClient.clientConfig.shieldReturnSlot = true;
        TestClient.aimAtPlayer(mc, true);
        TestClient.fallAboveZombie(mc);
        // From a sword only the axe hits; no mace follows.
        mc.player.getInventory().setSelectedSlot(1);
        // Against a blocking rival, the sword's click hits from the axe in slot 2, and the four
        // ticks after it add no hit.
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 2);
        TestClient.run(mc, 4);
        assertEquals(1, mc.gameMode.attacks.size());

        TestClient.setPremium(true);
        mc.player.getInventory().setSelectedSlot(8);
        // The trace from an empty hand with premium: the axe hits at once (count 2, slot 2); the
        // next tick still holds the axe; the tick after selects the mace without hitting; the next
        // adds the Density hit from slot 0 (count 3); and the last returns to slot 8.
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 2, 2);
        TestClient.run(mc, 1);
        assertEquals(2, mc.player.getInventory().getSelectedSlot());
        TestClient.run(mc, 1);
        assertLastHit(mc, 2, 2);
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        TestClient.run(mc, 1);
        assertLastHit(mc, 3, 0);
        TestClient.run(mc, 1);
        assertEquals(8, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void spearAtBlockingPlayerSwapsToAxeThenMaceThenBackToSpear() {
        Minecraft mc = TestClient.fresh();
        // The held spear in slot 6 meets a blocking rival while falling: the axe in slot 2 hits
        // first, the mace in slot 0 hits two ticks later, and one tick after that slot 6 is
        // selected again.
        mc.player.getInventory().setItem(6, new ItemStack(Items.NETHERITE_SPEAR));
        mc.player.getInventory().setSelectedSlot(6);
        TestClient.aimAtPlayer(mc, true);
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 2);
        TestClient.run(mc, 2);
        assertLastHit(mc, 2, 0);
        TestClient.run(mc, 1);
        assertEquals(6, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void weaponsWithTheirSwappingOffHitPlainlyWithoutSwapping() {
        Minecraft mc = TestClient.fresh();
        // With both switches off, each click hits from the held slot (1, then 2), and the later
        // ticks add neither hits nor a slot change.
        MacecoreClient.clientConfig.swordSwapping = false;
        MacecoreClient.clientConfig.axeSwapping = false;
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 1);
        mc.player.getInventory().setSelectedSlot(2);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 2, 2);
        TestClient.run(mc, 2);
        assertEquals(2, mc.gameMode.attacks.size());
        assertEquals(2, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void hitsMadeByTheModAreNotRoutedAgain() {
        Minecraft mc = TestClient.fresh();
        // A held mace hits through the router's own simulated hit: one click, one attack.
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 0);
        // A hit outside the input phase keeps the sword even where a click would swap.
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.fallAboveZombie(mc);
        // Running two ticks after the hit lets any routing or swap return take place; a count of 2
        // from slot 1, with slot 1 still selected, shows that none did.
        MacecoreClient.simulateHit();
        TestClient.run(mc, 2);
        assertLastHit(mc, 2, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void shieldDrainingClicksOnlyWithPremiumEachFrameAtMostAtTheConfiguredRate() throws InterruptedException {
        Minecraft mc = TestClient.fresh();
        MacecoreClient.clientConfig.shieldDraining = true;
        // The rate is set to its maximum, so the only limit left on frame clicks is the minimum
        // gap between them.
        MacecoreClient.clientConfig.shieldDrainingRate = macecoreConfig.MAX_SHIELD_DRAIN_RATE;
        TestClient.aimAtPlayer(mc, true);
        TestClient.fallAboveZombie(mc);
        // Without premium no frame clicks.
        Thread.sleep(15);
        // The frame follows a 15 ms sleep, so it clears the rate gap and only the missing premium
        // keeps it from clicking.
        mc.renderFrame(true);
        assertTrue(mc.gameMode.attacks.isEmpty());
        TestClient.setPremium(true);
        // Frames further apart than 1/144 s each click once.
        for (int i = 0; i < 3; i++) {
            // Each 15 ms sleep puts the frame past the gap, and each click is recorded from the
            // mace in slot 0.
            Thread.sleep(15);
            mc.renderFrame(true);
        }
        assertLastHit(mc, 3, 0);
        // At one click a second, fast frames right after a click add none.
        MacecoreClient.clientConfig.shieldDrainingRate = 1;
        // Twenty frames with no sleep run well inside one second of the last click.
        for (int i = 0; i < 20; i++) mc.renderFrame(true);
        assertEquals(3, mc.gameMode.attacks.size());
    }

    @Test
    void playerTargetOnlyAndDensityOnlyKeepTheHeldWeapon() {
        Minecraft mc = TestClient.fresh();
        mc.player.getInventory().setItem(7, mace(mc, Enchantments.SMITE));
        mc.player.getInventory().setSelectedSlot(1);
        // A mob under the crosshair with playerTargetOnly: stored targets cleared, vanilla hit.
        MacecoreClient.clientConfig.playerTargetOnly = true;
        // Both stored targets are filled first, an old player and the zombie under the crosshair,
        // so that clearing them can be seen.
        MacecoreClient.targetEntity = new RemotePlayer(mc.level, "Old");
        MacecoreClient.targetMob = mc.crosshairPickEntity;
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 1);
        assertNull(MacecoreClient.targetEntity);
        assertNull(MacecoreClient.targetMob);
        // swordSwapDensityOnly: outside the falling window the sword only hits.
        MacecoreClient.clientConfig.playerTargetOnly = false;
        MacecoreClient.clientConfig.Extras.swordSwapDensityOnly = true;
        // Zeroing the velocity takes the player out of the falling window, while the position and
        // fall distance stay as they were.
        mc.player.setDeltaMovement(0.0, 0.0, 0.0);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 2, 1);
        TestClient.run(mc, 2);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }

    @Test
    void swapReturnWaitsForReturnSlotDelayWhileThePipelineIsBusyAndYieldsToAHandPickedSlot() {
        Minecraft mc = TestClient.fresh();
        // With returnSlotDelay at 3, the mace is still held three ticks after the hit and the
        // pipeline reports busy; the fourth tick returns to slot 1.
        MacecoreClient.clientConfig.returnSlotDelay = 3;
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 1, 0);
        TestClient.run(mc, 3);
        assertEquals(0, mc.player.getInventory().getSelectedSlot());
        assertTrue(MacecoreClient.isSwapPipelineBusy());
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertFalse(MacecoreClient.isSwapPipelineBusy());
        // A slot picked by hand before the return drops it.
        TestClient.click(mc, TestClient.ATTACK);
        assertLastHit(mc, 2, 0);
        // Slot 4 is picked by hand right after the second mace hit, and the five ticks that follow
        // do not override it.
        mc.player.getInventory().setSelectedSlot(4);
        TestClient.run(mc, 5);
        assertEquals(4, mc.player.getInventory().getSelectedSlot());
    }

    /**
     * Builds a level-1 mace with the given enchantment, looked up in the current level's
     * enchantment registry.
     */
    private static ItemStack mace(Minecraft mc, ResourceKey<Enchantment> enchantment) {
        ItemStack stack = new ItemStack(Items.MACE);
        stack.enchant(mc.level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(enchantment), 1);
        return stack;
    }

    /** Exactly count attacks so far, the last one made from the given hotbar slot. */
    private static void assertLastHit(Minecraft mc, int count, int slot) {
        // The total is checked before the slot is read, so a missing or extra hit fails here
        // rather than on a shifted index.
        assertEquals(count, mc.gameMode.attacks.size());
        assertEquals(slot, mc.gameMode.attacks.get(count - 1).slot());
    }
}
