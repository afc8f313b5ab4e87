/*
 * Stand-in for Minecraft's Phantom (host not available here): a plain mob.
 */
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Phantom extends Mob {
    public Phantom(Level level) {
        super(level, "phantom", 0.9F, 0.5F);
    }
}
