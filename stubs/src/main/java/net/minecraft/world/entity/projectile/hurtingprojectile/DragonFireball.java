/*
 * Stand-in for Minecraft's DragonFireball (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class DragonFireball extends Projectile {
    public DragonFireball(Level level, Entity owner) {
        super(level, "dragon_fireball", 1.0F, 1.0F, owner);
    }
}
