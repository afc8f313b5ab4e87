/*
 * Stand-in for Minecraft's Fireball (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Fireball extends Projectile {
    public Fireball(Level level, Entity owner) {
        super(level, "fireball", 1.0F, 1.0F, owner);
    }
}
