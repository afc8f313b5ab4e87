/*
 * Stand-in for Minecraft's Bogged (host not available here): a plain mob.
 */
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Bogged extends Mob {
    public Bogged(Level level) {
        super(level, "bogged", 0.6F, 1.99F);
    }
}
