/*
 * Stand-in for Minecraft's CursorType (host not available here): a mouse cursor shape a screen
 * may ask for.
 */
package com.mojang.blaze3d.platform.cursor;

public record CursorType(String name) {
}
