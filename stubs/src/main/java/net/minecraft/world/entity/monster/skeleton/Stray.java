/*
 * Stand-in for Minecraft's Stray (host not available here): a plain mob.
 */
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Stray extends Mob {
    public Stray(Level level) {
        super(level, "stray", 0.6F, 1.99F);
    }
}
