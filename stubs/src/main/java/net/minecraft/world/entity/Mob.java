/*
 * Stand-in for Minecraft's Mob (host not available here): the base of the mobs macecore tells
 * apart.
 */
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected Mob(Level level, String typeName, float width, float height) {
        super(level, typeName, width, height);
    }
}
