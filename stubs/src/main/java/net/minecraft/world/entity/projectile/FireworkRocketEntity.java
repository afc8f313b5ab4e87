/*
 * Stand-in for Minecraft's FireworkRocketEntity (host not available here): the rocket a firework
 * used while fall flying launches; its owner is the boosted player.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    public FireworkRocketEntity(Level level, Entity owner) {
        super(level, "firework_rocket", 0.25F, 0.25F, owner);
    }
}
