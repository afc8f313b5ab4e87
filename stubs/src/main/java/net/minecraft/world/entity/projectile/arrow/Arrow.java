/*
 * Stand-in for Minecraft's Arrow (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class Arrow extends Projectile {
    public Arrow(Level level, Entity owner) {
        super(level, "arrow", 0.5F, 0.5F, owner);
    }
}
