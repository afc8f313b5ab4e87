/*
 * Stand-in for Minecraft's MinecartHopper (host not available here): a plain entity.
 */
package net.minecraft.world.entity.vehicle.minecart;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class MinecartHopper extends Entity {
    public MinecartHopper(Level level) {
        super(level, "hopper_minecart", 0.98F, 0.7F);
    }
}
