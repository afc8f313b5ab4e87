/*
 * Stand-in for Minecraft's ThrownEnderpearl (host not available here): the projectile a thrown
 * ender pearl becomes; getOwner is the thrower.
 */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrownEnderpearl extends Projectile {
    public ThrownEnderpearl(Level level, Entity owner) {
        super(level, "ender_pearl", 0.25F, 0.25F, owner);
    }
}
