/*
 * Stand-in for Minecraft's WitherBoss (host not available here): a plain mob.
 */
package net.minecraft.world.entity.boss.wither;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    public WitherBoss(Level level) {
        super(level, "wither", 0.9F, 3.5F);
    }
}
