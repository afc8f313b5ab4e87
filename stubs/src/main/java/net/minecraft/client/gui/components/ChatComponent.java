/*
 * Stand-in for Minecraft's ChatComponent (host not available here): the chat; addMessage records
 * each line (messages).
 */
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    public final List<Component> messages = new CopyOnWriteArrayList<>();

    public void addMessage(Component message) {
        messages.add(message);
    }
}
