/*
 * Stand-in for Minecraft's ThrownSplashPotion (host not available here): the projectile a thrown
 * splash potion becomes.
 */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrownSplashPotion extends Projectile {
    public ThrownSplashPotion(Level level, Entity owner) {
        super(level, "splash_potion", 0.25F, 0.25F, owner);
    }
}
