/*
 * Stand-in for Minecraft's SoundEvents (host not available here): only the sounds macecore plays,
 * as plain events or as registry holders in the shape the mod reads them.
 */
package net.minecraft.sounds;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.animal.chicken.ChickenSoundVariant;

public final class SoundEvents {
    public static final Holder<SoundEvent> AXE_STRIP = holder("item.axe.strip");
    public static final ChickenSoundVariant.ChickenSoundSet BABY_CHICKEN_SOUND_SET =
            new ChickenSoundVariant.ChickenSoundSet(Optional.of(holder("entity.baby_chicken.hurt")));
    public static final SoundEvent BEACON_DEACTIVATE = register("block.beacon.deactivate");
    public static final SoundEvent BELL_BLOCK = register("block.bell.use");
    public static final SoundEvent BREEZE_CHARGE = register("entity.breeze.charge");
    public static final SoundEvent BREEZE_DEFLECT = register("entity.breeze.deflect");
    public static final SoundEvent BREEZE_JUMP = register("entity.breeze.jump");
    public static final SoundEvent ENDER_CHEST_OPEN = register("block.ender_chest.open");
    public static final SoundEvent ENDER_EYE_DEATH = register("entity.ender_eye.death");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("entity.player.attack.sweep");
    public static final SoundEvent RESPAWN_ANCHOR_CHARGE = register("block.respawn_anchor.charge");
    public static final Holder<SoundEvent> RESPAWN_ANCHOR_DEPLETE = holder("block.respawn_anchor.deplete");
    public static final SoundEvent SNIFFER_DEATH = register("entity.sniffer.death");
    public static final SoundEvent SNIFFER_HURT = register("entity.sniffer.hurt");
    public static final SoundEvent TRIAL_SPAWNER_DETECT_PLAYER = register("block.trial_spawner.detect_player");
    public static final SoundEvent TRIAL_SPAWNER_OMINOUS_ACTIVATE = register("block.trial_spawner.ominous_activate");
    public static final SoundEvent TRIAL_SPAWNER_OPEN_SHUTTER = register("block.trial_spawner.open_shutter");
    public static final Holder<SoundEvent> TRIDENT_THUNDER = holder("item.trident.thunder");
    public static final SoundEvent VAULT_OPEN_SHUTTER = register("block.vault.open_shutter");
    public static final SoundEvent WARDEN_ATTACK_IMPACT = register("entity.warden.attack_impact");
    public static final SoundEvent WARDEN_SONIC_CHARGE = register("entity.warden.sonic_charge");

    private SoundEvents() {
    }

    /**
     * Makes an event that is not entered in any registry; Minecraft's own register also adds it to
     * the sound-event registry.
     */
    private static SoundEvent register(String name) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(name));
    }

    /**
     * Builds the holder straight from a key and a new event with no registry behind it, unlike
     * Minecraft, which registers the event and returns that registry's holder.
     */
    private static Holder<SoundEvent> holder(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new Holder.Reference<>(ResourceKey.create(Registries.SOUND_EVENT, id), SoundEvent.createVariableRangeEvent(id));
    }
}
