/*
 * Stand-in for Minecraft's Component (host not available here): only the members macecore calls.
 * Text with a style and sibling parts. Translatable text is not translated: getString gives its
 * key.
 */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(key, true);
    }

    static MutableComponent empty() {
        return literal("");
    }

    /** The plain text of this component followed by that of its siblings. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
