/*
 * Stand-in for Minecraft's WindCharge (host not available here): the projectile a used wind charge
 * becomes.
 */
package net.minecraft.world.entity.projectile.hurtingprojectile.windcharge;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;

public class WindCharge extends Projectile {
    public WindCharge(Level level, Entity owner) {
        super(level, "wind_charge", 0.3125F, 0.3125F, owner);
    }
}
