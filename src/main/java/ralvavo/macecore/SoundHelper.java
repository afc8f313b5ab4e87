/*
 * Builds the UI sound instances the mod plays as feedback: heard at the listener rather than at a
 * position in the world, with the given pitch and volume.
 */
package ralvavo.macecore;

import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;

public final class SoundHelper {
    private SoundHelper() {
    }

    /**
     * Callers hand the result straight to the sound manager, e.g. (event, 2.0f, 111f) for a high,
     * loud cue.
     */
    public static SoundInstance soundInstance(SoundEvent event, float pitch, float volume) {
        return SimpleSoundInstance.forUI(event, pitch, volume);
    }
}
