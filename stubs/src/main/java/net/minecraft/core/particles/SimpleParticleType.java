/*
 * Stand-in for Minecraft's SimpleParticleType (host not available here): a particle named by its
 * id and needing no options; toString is the id.
 */
package net.minecraft.core.particles;

import net.minecraft.resources.Identifier;

public class SimpleParticleType implements ParticleOptions {
    private final Identifier id;

    SimpleParticleType(Identifier id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
