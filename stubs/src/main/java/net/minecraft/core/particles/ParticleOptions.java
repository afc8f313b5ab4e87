/*
 * Stand-in for Minecraft's ParticleOptions (host not available here): a particle that can be added
 * to a level.
 */
package net.minecraft.core.particles;

public interface ParticleOptions {
}
