/*
 * Stand-in for Minecraft's AABB (host not available here): only the members macecore calls. An
 * axis-aligned box with growing, ray clipping and distance queries.
 */
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    /** Stretches the box along the vector, on the side the vector points to. */
    public AABB expandTowards(Vec3 v) {
        return new AABB(v.x < 0 ? minX + v.x : minX, v.y < 0 ? minY + v.y : minY, v.z < 0 ? minZ + v.z : minZ,
                v.x > 0 ? maxX + v.x : maxX, v.y > 0 ? maxY + v.y : maxY, v.z > 0 ? maxZ + v.z : maxZ);
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    public boolean contains(Vec3 point) {
        return point.x >= minX && point.x < maxX && point.y >= minY && point.y < maxY
                && point.z >= minZ && point.z < maxZ;
    }

    public Vec3 getCenter() {
        return new Vec3((minX + maxX) / 2.0, (minY + maxY) / 2.0, (minZ + maxZ) / 2.0);
    }

    /** Squared distance from the point to the nearest point of the box; 0 inside. */
    public double distanceToSqr(Vec3 point) {
        double dx = Math.max(Math.max(minX - point.x, point.x - maxX), 0.0);
        double dy = Math.max(Math.max(minY - point.y, point.y - maxY), 0.0);
        double dz = Math.max(Math.max(minZ - point.z, point.z - maxZ), 0.0);
        return dx * dx + dy * dy + dz * dz;
    }

    /**
     * Where the segment from one point to the other first enters the box (slab test); empty when it
     * misses or starts inside.
     */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] lo = {minX, minY, minZ};
        double[] hi = {maxX, maxY, maxZ};
        double[] start = {from.x, from.y, from.z};
        double[] delta = {to.x - from.x, to.y - from.y, to.z - from.z};
        double enter = 0.0;
        double exit = 1.0;
        boolean entered = false;
        for (int axis = 0; axis < 3; axis++) {
            if (Math.abs(delta[axis]) < 1.0E-12) {
                if (start[axis] < lo[axis] || start[axis] > hi[axis]) return Optional.empty();
                continue;
            }
            double t1 = (lo[axis] - start[axis]) / delta[axis];
            double t2 = (hi[axis] - start[axis]) / delta[axis];
            double near = Math.min(t1, t2);
            double far = Math.max(t1, t2);
            if (near > enter) {
                enter = near;
                entered = true;
            }
            exit = Math.min(exit, far);
            if (enter > exit) return Optional.empty();
        }
        return entered ? Optional.of(from.lerp(to, enter)) : Optional.empty();
    }
}
