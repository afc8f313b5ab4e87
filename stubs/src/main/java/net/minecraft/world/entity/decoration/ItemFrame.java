/*
 * Stand-in for Minecraft's ItemFrame (host not available here): a plain entity.
 */
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ItemFrame extends Entity {
    public ItemFrame(Level level) {
        super(level, "item_frame", 0.5F, 0.5F);
    }
}
