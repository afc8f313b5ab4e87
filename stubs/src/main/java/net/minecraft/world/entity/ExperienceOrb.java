/*
 * Stand-in for Minecraft's ExperienceOrb (host not available here): a plain entity.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class ExperienceOrb extends Entity {
    public ExperienceOrb(Level level) {
        super(level, "experience_orb", 0.5F, 0.5F);
    }
}
