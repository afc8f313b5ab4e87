/*
 * Test fixture: a fresh stand-in world for each test (Main.setUpWorld: a player at (0, 64, 0) with
 * a Density mace, sword, axe, elytra, pearls and wind charges on hotbar slots 0-5 and a zombie
 * under the crosshair), the settings at their defaults and the mod's pending swaps run out. The
 * whole suite shares one community service stand-in on a free local port, and the premium answer
 * can be set to paid here, among the tests alone.
 */
package ralvavo.macecore;

import com.mojang.blaze3d.platform.InputConstants;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.UUID;

import macecore.community.stub.CommunityServiceStub;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.EntityHitResult;

final class TestClient {
    static final InputConstants.Key ATTACK = InputConstants.Type.MOUSE.getOrCreate(0);
    static final InputConstants.Key USE = InputConstants.Type.MOUSE.getOrCreate(1);
    private static CommunityServiceStub service;

    private TestClient() {
    }

    static Minecraft fresh() {
        Minecraft mc = Minecraft.getInstance();
        service();
        if (mc.gui.screen() != null) mc.setScreenAndShow(null);
        KeyMapping.resetMapping();
        Main.setUpWorld(mc);
        MacecoreClient.clientConfig = new macecoreConfig();
        MacecoreClient.targetEntity = null;
        MacecoreClient.targetMob = null;
        setPremium(false);
        // Lets swap returns and follow-ups left by an earlier test run out on this world.
        run(mc, 12);
        Main.setUpWorld(mc);
        mc.getSoundManager().played.clear();
        mc.gui.getChat().messages.clear();
        return mc;
    }

    static void run(Minecraft mc, int ticks) {
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            mc.renderFrame(true);
        }
    }

    /** Clicks a mouse button (ATTACK or USE) as the player would, and runs one tick. */
    static void click(Minecraft mc, InputConstants.Key button) {
        KeyMapping.click(button);
        run(mc, 1);
    }

    /** Puts the player 3 blocks above the zombie at (0, 64, 2), falling fast. */
    static void fallAboveZombie(Minecraft mc) {
        mc.player.setPos(0.0, 67.0, 1.0);
        mc.player.setDeltaMovement(0.0, -0.9, 0.0);
        mc.player.setOnGround(false);
        mc.player.fallDistance = 3.0;
    }

    /** Puts another player where the zombie stands, under the crosshair, optionally blocking. */
    static void aimAtPlayer(Minecraft mc, boolean blocking) {
        RemotePlayer target = new RemotePlayer(mc.level, "Rival");
        target.setPos(0.0, 64.0, 2.0);
        mc.level.addFreshEntity(target);
        if (blocking) {
            target.getInventory().setItem(40, new ItemStack(Items.SHIELD));
            target.startUsingItem(InteractionHand.OFF_HAND);
        }
        mc.hitResult = new EntityHitResult(target);
        mc.crosshairPickEntity = target;
    }

    /** Starts the community service stand-in once and points the mod and its sign-in at it. */
    static CommunityServiceStub service() {
        if (service == null) {
            try {
                service = CommunityServiceStub.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("macecore.community.localPort", Integer.toString(service.port()));
            System.setProperty("macecore.community.sessionLocalPort", Integer.toString(service.port()));
        }
        return service;
    }

    /**
     * Sets the billing answer PremiumCheckout keeps for the signed-in profile, as if the service
     * had just answered, so no refresh replaces it during a test.
     */
    static void setPremium(boolean paid) {
        try {
            UUID profile = Minecraft.getInstance().getUser().getProfileId();
            Class<?> answer = Class.forName("ralvavo.macecore.PremiumCheckout$Entitlement");
            Constructor<?> constructor = answer.getDeclaredConstructor(UUID.class, boolean.class);
            constructor.setAccessible(true);
            set("lastAnswer", constructor.newInstance(profile, paid));
            set("checkedProfile", profile);
            set("checkedAt", System.nanoTime());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(String name, Object value) throws ReflectiveOperationException {
        Field field = PremiumCheckout.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
