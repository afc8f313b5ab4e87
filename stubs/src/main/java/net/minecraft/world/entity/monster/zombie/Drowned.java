/*
 * Stand-in for Minecraft's Drowned (host not available here): a plain kind of zombie.
 */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.level.Level;

public class Drowned extends Zombie {
    public Drowned(Level level) {
        super(level, "drowned");
    }
}
