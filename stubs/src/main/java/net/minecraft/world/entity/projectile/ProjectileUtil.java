/*
 * Stand-in for Minecraft's ProjectileUtil (host not available here): only the members macecore
 * calls.
 */
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The nearest entity in the search box, other than the shooter and passing the filter, whose
     * box the segment from start to end meets within the squared distance; an entity whose box
     * holds the start counts at distance 0. Null when there is none.
     */
    public static EntityHitResult getEntityHitResult(Entity shooter, Vec3 start, Vec3 end, AABB searchBox,
                                                     Predicate<Entity> filter, double maxDistanceSqr) {
        double best = maxDistanceSqr;
        EntityHitResult result = null;
        for (Entity entity : shooter.level().getEntities(shooter, searchBox, filter)) {
            AABB box = entity.getBoundingBox();
            if (box.contains(start)) {
                if (best >= 0.0) {
                    best = 0.0;
                    result = new EntityHitResult(entity, start);
                }
                continue;
            }
            Optional<Vec3> hit = box.clip(start, end);
            if (hit.isPresent() && start.distanceToSqr(hit.get()) < best) {
                best = start.distanceToSqr(hit.get());
                result = new EntityHitResult(entity, hit.get());
            }
        }
        return result;
    }
}
