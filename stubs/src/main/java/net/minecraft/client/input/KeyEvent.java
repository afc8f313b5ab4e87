/*
 * Stand-in for Minecraft's KeyEvent (host not available here): a key press given to a screen.
 */
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
