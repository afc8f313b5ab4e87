/*
 * Stand-in for Minecraft's DamageSource (host not available here): only the members macecore
 * calls. getEntity is the entity that caused the damage.
 */
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Entity causingEntity;

    public DamageSource(Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public Entity getEntity() {
        return causingEntity;
    }
}
