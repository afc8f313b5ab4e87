/*
 * Stand-in for Minecraft's Gui (host not available here): only the members macecore calls. The open
 * screen (screen(), null in game), the chat, and the overlay message above the hotbar.
 */
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Gui {
    private final ChatComponent chat = new ChatComponent();
    private Screen screen;
    public Component overlayMessage;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
    }
}
