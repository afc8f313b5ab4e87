/*
 * Stand-in for Minecraft's Skeleton (host not available here): a plain mob.
 */
package net.minecraft.world.entity.monster.skeleton;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Skeleton extends Mob {
    public Skeleton(Level level) {
        super(level, "skeleton", 0.6F, 1.99F);
    }
}
