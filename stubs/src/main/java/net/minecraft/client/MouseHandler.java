/*
 * Stand-in for Minecraft's MouseHandler (host not available here): only the members macecore
 * calls, plus setButton, through which KeyMapping.set records a mouse button held or let go.
 */
package net.minecraft.client;

public class MouseHandler {
    private final boolean[] held = new boolean[3];

    /** Records the left (0), right (1) or middle (2) button pressed or let go. */
    public void setButton(int button, boolean down) {
        if (button >= 0 && button < held.length) held[button] = down;
    }

    public boolean isLeftPressed() {
        return held[0];
    }

    public boolean isRightPressed() {
        return held[1];
    }

    public boolean isMiddlePressed() {
        return held[2];
    }
}
