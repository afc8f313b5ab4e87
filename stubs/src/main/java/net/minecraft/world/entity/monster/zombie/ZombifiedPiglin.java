/*
 * Stand-in for Minecraft's ZombifiedPiglin (host not available here): a plain kind of zombie.
 */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie {
    public ZombifiedPiglin(Level level) {
        super(level, "zombified_piglin");
    }
}
