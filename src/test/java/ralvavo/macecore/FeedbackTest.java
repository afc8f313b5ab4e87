/*
 * The feedback a swap gives (chat log with its highlighted group, sounds, particles) under their
 * switches, the once-only target announcement, the companion-mod flags and bridge, and the small
 * rules SlotClamp and ParaboloidCheck keep.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.junit.jupiter.api.Test;

import ralvavo.swordcore.SwordcoreClient;

/**
 * Drives the client through clicks and ticks and reads what it recorded: gameMode.attacks, chat
 * messages, played sounds and level particles. The swap test first shows the attack still landing
 * with sound and particles switched off while nothing is logged, played or spawned, then turns the
 * switches on and checks the message parts, the sound order and a ring of particles. The swordcore
 * test changes static SwordcoreClient flags and puts them back in a finally block. The last two
 * tests feed fixed numbers to static helpers.
 */
class FeedbackTest {
    @Test
    void swordSwapLogsSoundsAndParticlesOnlyWithTheirSwitchesOn() {
        // config is the very object MacecoreClient reads, so each flag set below takes effect on
        // the next click with no reload.
        Minecraft mc = TestClient.fresh();
        macecoreConfig config = MacecoreClient.clientConfig;
        config.soundEffects = false;
        config.particleEffects = false;
        mc.player.getInventory().setSelectedSlot(1);
        // The chat line checked later reads "player velocity below -0.4", so this fall is what
        // makes the swap a density swap.
        TestClient.fallAboveZombie(mc);
        TestClient.click(mc, TestClient.ATTACK);
        // Two ticks let the swap finish before the chat, sound and particle lists are checked.
        TestClient.run(mc, 2);
        assertEquals(1, mc.gameMode.attacks.size());
        assertTrue(mc.gui.getChat().messages.isEmpty());
        assertTrue(mc.getSoundManager().played.isEmpty());
        assertTrue(mc.level.particles.isEmpty());

        config.chatLogs = true;
        config.soundEffects = true;
        config.particleEffects = true;
        TestClient.click(mc, TestClient.ATTACK);
        assertEquals(2, mc.gameMode.attacks.size());
        List<Component> parts = mc.gui.getChat().messages.get(0).getSiblings();
        // The message keeps its text in three siblings; the section-sign codes stay inside the
        // sibling text, and the middle sibling is the named group.
        assertEquals(List.of("A sword swap was attempted §4", "(DENSITY SWAP)", ", §8player velocity below -0.4."),
                parts.stream().map(Component::getString).toList());
        // The highlight lives in the style: the middle part is bold and styled unlike the first,
        // while the first and last share one style.
        assertTrue(parts.get(1).getStyle().toString().contains("bold=true"));
        assertNotEquals(parts.get(0).getStyle().toString(), parts.get(1).getStyle().toString());
        assertEquals(parts.get(0).getStyle().toString(), parts.get(2).getStyle().toString());
        assertEquals(List.of("minecraft:block.bell.use", "minecraft:block.beacon.deactivate"),
                mc.getSoundManager().played.stream().map(s -> s.getIdentifier().toString()).toList());
        List<Level.AddedParticle> particles = mc.level.particles;
        // Sixteen particles at height 65, each 0.6 from x 0, z 2 on the ground plane, so they form
        // a ring; a particle at (0.6, 65, 2.0) gives hypot(0.6, 0.0) = 0.6.
        assertEquals(16, particles.size());
        for (Level.AddedParticle p : particles) {
            assertEquals(ParticleTypes.RAID_OMEN, p.particle());
            assertEquals(65.0, p.y(), 1e-9);
            assertEquals(0.6, Math.hypot(p.x(), p.z() - 2.0), 1e-9);
        }
    }

    @Test
    void aNewTargetIsAnnouncedOnce() {
        Minecraft mc = TestClient.fresh();
        MacecoreClient.clientConfig.chatLogs = true;
        mc.player.getInventory().setSelectedSlot(1);
        TestClient.click(mc, TestClient.ATTACK);
        TestClient.run(mc, 2);
        assertEquals(1, announcements(mc));
        // Aiming at the same zombie again after the stored target was cleared (as the reset key
        // does) announces nothing new.
        MacecoreClient.targetMob = null;
        TestClient.click(mc, TestClient.ATTACK);
        TestClient.run(mc, 2);
        assertEquals(1, announcements(mc));
        // A second zombie at the same spot, aimed at through both hitResult and
        // crosshairPickEntity, is announced where the cleared-but-same zombie was not, so newness
        // follows the entity rather than its position.
        Zombie other = new Zombie(mc.level);
        other.setPos(0.0, 64.0, 2.0);
        mc.level.addFreshEntity(other);
        mc.hitResult = new EntityHitResult(other);
        mc.crosshairPickEntity = other;
        TestClient.click(mc, TestClient.ATTACK);
        assertEquals(2, announcements(mc));
        assertEquals(3, mc.gameMode.attacks.size());
    }

    @Test
    void compatLayerListsTheLoadedModsAndSetsNoFlagForThem() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out goes to a buffer only while onInitializeClient runs; the finally restores it
        // even if the call throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            new compatLayer().onInitializeClient();
        } finally {
            System.setOut(out);
        }
        List<String> ids = FabricLoader.getInstance().getAllMods().stream().map(m -> m.getMetadata().getId()).toList();
        assertTrue(ids.contains("macecore"));
        // The printed lines must equal the loaded mod ids exactly, in getAllMods order, with
        // nothing else printed.
        assertEquals(ids, printed.toString(StandardCharsets.UTF_8).lines().toList());
        assertFalse(compatLayer.cartCoreLoaded || compatLayer.crystalCoreLoaded || compatLayer.extraRive);
    }

    @Test
    void swordcoreTakesTheAttackOnlyWhenItSaysSo() {
        Minecraft mc = TestClient.fresh();
        TestClient.aimAtPlayer(mc, true);
        mc.player.getInventory().setSelectedSlot(1);
        assertTrue(FabricLoader.getInstance().isModLoaded("swordcore"));
        // The three checks: false with defaults, true with shieldDisable alone, and false with
        // shieldDisable off while swordcore owns the attack and swap assist is requested.
        assertFalse(SwordcoreBridge.shouldRedirectUse(mc));
        try {
            SwordcoreClient.swordConfig.shieldDisable = true;
            assertTrue(SwordcoreBridge.shouldRedirectUse(mc));
            SwordcoreClient.swordConfig.shieldDisable = false;
            SwordcoreClient.swordcoreOwnsAttack = true;
            SwordcoreClient.macecoreSwapAssistRequested = true;
            assertFalse(SwordcoreBridge.shouldRedirectUse(mc));
            SwordcoreClient.macecoreSwapAssistRequested = false;
            // While swordcore owns the attack, a sword click falling onto the blocking player is
            // left to the game: no axe swap for a shield slam, one hit with the sword.
            TestClient.fallAboveZombie(mc);
            TestClient.click(mc, TestClient.ATTACK);
            assertEquals(1, mc.gameMode.attacks.size());
            // Slot 1 is still the one attacked with, so no swap ran before the hit.
            assertEquals(1, mc.gameMode.attacks.get(0).slot());
        } finally {
            // These flags are static and outlive this test, so they are put back whatever the
            // asserts above did.
            SwordcoreClient.swordcoreOwnsAttack = false;
            SwordcoreClient.macecoreSwapAssistRequested = false;
            SwordcoreClient.swordConfig.shieldDisable = false;
        }
    }

    @Test
    void slotClampKeepsItsDocumentedExamples() {
        // Fixed examples; (7, 9) giving 2 shows the result is not a min-max clamp of the slot into
        // 0..8.
        assertEquals(1, SlotClamp.clampSlot(5, 2));
        assertEquals(0, SlotClamp.clampSlot(1, 0));
        assertEquals(2, SlotClamp.clampSlot(7, 9));
        assertEquals(0, SlotClamp.clampSlot(-3, 9));
        assertEquals(1, SlotClamp.clampSlot(1, 9));
    }

    @Test
    void paraboloidHoldsOffsetsAboveTheTipUpToItsSize() {
        // At height 4 the edge is radius 2: offsets (2, 0) and (1, 1) are in, (2.1, 0) is out, as
        // x²+z² gives 4, 2 and 4.41 against 4.
        assertFalse(ParaboloidCheck.isInParaboloid(0.0, 1.0, 0.0, 0.0));
        assertTrue(ParaboloidCheck.isInParaboloid(2.0, 4.0, 0.0, 8.0));
        assertTrue(ParaboloidCheck.isInParaboloid(1.0, 4.0, 1.0, 8.0));
        assertFalse(ParaboloidCheck.isInParaboloid(2.1, 4.0, 0.0, 8.0));
        assertFalse(ParaboloidCheck.isInParaboloid(0.0, -1.0, 0.0, 8.0));
        assertTrue(ParaboloidCheck.isInParaboloid(0.0, 8.0, 0.0, 8.0));
        assertFalse(ParaboloidCheck.isInParaboloid(0.0, 8.5, 0.0, 8.0));
    }

    private static long announcements(Minecraft mc) {
        // Counts only lines starting with "New target: ", so swap logs in the same chat leave the
        // count alone.
        return mc.gui.getChat().messages.stream().filter(m -> m.getString().startsWith("New target: ")).count();
    }
}
