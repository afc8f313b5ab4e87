/*
 * Stand-in for Minecraft's MouseButtonEvent (host not available here): a mouse click at a screen
 * position given to a screen.
 */
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
