/*
 * Stand-in for Minecraft's SoundEvent (host not available here): only the members macecore calls.
 * A sound named by its location.
 */
package net.minecraft.sounds;

import net.minecraft.resources.Identifier;

public record SoundEvent(Identifier location) {
    public static SoundEvent createVariableRangeEvent(Identifier location) {
        return new SoundEvent(location);
    }
}
