/*
 * Stand-in for Minecraft's ThrownLingeringPotion (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile.throwableitemprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class ThrownLingeringPotion extends Projectile {
    public ThrownLingeringPotion(Level level, Entity owner) {
        super(level, "lingering_potion", 0.25F, 0.25F, owner);
    }
}
