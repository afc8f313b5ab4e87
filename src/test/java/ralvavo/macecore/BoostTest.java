/*
 * The boosts and timed swaps of elytraPot and MaceSpearSwapper, driven by use and attack clicks,
 * held keys and ticks through the stand-in client: elytra potting, spear doubling, the wind
 * charge, firework and jump boosts, and the shield return slot.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class BoostTest {
    @Test
    void splashPotionWhileGlidingFiresAWindChargeThenReturnsToThePotion() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.elytraPotting = true;
        SwapRequestTest.glide(mc);
        mc.player.setXRot(45.0F);
        mc.player.getInventory().setItem(6, new ItemStack(Items.SPLASH_POTION, 3));
        mc.player.getInventory().setSelectedSlot(6);
        TestClient.click(mc, TestClient.USE);
        TestClient.run(mc, 1);
        // The wind charge follows 1 or 2 ticks after the potion, then 10 ticks pass before the
        // potion is selected again.
        assertEquals(2, mc.gameMode.uses.size());
        assertTrue(mc.gameMode.uses.get(0).stack().is(Items.SPLASH_POTION));
        SwapRequestTest.assertLastUse(mc, Items.WIND_CHARGE);
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        TestClient.run(mc, 8);
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        TestClient.run(mc, 2);
        assertEquals(6, mc.player.getInventory().getSelectedSlot());

        // Looking less than 30 degrees down without air pots, the potion leaves the slot alone.
        mc.player.setXRot(20.0F);
        TestClient.click(mc, TestClient.USE);
        TestClient.run(mc, 12);
        assertEquals(6, mc.player.getInventory().getSelectedSlot());
        assertEquals(3, mc.gameMode.uses.size());
    }

    @Test
    void spearAutoEngageLetsGoOfItsOwnUsePressButNotOfTheButtonThePlayerHolds() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.spearAutoEngage = true;
        mc.player.getInventory().setItem(6, new ItemStack(Items.NETHERITE_SPEAR));
        mc.player.getInventory().setSelectedSlot(6);
        mc.player.setOnGround(false);
        mc.player.setDeltaMovement(0.0, -0.5, 0.0);
        TestClient.run(mc, 1);
        assertTrue(mc.player.getUseItem().is(Items.NETHERITE_SPEAR));
        assertTrue(mc.options.keyUse.isDown());
        mc.player.setOnGround(true);
        TestClient.run(mc, 1);
        assertFalse(mc.options.keyUse.isDown());

        mc.player.setOnGround(false);
        TestClient.run(mc, 4);
        assertTrue(mc.player.getUseItem().is(Items.NETHERITE_SPEAR));
        KeyMapping.set(TestClient.USE, true);
        try {
            mc.player.setOnGround(true);
            TestClient.run(mc, 1);
            assertTrue(mc.options.keyUse.isDown());
        } finally {
            KeyMapping.set(TestClient.USE, false);
        }
    }

    @Test
    void spearInUseFallingAtATargetHitsWithTheMaceThenReturns() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.doublePop = true;
        mc.player.getInventory().setItem(6, new ItemStack(Items.NETHERITE_SPEAR));
        mc.player.getInventory().setSelectedSlot(6);
        TestClient.fallAboveZombie(mc);
        mc.player.setPos(0.0, 67.0, 2.0);
        mc.player.setXRot(90.0F);
        KeyMapping.set(TestClient.USE, true);
        try {
            TestClient.run(mc, 1);
            assertTrue(mc.player.getUseItem().is(Items.NETHERITE_SPEAR));
            assertTrue(MaceSpearSwapper.isSequenceActive());
            TestClient.run(mc, 1);
            assertEquals(1, mc.gameMode.attacks.size());
            assertTrue(mc.gameMode.attacks.get(0).weapon().is(Items.MACE));
            assertEquals(0, mc.player.getInventory().getSelectedSlot());
            TestClient.run(mc, 1);
            assertEquals(6, mc.player.getInventory().getSelectedSlot());
            assertEquals(1, mc.gameMode.attacks.size());
        } finally {
            KeyMapping.set(TestClient.USE, false);
        }
    }

    @Test
    void useClickWithASwordThrowsAWindChargeThenReturns() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.windRightClick = true;
        assertBoost(mc, Items.WIND_CHARGE, 5);
    }

    @Test
    void useClickWithASwordWhileGlidingFiresARocketThenReturns() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.rocketBoost = true;
        SwapRequestTest.glide(mc);
        mc.player.getInventory().setItem(6, new ItemStack(Items.FIREWORK_ROCKET, 4));
        assertBoost(mc, Items.FIREWORK_ROCKET, 6);
        assertEquals(3, mc.player.getInventory().getItem(6).getCount());
    }

    @Test
    void jumpWindChargeOnlyOnTheGroundLookingSteeplyDown() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.jumpWindCharge = true;
        mc.player.getInventory().setSelectedSlot(1);
        mc.player.setXRot(60.0F);
        TestClient.click(mc, TestClient.USE);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        SwapRequestTest.assertLastUse(mc, Items.NETHERITE_SWORD);
        mc.player.setXRot(80.0F);
        assertBoost(mc, Items.WIND_CHARGE, 5);
        assertEquals(0.42, mc.player.getDeltaMovement().y, 1e-9);
    }

    @Test
    void shieldReturnSlotGoesBackAfterTheDelayWhenNoMaceCanSlam() {
        Minecraft mc = fresh();
        MacecoreClient.clientConfig.shieldReturnSlot = true;
        MacecoreClient.clientConfig.shieldReturnDelay = 6;
        TestClient.aimAtPlayer(mc, true);
        mc.player.getInventory().setItem(0, ItemStack.EMPTY);
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.click(mc, TestClient.ATTACK);
        TestClient.run(mc, 1);
        mc.player.getInventory().setSelectedSlot(2);
        TestClient.run(mc, 3);
        assertEquals(2, mc.player.getInventory().getSelectedSlot());
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }

    /**
     * A fresh world whose player has ticked once: MaceSpearSwapper wipes its state on the first
     * tick it sees a new player, which would drop a sequence begun by a click in that tick.
     */
    private static Minecraft fresh() {
        Minecraft mc = TestClient.fresh();
        TestClient.run(mc, 1);
        return mc;
    }

    /**
     * A use click with the sword in slot 1 selects the boost item, uses it once the player has
     * ticked, and returns to the sword on the next tick; the click itself uses nothing else.
     */
    private static void assertBoost(Minecraft mc, Item boost, int slot) {
        int uses = mc.gameMode.uses.size();
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.click(mc, TestClient.USE);
        assertEquals(slot, mc.player.getInventory().getSelectedSlot());
        assertEquals(uses + 1, mc.gameMode.uses.size());
        SwapRequestTest.assertLastUse(mc, boost);
        assertEquals(InteractionResult.SUCCESS, mc.gameMode.uses.get(uses).result());
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
    }
}
