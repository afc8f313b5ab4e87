/*
 * Stand-in for Minecraft's LocalPlayer (host not available here): only the members macecore calls.
 * The signed-in user's player. Messages go to the chat (or the overlay above the hotbar); it jumps
 * while the jump key is held.
 */
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    private final Minecraft minecraft;

    public LocalPlayer(Minecraft minecraft, ClientLevel level) {
        super(level, minecraft.getUser().getName(), minecraft.getUser().getProfileId());
        this.minecraft = minecraft;
    }

    @Override
    public void tick() {
        jumping = minecraft.options.keyJump.isDown();
        super.tick();
    }

    @Override
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) minecraft.gui.setOverlayMessage(message, false);
        else minecraft.gui.getChat().addMessage(message);
    }
}
