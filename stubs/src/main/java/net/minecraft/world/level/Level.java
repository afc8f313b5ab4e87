/*
 * Stand-in for Minecraft's Level (host not available here): only the members macecore calls, plus
 * addFreshEntity for arranging a scene. A list of entities in a world without terrain (block
 * rays stop only at the solid boxes a scene puts in blocks) and a record of the particles added
 * (particles). All levels share the built-in registries.
 */
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    private static final RegistryAccess REGISTRIES = new RegistryAccess();
    private final boolean isClientSide;
    private final List<Entity> entities = new ArrayList<>();
    public final List<AddedParticle> particles = new ArrayList<>();
    public final List<AABB> blocks = new ArrayList<>();

    protected Level(boolean isClientSide) {
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RegistryAccess registryAccess() {
        return REGISTRIES;
    }

    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        return true;
    }

    /** Entities other than except whose boxes meet the box and that pass the filter. */
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public BlockHitResult clip(ClipContext context) {
        Vec3 back = context.getFrom().subtract(context.getTo());
        Vec3 end = context.getTo();
        boolean hit = false;
        // Each box met cuts the ray short, so the first one along it is kept.
        for (AABB block : blocks) {
            Vec3 entry = block.clip(context.getFrom(), end).orElse(null);
            if (entry != null) {
                end = entry;
                hit = true;
            }
        }
        Direction side = Direction.getApproximateNearest(back.x, back.y, back.z);
        BlockPos pos = BlockPos.containing(end.x, end.y, end.z);
        return hit ? new BlockHitResult(end, side, pos, false) : BlockHitResult.miss(end, side, pos);
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new AddedParticle(particle, x, y, z));
    }

    /** Ticks every entity, then drops the removed ones. */
    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
    }

    public record AddedParticle(ParticleOptions particle, double x, double y, double z) {
    }
}
