/*
 * Stand-in for Minecraft's SimpleSoundInstance (host not available here): only the members
 * macecore calls. forUI makes a sound heard at the listener rather than at a place in the world.
 */
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public class SimpleSoundInstance implements SoundInstance {
    private final Identifier identifier;
    private final float volume;
    private final float pitch;

    private SimpleSoundInstance(Identifier identifier, float volume, float pitch) {
        this.identifier = identifier;
        this.volume = volume;
        this.pitch = pitch;
    }

    public static SimpleSoundInstance forUI(SoundEvent sound, float pitch, float volume) {
        return new SimpleSoundInstance(sound.location(), volume, pitch);
    }

    @Override
    public Identifier getIdentifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return identifier + " (pitch " + pitch + ", volume " + volume + ")";
    }
}
