/*
 * Stand-in for Minecraft's WitherSkull (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class WitherSkull extends Projectile {
    public WitherSkull(Level level, Entity owner) {
        super(level, "wither_skull", 0.3125F, 0.3125F, owner);
    }
}
