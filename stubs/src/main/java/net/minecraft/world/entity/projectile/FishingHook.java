/*
 * Stand-in for Minecraft's FishingHook (host not available here): a plain projectile.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    public FishingHook(Level level, Entity owner) {
        super(level, "fishing_bobber", 0.25F, 0.25F, owner);
    }
}
