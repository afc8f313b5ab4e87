/*
 * Stand-in for Minecraft's Zombie (host not available here): a plain mob; Husk, Drowned and
 * ZombifiedPiglin extend it.
 */
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class Zombie extends Mob {
    public Zombie(Level level) {
        this(level, "zombie");
    }

    protected Zombie(Level level, String typeName) {
        super(level, typeName, 0.6F, 1.95F);
    }
}
