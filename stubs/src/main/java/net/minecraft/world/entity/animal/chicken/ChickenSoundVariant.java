/*
 * Stand-in for Minecraft's ChickenSoundVariant (host not available here): only the sound set
 * member macecore reads (SoundEvents.BABY_CHICKEN_SOUND_SET.hurtSound()).
 */
package net.minecraft.world.entity.animal.chicken;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;

public final class ChickenSoundVariant {
    private ChickenSoundVariant() {
    }

    public record ChickenSoundSet(Optional<Holder<SoundEvent>> hurtSound) {
    }
}
