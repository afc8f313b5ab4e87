/*
 * Stand-in for Minecraft's FontDescription (host not available here): only the members macecore
 * calls. A font given by a font resource id, loaded from assets/<namespace>/font/<path>.json.
 */
package net.minecraft.network.chat;

import net.minecraft.resources.Identifier;

public interface FontDescription {
    record Resource(Identifier id) implements FontDescription {
    }
}
