/*
 * Stand-in for Minecraft's Window (host not available here): only the members macecore calls. A
 * fixed GUI-scaled size and no native window (handle 0).
 */
package com.mojang.blaze3d.platform;

public final class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;

    public Window(int guiScaledWidth, int guiScaledHeight) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
    }

    /** The native window handle; the stand-in has no native window, so 0. */
    public long handle() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }
}
