/*
 * Aim assist, auto target and auto trigger (issue 4) in the stand-in client with magnumAim applied
 * to Entity: the local player's getYRot bends toward a stored target and aimAssistHelper commits
 * it at the tick's end, AimAssist picks targets by mode, and AutoTriggerState follows the
 * auto-trigger key (keyboard 21 by default) and the automatic falling trigger.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownEnderpearl;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import ralvavo.shared.AimCoordinator;

/**
 * Each test builds its own client with TestClient.fresh() but shares the static MacecoreClient
 * fields, the live config, AimCoordinator and the key bindings, which is why the clean-up below
 * resets the trigger key and the coordinator after every test.
 */
class AimAssistTest {
    /**
     * Tests hold, release and click this key through KeyMapping, and the clean-up binds the
     * right-click key back to it after one test rebinds it.
     */
    private static final InputConstants.Key TRIGGER = InputConstants.Type.KEYBOARD.getOrCreate(21);

    @AfterEach
    void restoreTriggerKeyAndCoordinator() {
        // changingActivationModeOrKeyOnTheScreenDropsTheToggle binds key 22 from the screen;
        // setting the key back and calling resetMapping rebuilds the key lookup so presses of 21
        // reach the binding again.
        KeyBindings.getRightClickKey().setKey(TRIGGER);
        KeyMapping.resetMapping();
        // Some tests set the key down and never let go, so it is released here; otherwise the next
        // test would start with the trigger held.
        KeyMapping.set(TRIGGER, false);
        // A claim for another tick frees tick 0, which every fresh player starts at.
        AimCoordinator.claim("macecore", 100, -1);
    }

    /**
     * Returns the config MacecoreClient reads, so a field set through it takes effect at the next
     * assist call or tick.
     */
    private static macecoreConfig cfg() {
        return MacecoreClient.clientConfig;
    }

    /**
     * The player at (0, 67, 0) falling fast with the crosshair on nothing, aim assist on at 5
     * degrees a call, the target stored at (x, 67, z).
     */
    private static <T extends Entity> T aimScene(Minecraft mc, T target, double x, double z) {
        mc.player.setPos(0.0, 67.0, 0.0);
        // A downward speed of 0.9 passes the fall check that a speed of 0.3 fails in
        // assistHonoursFallRangeLenienceCrouchFiltersAndTheCoordinator.
        mc.player.setDeltaMovement(0.0, -0.9, 0.0);
        mc.player.setOnGround(false);
        // fresh() leaves an entity under the crosshair (the auto-target test reads it as a
        // zombie), so it is cleared to leave the stored target alone.
        mc.crosshairPickEntity = null;
        target.setPos(x, 67.0, z);
        mc.level.addFreshEntity(target);
        // A player goes into targetEntity and any other entity into targetMob, the two slots the
        // assist turns toward.
        if (target instanceof Player player) MacecoreClient.targetEntity = player;
        else MacecoreClient.targetMob = target;
        cfg().aimAssist = true;
        // With this speed and the target 45 degrees off, each getYRot call turns 5 degrees, as the
        // first test shows with -5 and then -10.
        MacecoreClient.aimAssistSpeed = 100.0;
        return target;
    }

    /** One getYRot call on a fresh scene with the target 45 degrees to the side, after arrange. */
    private static float firstYaw(boolean playerTarget, Consumer<Minecraft> arrange) {
        Minecraft mc = TestClient.fresh();
        // Both kinds of target stand at (3, 67, 3), so the yaw toward them is -45 and a first
        // step, when the assist acts, gives -5.
        aimScene(mc, playerTarget ? new RemotePlayer(mc.level, "Alex") : new Zombie(mc.level), 3.0, 3.0);
        arrange.accept(mc);
        // arrange runs after the scene is set, so it can override any of its settings; a result of
        // 0 means this single read did not turn the player.
        return mc.player.getYRot();
    }

    private static void press(Screen screen, String label) {
        for (Object child : screen.children()) {
            // Labels are matched by prefix after dropping the bold code and lower-casing, so
            // "key:" finds the button whatever key it shows.
            if (child instanceof AbstractWidget w && w.getMessage().getString().replace("§l", "").toLowerCase().startsWith(label)) {
                // Clicks one pixel inside the widget's top-left corner with button 0; only the
                // first matching widget is pressed.
                screen.mouseClicked(new MouseButtonEvent(w.getX() + 1, w.getY() + 1, new MouseButtonInfo(0, 0)), false);
                return;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    void fallingAssistStepsYawTowardTargetAndTickEndCommitsIt() {
        Minecraft mc = TestClient.fresh();
        Zombie zombie = aimScene(mc, new Zombie(mc.level), 3.0, 3.0);
        // The zombie's own yaw is set so the last assert can show that the assist turns only the
        // player.
        zombie.setYRot(30.0F);
        // Each read of the yaw itself advances the assist by one step.
        assertEquals(-5.0F, mc.player.getYRot(), 1e-4F);
        assertEquals(-10.0F, mc.player.getYRot(), 1e-4F);
        assertEquals(0.0F, mc.player.getXRot());
        assertEquals(30.0F, zombie.getYRot());
        // One tick makes aimAssistHelper commit the stepped yaw; the assist is then turned off so
        // the read below does not step again.
        TestClient.run(mc, 1);
        cfg().aimAssist = false;
        // Callers during the tick (a look ray) may have read it a step further before the commit.
        float committed = mc.player.getYRot();
        assertTrue(committed <= -10.0F && committed >= -45.0F, "committed " + committed);
    }

    @Test
    void assistTurnedBackOnStepsFromWhereThePlayerNowFaces() {
        Minecraft mc = TestClient.fresh();
        aimScene(mc, new Zombie(mc.level), 3.0, 3.0);
        TestClient.run(mc, 1);
        assertTrue(mc.player.getYRot() < -10.0F);
        cfg().aimAssist = false;
        // With the assist off, setYRot and getYRot act as plain access to the yaw.
        mc.player.setYRot(-40.0F);
        assertEquals(-40.0F, mc.player.getYRot());
        // Switched back on, the next step starts from -40, not from the yaw the assist had reached
        // before.
        cfg().aimAssist = true;
        // 5 degrees off the target at -45: a step of 5 x 5/30 x 0.15.
        assertEquals(-40.125F, mc.player.getYRot(), 1e-4F);
    }

    @Test
    void assistHonoursFallRangeLenienceCrouchFiltersAndTheCoordinator() {
        // At 0.3 a tick the player falls too slowly for the default fall-only assist, so the yaw
        // stays 0.
        assertEquals(0.0F, firstYaw(false, mc -> mc.player.setDeltaMovement(0.0, -0.3, 0.0)));
        assertEquals(-5.0F, firstYaw(false, mc -> {
            mc.player.setDeltaMovement(0.0, -0.3, 0.0);
            cfg().Extras.aimAssistFallOnly = false;
        }), 1e-4F);
        // Crouching stops the assist.
        assertEquals(0.0F, firstYaw(false, mc -> mc.player.setShiftKeyDown(true)));
        // The zombie stands sqrt(18) = 4.24 blocks away.
        assertEquals(0.0F, firstYaw(false, mc -> cfg().aimAssistRangeInBlocks = 4.2));
        // Range is compared with the full distance: 4.2 refuses the zombie and 4.3 accepts it.
        assertEquals(-5.0F, firstYaw(false, mc -> cfg().aimAssistRangeInBlocks = 4.3), 1e-4F);
        // A player at eye level 45 degrees aside is exactly 45 degrees off.
        assertEquals(-5.0F, firstYaw(true, mc -> cfg().aimAssistLenience = 45.0), 1e-4F);
        // Just under 45 degrees of lenience the same player is refused.
        assertEquals(0.0F, firstYaw(true, mc -> cfg().aimAssistLenience = 44.9));
        assertEquals(0.0F, firstYaw(true, mc -> cfg().aimPlayers = false));
        assertEquals(0.0F, firstYaw(false, mc -> cfg().aimMobs = false));
        assertTrue(firstYaw(false, mc -> {
            cfg().Extras.horizontalAssist = false;
            // With horizontalAssist off, the pitch read inside arrange has already turned upward
            // (negative) while the yaw still turns.
            assertTrue(mc.player.getXRot() < 0.0F);
        }) < 0.0F);

        Minecraft client = TestClient.fresh();
        aimScene(client, new Zombie(client.level), 3.0, 3.0);
        // playerTargetOnly makes the tick drop the stored zombie from targetMob, so no turn
        // follows.
        cfg().playerTargetOnly = true;
        TestClient.run(client, 1);
        assertEquals(null, MacecoreClient.targetMob);
        assertEquals(0.0F, client.player.getYRot());
        // Last, as the refused claim holds tick 0 until the next test's clean-up.
        assertEquals(0.0F, firstYaw(false, mc -> AimCoordinator.claim("pearls", 200, mc.player.tickCount)));
    }

    @Test
    void autoTargetPicksNearestMobOrPlayerOrACloserDescendingForeignPearl() {
        Minecraft mc = TestClient.fresh();
        cfg().Extras.mobAutoTarget = true;
        // The zombie fresh() leaves under the crosshair is the one expected as the mob auto
        // target.
        Entity zombie = mc.crosshairPickEntity;
        RemotePlayer alex = new RemotePlayer(mc.level, "Alex");
        alex.setPos(0.0, 64.0, 6.0);
        mc.level.addFreshEntity(alex);
        TestClient.run(mc, 1);
        // The crosshair zombie wins over Alex, who stands 6 blocks away.
        assertSame(zombie, MacecoreClient.targetMob);
        cfg().playerTargetOnly = true;
        TestClient.run(mc, 1);
        // With playerTargetOnly, Alex goes into targetMob instead.
        assertSame(alex, MacecoreClient.targetMob);

        cfg().playerTargetOnly = false;
        cfg().Extras.autoTargetMode = macecoreConfig.AutoTargetMode.PLAYER;
        // Pearls of the player's own and of no owner never count; the foreign one starts 6 blocks
        // off, as far as Alex.
        ThrownEnderpearl own = pearl(mc, mc.player, 3.0, -0.2);
        ThrownEnderpearl unowned = pearl(mc, null, 3.0, -0.2);
        ThrownEnderpearl foreign = pearl(mc, alex, 6.0, -0.2);
        TestClient.run(mc, 1);
        // Not closer than Alex, the foreign pearl is not picked.
        assertSame(alex, MacecoreClient.targetMob);
        assertFalse(MacecoreClient.isAutoTargetPearl(own) || MacecoreClient.isAutoTargetPearl(unowned));
        foreign.setPos(0.0, 64.0, 4.0);
        // Moved to 4 blocks away but rising, the pearl is still passed over.
        foreign.setDeltaMovement(0.0, 0.2, 0.0);
        TestClient.run(mc, 1);
        assertSame(alex, MacecoreClient.targetMob);
        foreign.setDeltaMovement(0.0, -0.2, 0.0);
        // Falling at 4 blocks away, closer than Alex, it becomes the target.
        TestClient.run(mc, 1);
        assertSame(foreign, MacecoreClient.targetMob);
        assertTrue(MacecoreClient.isAutoTargetPearl(foreign));
        cfg().Extras.autoTargetMode = macecoreConfig.AutoTargetMode.MOB;
        // isAutoTargetPearl reads the mode on each call, so in MOB mode the same pearl no longer
        // qualifies.
        assertFalse(MacecoreClient.isAutoTargetPearl(foreign));
    }

    /**
     * Places a pearl at (0, 64, z) moving only vertically by vy; owner may be null.
     */
    private static ThrownEnderpearl pearl(Minecraft mc, Entity owner, double z, double vy) {
        ThrownEnderpearl pearl = new ThrownEnderpearl(mc.level, owner);
        pearl.setPos(0.0, 64.0, z);
        pearl.setDeltaMovement(0.0, vy, 0.0);
        mc.level.addFreshEntity(pearl);
        return pearl;
    }

    @Test
    void triggerFollowsHeldKeyInHoldModePressesInToggleModeAndNeedsSmartR() {
        Minecraft mc = TestClient.fresh();
        mc.crosshairPickEntity = null;
        cfg().smartR = true;
        // In hold mode the trigger is ready only in ticks while the key is down.
        KeyMapping.set(TRIGGER, true);
        TestClient.run(mc, 1);
        assertTrue(AutoTriggerState.isTriggerReady());
        KeyMapping.set(TRIGGER, false);
        TestClient.run(mc, 1);
        assertFalse(AutoTriggerState.isTriggerReady());

        cfg().autoTriggerToggle = true;
        // In toggle mode a click turns it on and it stays on over three ticks; a second click
        // turns it off.
        KeyMapping.click(TRIGGER);
        TestClient.run(mc, 3);
        assertTrue(AutoTriggerState.isTriggerReady());
        KeyMapping.click(TRIGGER);
        TestClient.run(mc, 1);
        assertFalse(AutoTriggerState.isTriggerReady());

        KeyMapping.click(TRIGGER);
        TestClient.run(mc, 1);
        // Turning smartR off makes the state read not ready at once, before any further tick.
        cfg().smartR = false;
        assertFalse(AutoTriggerState.isTriggerReady());
        cfg().autoTriggerToggle = false;
        KeyMapping.set(TRIGGER, true);
        TestClient.run(mc, 1);
        // With smartR off, even a held key in hold mode does not ready the trigger.
        assertFalse(AutoTriggerState.isTriggerReady());
    }

    @Test
    void fallingTriggerReadiesOnlyWhileFallingAboveTheTarget() {
        Minecraft mc = TestClient.fresh();
        // The crosshair zombie becomes the target and the crosshair is cleared, so only the
        // falling trigger can ready it.
        MacecoreClient.targetMob = mc.crosshairPickEntity;
        mc.crosshairPickEntity = null;
        cfg().smartR = true;
        TestClient.fallAboveZombie(mc);
        TestClient.run(mc, 1);
        // Falling above the target readies nothing while fallingTrigger is off.
        assertFalse(AutoTriggerState.isTriggerReady());
        cfg().fallingTrigger = true;
        TestClient.run(mc, 1);
        assertTrue(AutoTriggerState.isTriggerReady());
        // At y 63 the player no longer counts as above the target and readiness drops.
        mc.player.setPos(0.0, 63.0, 1.0);
        TestClient.run(mc, 1);
        assertFalse(AutoTriggerState.isTriggerReady());
    }

    @Test
    void changingActivationModeOrKeyOnTheScreenDropsTheToggle() {
        Minecraft mc = TestClient.fresh();
        cfg().smartR = true;
        cfg().autoTriggerToggle = true;
        MacecoreScreen screen = new MacecoreScreen(null);
        mc.setScreenAndShow(screen);
        // After this press the activation and key buttons are among the same screen's children, so
        // the later presses find them there.
        press(screen, "auto trigger...");
        KeyMapping.click(TRIGGER);
        TestClient.run(mc, 1);
        assertTrue(AutoTriggerState.isTriggerReady());
        // Switching the mode to hold and back to toggle clears the toggle even though the mode
        // ends where it began.
        press(screen, "activation: toggle");
        press(screen, "activation: hold");
        TestClient.run(mc, 1);
        assertFalse(AutoTriggerState.isTriggerReady());

        KeyMapping.click(TRIGGER);
        TestClient.run(mc, 1);
        assertTrue(AutoTriggerState.isTriggerReady());
        // The key button takes the next key press, which binds key 22 and clears the toggle.
        press(screen, "key:");
        screen.keyPressed(new KeyEvent(22, 0, 0));
        TestClient.run(mc, 1);
        assertFalse(AutoTriggerState.isTriggerReady());
        // The newly bound key 22 now toggles the trigger.
        KeyMapping.click(InputConstants.Type.KEYBOARD.getOrCreate(22));
        TestClient.run(mc, 1);
        assertTrue(AutoTriggerState.isTriggerReady());
        mc.setScreenAndShow(null);
    }

    @Test
    void withIntegrationAssistWaitsForTheTrigger() {
        Minecraft mc = TestClient.fresh();
        aimScene(mc, new Zombie(mc.level), 3.0, 3.0);
        cfg().smartR = true;
        TestClient.run(mc, 1);
        // With smartR on, the assist stays idle for a whole tick until the trigger is ready.
        assertEquals(0.0F, mc.player.getYRot());
        KeyMapping.set(TRIGGER, true);
        TestClient.run(mc, 1);
        assertTrue(mc.player.getYRot() < 0.0F);
    }

    @Test
    void heldTriggerFallingOverZombieSwapsSwordToMaceAndHitsWithoutAClick() {
        Minecraft mc = TestClient.fresh();
        cfg().smartR = true;
        // Slot 1 holds the sword; the mace is expected to come from slot 0.
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.fallAboveZombie(mc);
        KeyMapping.set(TRIGGER, true);
        TestClient.run(mc, 1);
        // One tick with the key held yields exactly one attack, made with the mace while slot 0 is
        // selected.
        assertEquals(1, mc.gameMode.attacks.size());
        assertTrue(mc.gameMode.attacks.get(0).weapon().is(Items.MACE));
        assertEquals(0, mc.gameMode.attacks.get(0).slot());
    }

    @Test
    void easingAppliesOnlyWhenPremiumEntitled() {
        // The same scene runs twice: unpaid keeps the plain step, paid applies easeIn.
        for (boolean paid : new boolean[] {false, true}) {
            Minecraft mc = TestClient.fresh();
            // 18.43 degrees aside: t = 0.61 eases to 0.38 with easeIn.
            aimScene(mc, new RemotePlayer(mc.level, "Alex"), 1.0, 3.0);
            cfg().Extras.easingType = macecoreConfig.MySection.EasingType.easeIn;
            TestClient.setPremium(paid);
            // Only the first read's step is compared, and the eased step is the smaller of the
            // two.
            assertEquals(paid ? -1.0442F : -1.6992F, mc.player.getYRot(), 1e-3F);
        }
    }
}
