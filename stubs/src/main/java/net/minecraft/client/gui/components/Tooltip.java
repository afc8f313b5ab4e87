/*
 * Stand-in for Minecraft's Tooltip (host not available here): only the members macecore calls. The
 * text shown while a widget is hovered.
 */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private final Component message;

    private Tooltip(Component message) {
        this.message = message;
    }

    public static Tooltip create(Component message) {
        return new Tooltip(message);
    }

    @Override
    public String toString() {
        return message.getString();
    }
}
