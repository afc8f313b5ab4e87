/*
 * Stand-in for Minecraft's Font (host not available here): only the members macecore calls. Every
 * character is 6 pixels wide; formatting codes (§ and the next character) take no width.
 */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    private static final int GLYPH_WIDTH = 6;

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') i++;
            else width += GLYPH_WIDTH;
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** The longest start of the text that fits in the width. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        return text.substring(0, plainPrefixLength(text, maxWidth));
    }

    private int plainPrefixLength(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
                continue;
            }
            if (width + GLYPH_WIDTH > maxWidth) return i;
            width += GLYPH_WIDTH;
        }
        return text.length();
    }
}
