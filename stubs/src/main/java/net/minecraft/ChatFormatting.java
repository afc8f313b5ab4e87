/*
 * Stand-in for Minecraft's ChatFormatting (host not available here): only the formats macecore
 * applies to components.
 */
package net.minecraft;

public enum ChatFormatting {
    GRAY(0xAAAAAA),
    GOLD(0xFFAA00),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour of a colour format, null for a style format such as BOLD. */
    public Integer getColor() {
        return color;
    }
}
