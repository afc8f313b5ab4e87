/*
 * Pearl catching and pearl tightening through the stand-in client: an upward pearl throw or the
 * catch key starts a catch (eased pitch, charge slot, fire, restore), a block on the path aborts
 * it; the tightening modes throw a hotbar pearl at an airborne target ahead, on their own or on the
 * use click, with range messages and sounds, and aim assist follows that target. Then the rules
 * the tightening rests on: the target window, the recent-hit pause and the two-tick confirmation.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/**
 * Covers pearl catching, where a thrown pearl is followed by a wind charge use, and pearl
 * tightening, where a hotbar pearl is thrown at an airborne target. Catch tests start from
 * throwUpward or holdCatchKey and step the client with TestClient.run, reading the selected slot,
 * pitch, gameMode.uses and played sounds after each tick; the mace sits in slot 0, pearls in slot
 * 4 and charges in slot 5. throwUpward and airborneWithTarget start a fresh client, so config
 * fields are set after they return and the client is fetched again with Minecraft.getInstance().
 * The last test drives PearlThrowController.evaluate directly with tick numbers.
 */
class PearlCatcherTest {
    private static final macecoreConfig.PearlTighteningMode STRICT = macecoreConfig.PearlTighteningMode.STRICT_AUTO;

    @Test
    void upwardPearlInSafeModeEasesPitchToTheSolvedAngleThenFiresWithTheChargeSlot() throws InterruptedException {
        Minecraft mc = throwUpward(macecoreConfig.pearlTypes.safe);
        // The catch standing still: the pearl leaves 0.1 below the eye at 1.5 blocks a tick, the
        // charge follows 3 ticks later.
        Vec3 eye = mc.player.getEyePosition();
        // The solver gets the pearl's start 0.1 below the eye, a velocity of 1.5·sin 60° ≈ 1.30 up
        // and 1.5·cos 60° = 0.75 along z, the standing eye as target, a 3-tick delay, and a path
        // check that passes every step.
        float solved = TrajectorySolver.solveLaunch(new TrajectorySolver.Vec3d(eye.x, eye.y - 0.1, eye.z),
                new TrajectorySolver.Vec3d(0.0, 1.5 * Math.sin(Math.PI / 3), 0.75), new TrajectorySolver.Vec3d(eye.x, eye.y, eye.z),
                new TrajectorySolver.Vec3d(0, 0, 0), 0, 3, 0f, true, false, (from, to) -> true).pitch();
        float eased = mc.player.getXRot();
        // Just after the throw the pitch has left -60 but not passed the solved angle: it eases
        // rather than jumps.
        assertTrue(eased > -60f && eased <= solved, eased + " vs " + solved);
        // One pearl left slot 4, leaving 15.
        assertEquals(15, mc.player.getInventory().getItem(4).getCount());
        // The easing completes over 200 ms of wall time and one rendered frame, with no tick in
        // between.
        Thread.sleep(200);
        mc.renderFrame(true);
        assertEquals(solved, mc.player.getXRot(), 1e-3f);

        // The charge slot on the next tick, the fire (sounds) on the one after.
        TestClient.run(mc, 1);
        // Tick 1 after the throw selects the charge slot without firing; tick 2 fires with three
        // sounds; tick 3 makes the second use, a wind charge.
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        assertFalse(played(mc, SoundEvents.BEACON_DEACTIVATE));
        TestClient.run(mc, 1);
        assertTrue(played(mc, SoundEvents.TRIAL_SPAWNER_DETECT_PLAYER) && played(mc, SoundEvents.BEACON_DEACTIVATE)
                && played(mc, SoundEvents.RESPAWN_ANCHOR_CHARGE));
        assertEquals(1, mc.gameMode.uses.size(), "safe mode defers the charge to the next tick");
        TestClient.run(mc, 1);
        assertEquals(2, mc.gameMode.uses.size());
        assertTrue(mc.gameMode.uses.get(1).stack().is(Items.WIND_CHARGE));
    }

    @Test
    void upwardPearlInUltraModeUsesTheChargeOnTheFireTickThenRestoresAngleAndSlot() {
        Minecraft mc = throwUpward(macecoreConfig.pearlTypes.ultra);
        // Set after throwUpward, since it starts a fresh client.
        MacecoreClient.clientConfig.pearlRestoreAngle = true;
        MacecoreClient.clientConfig.pearlReturnPrevious = true;
        TestClient.run(mc, 1);
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        assertEquals(1, mc.gameMode.uses.size());
        TestClient.run(mc, 1);
        // Ultra mode makes the charge use on the fire tick itself, in the main hand, one tick
        // sooner than safe mode.
        assertEquals(2, mc.gameMode.uses.size());
        assertTrue(mc.gameMode.uses.get(1).stack().is(Items.WIND_CHARGE));
        assertEquals(InteractionHand.MAIN_HAND, mc.gameMode.uses.get(1).hand());
        // At the fire tick the pitch is still within a degree of -60; the tick after, both restore
        // settings show: pitch 40 and slot 0.
        assertEquals(-60f, mc.player.getXRot(), 1f);
        TestClient.run(mc, 1);
        assertEquals(40f, mc.player.getXRot());
        assertEquals(0, mc.player.getInventory().getSelectedSlot(), "back on the mace held before the pearl");
    }

    @Test
    void levelPearlStartsNoCatchButTheCatchKeyArmsOneAndThrowsTheHotbarPearl() {
        Minecraft mc = TestClient.fresh();
        mc.player.getInventory().setSelectedSlot(4);
        // At -20 degrees the pearl starts no catch: four ticks on, slot 4 is still held and no
        // fire sound played.
        mc.player.setXRot(-20f);
        TestClient.click(mc, TestClient.USE);
        TestClient.run(mc, 4);
        assertEquals(4, mc.player.getInventory().getSelectedSlot());
        assertFalse(played(mc, SoundEvents.BEACON_DEACTIVATE));

        TestClient.fresh();
        // Catching is off in config, yet holding the catch key still runs a catch from the hotbar
        // pearl.
        MacecoreClient.clientConfig.pearlCatching = macecoreConfig.pearlTypes.off;
        holdCatchKey(() -> {
            // Held-key timeline: tick 1 nothing, tick 2 the pearl leaves slot 4, ticks 3 and 4
            // bring the charge slot and the fire sound.
            TestClient.run(mc, 1);
            assertEquals(4, mc.player.getInventory().getSelectedSlot());
            assertTrue(mc.gameMode.uses.isEmpty());
            TestClient.run(mc, 1);
            assertEquals(15, mc.player.getInventory().getItem(4).getCount());
            TestClient.run(mc, 2);
            assertEquals(5, mc.player.getInventory().getSelectedSlot());
            assertTrue(played(mc, SoundEvents.BEACON_DEACTIVATE));
            assertFalse(KeyBindings.getPearlCatchKey().isDown(), "firing lets go of the catch key");
        });
    }

    @Test
    void ultraCatchFromTheChargeSlotRestoresTheAngleOnce() {
        Minecraft mc = TestClient.fresh();
        MacecoreClient.clientConfig.pearlCatching = macecoreConfig.pearlTypes.ultra;
        MacecoreClient.clientConfig.pearlRestoreAngle = true;
        MacecoreClient.clientConfig.pearlReturnPrevious = true;
        mc.player.getInventory().setSelectedSlot(5);
        mc.player.setXRot(-60f);
        // Starting on the charge slot at -60, five held ticks give two uses, the pitch restored to
        // 40 and slot 5 kept, the slot held before.
        holdCatchKey(() -> TestClient.run(mc, 5));
        assertEquals(2, mc.gameMode.uses.size());
        assertEquals(40f, mc.player.getXRot());
        assertEquals(5, mc.player.getInventory().getSelectedSlot());
        mc.player.setXRot(10f);
        TestClient.run(mc, 2);
        assertEquals(10f, mc.player.getXRot(), "the pitch is left to the player after the restore");
    }

    @Test
    void blockOnThePearlsPathAbortsTheCatch() {
        Minecraft mc = throwUpward(macecoreConfig.pearlTypes.safe);
        assertTrue(PearlCatcher.isCatchAimActive(mc));
        // A 16 by 16 slab between heights 67.5 and 68.5 lies across the upward path; within four
        // ticks the catch stops aiming, slot 4 stays and nothing fires.
        mc.level.blocks.add(new AABB(-8, 67.5, -8, 8, 68.5, 8));
        TestClient.run(mc, 4);
        assertFalse(PearlCatcher.isCatchAimActive(mc));
        assertEquals(4, mc.player.getInventory().getSelectedSlot());
        assertFalse(played(mc, SoundEvents.BEACON_DEACTIVATE));
    }

    @Test
    void automaticModesThrowTheHotbarPearlAfterTwoConfirmingTicks() {
        for (macecoreConfig.PearlTighteningMode mode : List.of(STRICT, macecoreConfig.PearlTighteningMode.AUTO_PREDICT)) {
            // Run for both automatic modes, each on a fresh client, with a resting zombie 6 blocks
            // along z.
            airborneWithTarget(mode, 0.0, 64.5, 6.0);
            Minecraft mc = Minecraft.getInstance();
            // Tick 1 only confirms, tick 2 switches to the pearl slot, tick 3 throws with the
            // ender chest sound.
            TestClient.run(mc, 1);
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), mode.label);
            TestClient.run(mc, 1);
            assertEquals(4, mc.player.getInventory().getSelectedSlot(), mode.label);
            assertTrue(mc.gameMode.uses.isEmpty(), mode.label);
            TestClient.run(mc, 1);
            assertEquals(1, mc.gameMode.uses.size(), mode.label);
            assertTrue(mc.gameMode.uses.get(0).stack().is(Items.ENDER_PEARL), mode.label);
            assertEquals(15, mc.player.getInventory().getItem(4).getCount(), mode.label);
            assertTrue(played(mc, SoundEvents.ENDER_CHEST_OPEN), mode.label);
            assertFalse(played(mc, SoundEvents.BEACON_DEACTIVATE), "a tightening throw starts no catch");
        }
    }

    @Test
    void useClickInRightClickModeThrowsTheHotbarPearlInsteadOfUsingTheHeldItem() {
        airborneWithTarget(macecoreConfig.PearlTighteningMode.RCLICK_PLUS_PLUS, 0.0, 64.5, 6.0);
        Minecraft mc = Minecraft.getInstance();
        // In right-click mode a target in range throws nothing by itself; the use click then
        // throws from slot 4 instead of using the mace.
        TestClient.run(mc, 3);
        assertTrue(mc.gameMode.uses.isEmpty());
        TestClient.click(mc, TestClient.USE);
        assertEquals(1, mc.gameMode.uses.size());
        assertTrue(mc.gameMode.uses.get(0).stack().is(Items.ENDER_PEARL));
        assertEquals(4, mc.player.getInventory().getSelectedSlot());
        assertTrue(played(mc, SoundEvents.ENDER_CHEST_OPEN));
    }

    @Test
    void enteringAndLeavingRangeIsAnnouncedOnceWithItsSound() {
        Zombie target = airborneWithTarget(macecoreConfig.PearlTighteningMode.RCLICK_PLUS_PLUS, 0.0, 64.5, 6.0);
        Minecraft mc = Minecraft.getInstance();
        // Set after the helper's fresh client. Entering range gives one message and one
        // sniffer-death sound; losing the target gives one leaving message and one sniffer-hurt
        // sound, with nothing repeated.
        MacecoreClient.clientConfig.chatLogs = true;
        TestClient.run(mc, 3);
        assertEquals(List.of("You are in range of a pearl tightener. Right click to throw a pearl (PEARL TIGHTENING)"), chat(mc));
        assertEquals(List.of(SoundEvents.SNIFFER_DEATH.location()), mc.getSoundManager().played.stream().map(SoundInstance::getIdentifier).toList());
        target.discard();
        TestClient.run(mc, 3);
        assertEquals("You are no longer in range of a pearl tightener (PEARL TIGHTENING)", chat(mc).get(1));
        assertEquals(2, chat(mc).size());
        assertEquals(SoundEvents.SNIFFER_HURT.location(), mc.getSoundManager().played.get(1).getIdentifier());
        assertEquals(2, mc.getSoundManager().played.size());
    }

    @Test
    void aimAssistTurnsTowardTheTighteningTarget() {
        // The target sits 1 block across and 6 ahead, atan(1/6) ≈ 9.5 degrees off; in Minecraft's
        // yaw convention turning toward positive x lowers yaw, so the assert wants a yaw between
        // -10 and -0.5.
        airborneWithTarget(macecoreConfig.PearlTighteningMode.RCLICK_PLUS_PLUS, 1.0, 64.5, 6.0);
        Minecraft mc = Minecraft.getInstance();
        MacecoreClient.clientConfig.aimAssist = true;
        // Nine degrees off, beyond this lenience: only a tightening target is still followed.
        MacecoreClient.clientConfig.aimAssistLenience = 1.0;
        mc.player.setDeltaMovement(0.0, -0.5, 0.0);
        TestClient.run(mc, 3);
        float yaw = mc.player.getYRot();
        assertTrue(yaw < -0.5f && yaw > -10f, "yaw " + yaw);
    }

    @Test
    void automaticThrowsSkipTargetsOutsideTheWindow() {
        // 3 blocks or nearer, beyond 10, below the player, standing on the ground.
        double[][] outside = {{0.0, 64.5, 3.2}, {0.0, 64.5, 10.6}, {0.0, 63.9, 6.0}, {0.0, 64.5, 6.0}};
        for (int i = 0; i < outside.length; i++) {
            // Only the fourth zombie, at an otherwise valid spot, is marked on the ground.
            airborneWithTarget(STRICT, outside[i][0], outside[i][1], outside[i][2]).setOnGround(i == 3);
            Minecraft mc = Minecraft.getInstance();
            TestClient.run(mc, 4);
            assertTrue(mc.gameMode.uses.isEmpty(), "case " + i);
            assertEquals(0, mc.player.getInventory().getSelectedSlot(), "case " + i);
        }
        // A valid target again, but the player stands on the ground: no throw either.
        airborneWithTarget(STRICT, 0.0, 64.5, 6.0);
        Minecraft mc = Minecraft.getInstance();
        mc.player.setOnGround(true);
        TestClient.run(mc, 4);
        assertTrue(mc.gameMode.uses.isEmpty(), "player on the ground");
    }

    @Test
    void hitOnTheTargetPausesAutomaticThrowsFor13OfItsTicks() {
        Zombie target = airborneWithTarget(STRICT, 0.0, 64.5, 6.0);
        Minecraft mc = Minecraft.getInstance();
        // Aimed through both hitResult and crosshairPickEntity so the click lands on the
        // tightening target itself.
        mc.hitResult = new EntityHitResult(target);
        mc.crosshairPickEntity = target;
        TestClient.click(mc, TestClient.ATTACK);
        assertTrue(mc.gameMode.attacks.stream().anyMatch(a -> a.target() == target));
        // For 12 ticks after the hit nothing is thrown; within 3 more, one pearl goes.
        TestClient.run(mc, 12);
        assertTrue(mc.gameMode.uses.isEmpty());
        TestClient.run(mc, 3);
        assertEquals(1, mc.gameMode.uses.size());
        assertTrue(mc.gameMode.uses.get(0).stack().is(Items.ENDER_PEARL));
    }

    @Test
    void throwControllerConfirmsOnlyTheSameTargetOnConsecutiveTicks() {
        Minecraft mc = TestClient.fresh();
        PearlThrowController controller = new PearlThrowController();
        Zombie a = new Zombie(mc.level);
        Zombie b = new Zombie(mc.level);
        RemotePlayer other = new RemotePlayer(mc.level, "Other");
        // evaluate(player, level, target, mode, tick) is true only on a run of consecutive ticks
        // for one player, target and mode: a at 5 starts, 6 confirms, and a repeated 6 still
        // holds.
        assertFalse(controller.evaluate(mc.player, mc.level, a, STRICT, 5));
        assertTrue(controller.evaluate(mc.player, mc.level, a, STRICT, 6));
        assertTrue(controller.evaluate(mc.player, mc.level, a, STRICT, 6));
        assertFalse(controller.evaluate(mc.player, mc.level, b, STRICT, 7), "new target");
        assertTrue(controller.evaluate(mc.player, mc.level, b, STRICT, 8));
        // b confirmed at 8, then tick 10 skips 9 and starts over.
        assertFalse(controller.evaluate(mc.player, mc.level, b, STRICT, 10), "skipped tick");
        assertFalse(controller.evaluate(mc.player, mc.level, b, macecoreConfig.PearlTighteningMode.AUTO_PREDICT, 11), "new mode");
        assertFalse(controller.evaluate(other, mc.level, b, macecoreConfig.PearlTighteningMode.AUTO_PREDICT, 12), "new player");
        // A null target at 13 ends the run, so b at 14 only restarts it and 15 confirms.
        assertFalse(controller.evaluate(other, mc.level, null, macecoreConfig.PearlTighteningMode.AUTO_PREDICT, 13));
        assertFalse(controller.evaluate(other, mc.level, b, macecoreConfig.PearlTighteningMode.AUTO_PREDICT, 14), "no target breaks the streak");
        assertTrue(controller.evaluate(other, mc.level, b, macecoreConfig.PearlTighteningMode.AUTO_PREDICT, 15));
    }

    /** Binds the catch key to G and holds it down while whileHeld runs. */
    private static void holdCatchKey(Runnable whileHeld) {
        // resetMapping rebuilds the key lookup so KeyMapping.set on G reaches the catch mapping;
        // the finally releases G, unbinds the key and rebuilds again so no later test starts with
        // it bound or held.
        InputConstants.Key g = InputConstants.Type.KEYBOARD.getOrCreate(GLFW.GLFW_KEY_G);
        KeyMapping catchKey = KeyBindings.getPearlCatchKey();
        catchKey.setKey(g);
        KeyMapping.resetMapping();
        try {
            KeyMapping.set(g, true);
            whileHeld.run();
        } finally {
            KeyMapping.set(g, false);
            catchKey.setKey(InputConstants.UNKNOWN);
            KeyMapping.resetMapping();
        }
    }

    /** Throws the hotbar pearl 60 degrees upward, standing, in the given catch mode (one tick). */
    private static Minecraft throwUpward(macecoreConfig.pearlTypes type) {
        Minecraft mc = TestClient.fresh();
        MacecoreClient.clientConfig.pearlCatching = type;
        mc.player.getInventory().setSelectedSlot(4);
        mc.player.setXRot(-60f);
        // The use click throws the pearl from slot 4 at -60 pitch.
        TestClient.click(mc, TestClient.USE);
        return mc;
    }

    /** The player in the air holding the mace, and an airborne zombie at rest at the given spot. */
    private static Zombie airborneWithTarget(macecoreConfig.PearlTighteningMode mode, double x, double y, double z) {
        Minecraft mc = TestClient.fresh();
        MacecoreClient.clientConfig.pearlTighteningMode = mode;
        // The player is put in the air; the zombie's previous-tick position (xo, yo, zo) equals
        // its position, so it shows no movement between ticks.
        mc.player.setOnGround(false);
        Zombie zombie = new Zombie(mc.level);
        zombie.setPos(x, y, z);
        zombie.xo = x;
        zombie.yo = y;
        zombie.zo = z;
        mc.level.addFreshEntity(zombie);
        return zombie;
    }

    private static boolean played(Minecraft mc, SoundEvent event) {
        // Matches by sound identifier, anywhere in the played list.
        return mc.getSoundManager().played.stream().anyMatch(s -> s.getIdentifier().equals(event.location()));
    }

    private static List<String> chat(Minecraft mc) {
        // Chat text without styling, in the chat's stored order.
        return mc.gui.getChat().messages.stream().map(Component::getString).toList();
    }
}
