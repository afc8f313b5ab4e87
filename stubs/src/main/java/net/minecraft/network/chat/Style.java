/*
 * Stand-in for Minecraft's Style (host not available here): only the members macecore calls. The
 * colour, boldness and font of a component; unset parts are null.
 */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null);
    private final Integer color;
    private final Boolean bold;
    private final FontDescription font;

    private Style(Integer color, Boolean bold, FontDescription font) {
        this.color = color;
        this.bold = bold;
        this.font = font;
    }

    public Style withColor(int rgb) {
        return new Style(rgb, bold, font);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, font);
    }

    public Style withFont(FontDescription font) {
        return new Style(color, bold, font);
    }

    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.BOLD ? withBold(true) : withColor(format.getColor());
    }

    /** The font set on this style, or null for the default font. */
    public FontDescription getFont() {
        return font;
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", font=" + font + "}";
    }
}
