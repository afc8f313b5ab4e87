/*
 * Stand-in for Minecraft's SoundInstance (host not available here): one playing of a sound.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;

public interface SoundInstance {
    Identifier getIdentifier();
}
