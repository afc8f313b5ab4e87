/*
 * Stand-in for Minecraft's CursorTypes (host not available here): only the cursor macecore asks
 * for.
 */
package com.mojang.blaze3d.platform.cursor;

public final class CursorTypes {
    public static final CursorType POINTING_HAND = new CursorType("pointing_hand");

    private CursorTypes() {
    }
}
