/*
 * Stand-in for Minecraft's Projectile (host not available here): only the members macecore calls.
 * A projectile starts at its owner's eyes (0.1 lower) and may be launched along the owner's look.
 */
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private final Entity owner;

    protected Projectile(Level level, String typeName, float width, float height, Entity owner) {
        super(level, typeName, width, height);
        this.owner = owner;
        if (owner != null) {
            Vec3 eye = owner.getEyePosition();
            setPos(eye.x, eye.y - 0.1, eye.z);
        }
    }

    /** Who threw or fired it, or null. */
    public Entity getOwner() {
        return owner;
    }

    /** Launches it along the shooter's look at the speed, carrying the shooter's own motion. */
    public void shootFrom(Entity shooter, float velocity) {
        Vec3 motion = shooter.getDeltaMovement();
        setDeltaMovement(shooter.getLookAngle().scale(velocity).add(motion.x, shooter.onGround() ? 0.0 : motion.y, motion.z));
    }
}
