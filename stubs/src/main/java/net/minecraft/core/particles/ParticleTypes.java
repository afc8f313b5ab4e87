/*
 * Stand-in for Minecraft's ParticleTypes (host not available here): only the particles macecore
 * shows.
 */
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public final class ParticleTypes {
    public static final SimpleParticleType CRIT = register("crit");
    public static final SimpleParticleType END_ROD = register("end_rod");
    public static final SimpleParticleType GUST = register("gust");
    public static final SimpleParticleType POOF = register("poof");
    public static final SimpleParticleType RAID_OMEN = register("raid_omen");
    public static final SimpleParticleType SNEEZE = register("sneeze");
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack");
    public static final SimpleParticleType TRIAL_OMEN = register("trial_omen");
    public static final SimpleParticleType TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS = register("trial_spawner_detection_ominous");

    private ParticleTypes() {
    }

    /**
     * Builds an unregistered type from the id; Minecraft's own register also enters it in the
     * particle-type registry.
     */
    private static SimpleParticleType register(String name) {
        return new SimpleParticleType(Identifier.withDefaultNamespace(name));
    }
}
