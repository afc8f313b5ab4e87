/*
 * Stand-in for Minecraft's Snowball (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Snowball extends Projectile {
    public Snowball(Level level, Entity owner) {
        super(level, "snowball", 0.25F, 0.25F, owner);
    }
}
