package ralvavo.macecore;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.sounds.SoundEvents;

public class toggleBinds implements ClientModInitializer {
    private static boolean jumpReady = false;
    private static boolean fastFallArmed = false;
    private static boolean elytraDeployed = false;
    private static int bounceCooldown = -10;
    private static boolean jumpHeldToggle = false;

    @Override
    public void onInitializeClient() {
        ClientTickEvents.END_CLIENT_TICK.register(minecraft -> {
            bounceCooldown--;
            // While the bounce cooldown runs, tap the jump key on alternate ticks; the 16 taps
            // from 15 down to 0 end with the key let go
            if (bounceCooldown >= 0) {
                if (!jumpHeldToggle) {
                    minecraft.options.keyJump.setDown(true);
                    jumpHeldToggle = true;
                } else {
                    minecraft.options.keyJump.setDown(false);
                    jumpHeldToggle = false;
                }
            }
            if (minecraft.level != null) {
                if (minecraft.player.isFallFlying()) {
                    elytraDeployed = true;
                }
                if (minecraft.player.getDeltaMovement().y > 0.5 || minecraft.player.onGround()) {
                    jumpReady = true;
                }
            }
            if (minecraft.level != null && minecraft.player.isJumping() && minecraft.player.onGround() && MacecoreClient.clientConfig.Extras.elytraBounce && elytraDeployed && minecraft.player.getXRot() <= 90.0f && minecraft.player.getXRot() >= 42.0f) {
                MacecoreClient.itemNameMemory = "_charge";
                MacecoreClient.swapToItemMemory = 1;
                MacecoreClient.slotMemory = minecraft.player.getInventory().getSelectedSlot();
                MacecoreClient.sendLog("An elytrabounce was attempted.", minecraft.player);
                MacecoreClient.playSound(SoundEvents.BREEZE_JUMP, minecraft);
                jumpHeldToggle = false;
                bounceCooldown = 16;
                elytraDeployed = false;
            }
            while (KeyBindings.getResetTargetKey().consumeClick()) {
                MacecoreClient.sendLog("Target reset.", minecraft.player);
                MacecoreClient.targetEntity = null;
                MacecoreClient.targetMob = null;
                MacecoreClient.playSound(SoundEvents.BREEZE_DEFLECT, minecraft);
            }
            while (KeyBindings.getToggleSwordKey().consumeClick()) {
                if (MacecoreClient.clientConfig.swordSwapping) {
                    MacecoreClient.clientConfig.swordSwapping = false;
                    MacecoreClient.clientConfig.axeSwapping = false;
                    MacecoreClient.sendLog("Sword and axe swapping are now disabled.", minecraft.player);
                } else if (!MacecoreClient.clientConfig.swordSwapping) {
                    MacecoreClient.clientConfig.swordSwapping = true;
                    MacecoreClient.clientConfig.axeSwapping = true;
                    MacecoreClient.sendLog("Sword and axe swapping are now enabled.", minecraft.player);
                }
                MacecoreClient.playSound(SoundEvents.BREEZE_DEFLECT, minecraft);
            }
            while (KeyBindings.getDropStackKey().consumeClick()) {
                minecraft.gameMode.dropItem(minecraft.player, true);
            }
            while (KeyBindings.getJumpTradeKey().consumeClick()) {
                if (!minecraft.player.onGround() && !minecraft.player.isFallFlying() && jumpReady) {
                    if (!fastFallArmed && !(minecraft.player.getDeltaMovement().y < -0.7)) {
                        return;
                    }
                    MacecoreClient.slotMemory = minecraft.player.getInventory().getSelectedSlot();
                    MacecoreClient.sendLog("Jumptra bind pressed in air while moving downwards, equipped elytra", minecraft.player);
                    jumpReady = false;
                    MacecoreClient.itemNameMemory = "lytra";
                    MacecoreClient.swapToItemMemory = 1;
                    minecraft.options.keyJump.setDown(false);
                    KeyBindings.getJumpTradeKey().setDown(false);
                    fastFallArmed = false;
                    MacecoreClient.playSound(SoundEvents.BREEZE_DEFLECT, minecraft);
                }
            }
        });
    }
}
