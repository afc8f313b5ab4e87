/*
 * Stand-in for Minecraft's Husk (host not available here): a plain kind of zombie.
 */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.level.Level;

public class Husk extends Zombie {
    public Husk(Level level) {
        super(level, "husk");
    }
}
