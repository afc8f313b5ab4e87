/*
 * The swap requests of elySwap and toggleBinds as MacecoreClient's tick performs them (select the
 * named item, use it, return to the remembered slot a tick later, busy meanwhile), and the
 * toggleBinds keys, all driven by ticks and key presses through the stand-in client.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

/**
 * Each test starts from TestClient.fresh() and counts ticks precisely. Each swap below takes three
 * ticks: one to queue it, one to select and use the item, and one to return to the remembered
 * slot.
 */
class SwapRequestTest {
    @Test
    void elySwapInsideTheParaboloidEquipsTheChestplateThenReturns() {
        Minecraft mc = TestClient.fresh();
        // Premium is set because elySwap is one of the session-only keys.
        TestClient.setPremium(true);
        glide(mc);
        mc.player.getInventory().setItem(6, new ItemStack(Items.NETHERITE_CHESTPLATE));
        mc.player.getInventory().setSelectedSlot(1);
        mc.player.setPos(0.0, 68.0, 2.0);
        mc.player.setDeltaMovement(0.0, -0.9, 0.0);
        MacecoreClient.targetMob = mc.crosshairPickEntity;
        // The first tick only queues the swap: the pipeline is busy, the slot is unchanged and the
        // sound is played.
        TestClient.run(mc, 1);
        assertTrue(MacecoreClient.isSwapPipelineBusy());
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertEquals("minecraft:block.respawn_anchor.deplete",
                mc.getSoundManager().played.get(0).getIdentifier().toString());
        // The second tick selects slot 6 and uses the chestplate, which equips it in place of the
        // elytra.
        TestClient.run(mc, 1);
        assertEquals(6, mc.player.getInventory().getSelectedSlot());
        assertLastUse(mc, Items.NETHERITE_CHESTPLATE);
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.CHEST).is(Items.NETHERITE_CHESTPLATE));
        assertTrue(MacecoreClient.isSwapPipelineBusy());
        // The third tick returns to the remembered slot 1 and clears the busy flag.
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertFalse(MacecoreClient.isSwapPipelineBusy());
    }

    @Test
    void elytraBounceThrowsAWindChargeThenReturns() {
        Minecraft mc = TestClient.fresh();
        InputConstants.Key jump = KeyMappingHelper.getBoundKeyOf(mc.options.keyJump);
        MacecoreClient.clientConfig.Extras.elytraBounce = true;
        glide(mc);
        // A pitch of 60 means looking steeply down, the view in which this bounce is expected.
        mc.player.setXRot(60.0F);
        mc.player.getInventory().setSelectedSlot(1);
        // Jump is held for exactly one tick, then released before the swap proceeds.
        KeyMapping.set(jump, true);
        TestClient.run(mc, 1);
        KeyMapping.set(jump, false);
        mc.player.setOnGround(false);
        assertTrue(MacecoreClient.isSwapPipelineBusy());
        TestClient.run(mc, 1);
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        assertLastUse(mc, Items.WIND_CHARGE);
        // The stack in slot 5 holds 15 after the throw.
        assertEquals(15, mc.player.getInventory().getItem(5).getCount());
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertFalse(MacecoreClient.isSwapPipelineBusy());
        // The bounce taps jump for 16 ticks and ends with the key let go.
        TestClient.run(mc, 16);
        assertFalse(mc.options.keyJump.isDown());
        // The bounce's jump taps do not trigger another throw: only the one use was recorded in
        // total.
        assertEquals(1, mc.gameMode.uses.size());
    }

    @Test
    void jumptraKeyWhileFallingEquipsTheElytraThenReturns() {
        Minecraft mc = TestClient.fresh();
        mc.player.getInventory().setSelectedSlot(1);
        mc.player.setOnGround(false);
        mc.player.setDeltaMovement(0.0, -0.5, 0.0);
        // click registers one press of the key, read on the next tick.
        KeyMapping.click(KeyMappingHelper.getBoundKeyOf(KeyBindings.getJumpTradeKey()));
        TestClient.run(mc, 1);
        // Falling slower than 0.7 the key does nothing.
        assertFalse(MacecoreClient.isSwapPipelineBusy());
        mc.player.setDeltaMovement(0.0, -0.9, 0.0);
        KeyMapping.click(KeyMappingHelper.getBoundKeyOf(KeyBindings.getJumpTradeKey()));
        TestClient.run(mc, 1);
        assertTrue(MacecoreClient.isSwapPipelineBusy());
        TestClient.run(mc, 1);
        // The elytra is taken from slot 3 and equipped, and slot 1 is restored a tick later.
        assertEquals(3, mc.player.getInventory().getSelectedSlot());
        assertLastUse(mc, Items.ELYTRA);
        assertTrue(mc.player.getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA));
        TestClient.run(mc, 1);
        assertEquals(1, mc.player.getInventory().getSelectedSlot());
        assertFalse(MacecoreClient.isSwapPipelineBusy());
    }

    @Test
    void resetTargetToggleSwordAndDropStackKeys() {
        Minecraft mc = TestClient.fresh();
        // These two actions have no key by default, so the test binds them. resetMapping rebuilds
        // the key lookup so KeyMapping.click reaches the new bindings.
        InputConstants.Key reset = InputConstants.Type.KEYBOARD.getOrCreate(82);
        InputConstants.Key toggle = InputConstants.Type.KEYBOARD.getOrCreate(71);
        KeyBindings.getResetTargetKey().setKey(reset);
        KeyBindings.getToggleSwordKey().setKey(toggle);
        KeyMapping.resetMapping();
        try {
            // With chatLogs on, each action posts a chat message, which is counted below.
            MacecoreClient.clientConfig.chatLogs = true;
            MacecoreClient.targetEntity = mc.player;
            MacecoreClient.targetMob = mc.crosshairPickEntity;
            KeyMapping.click(reset);
            TestClient.run(mc, 1);
            assertNull(MacecoreClient.targetEntity);
            assertNull(MacecoreClient.targetMob);
            assertEquals("Target reset.", mc.gui.getChat().messages.get(0).getString());

            KeyMapping.click(toggle);
            TestClient.run(mc, 1);
            // The toggle switches sword and axe swapping together: one press turns both off, the
            // next turns both on.
            assertFalse(MacecoreClient.clientConfig.swordSwapping);
            assertFalse(MacecoreClient.clientConfig.axeSwapping);
            KeyMapping.click(toggle);
            TestClient.run(mc, 1);
            assertTrue(MacecoreClient.clientConfig.swordSwapping && MacecoreClient.clientConfig.axeSwapping);
            // Three messages and three sounds: one for the reset and one for each toggle.
            assertEquals(3, mc.gui.getChat().messages.size());
            assertEquals(3, mc.getSoundManager().played.size());

            mc.player.getInventory().setSelectedSlot(4);
            KeyMapping.click(KeyMappingHelper.getBoundKeyOf(KeyBindings.getDropStackKey()));
            TestClient.run(mc, 1);
            assertEquals(1, mc.gameMode.drops.size());
            // The whole 16-item stack in slot 4 is dropped at once, leaving the slot empty.
            assertEquals(16, mc.gameMode.drops.get(0).getCount());
            assertTrue(mc.player.getInventory().getItem(4).isEmpty());
        } finally {
            // Unbinds both keys again and rebuilds the lookup, so the bindings do not leak into
            // other tests.
            KeyBindings.getResetTargetKey().setKey(InputConstants.UNKNOWN);
            KeyBindings.getToggleSwordKey().setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }
    }

    /** Fall flying with an elytra worn (the stand-in stops fall flying without one). */
    static void glide(Minecraft mc) {
        mc.player.getInventory().setItem(38, new ItemStack(Items.ELYTRA));
        mc.player.startFallFlying();
    }

    static void assertLastUse(Minecraft mc, Item item) {
        // Checks only the most recent use, so earlier uses in the same test do not matter.
        assertTrue(mc.gameMode.uses.get(mc.gameMode.uses.size() - 1).stack().is(item));
    }
}
