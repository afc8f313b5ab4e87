/*
 * Stand-in for Minecraft's Direction (host not available here): only the members macecore calls.
 * The six block faces with their unit normals.
 */
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0),
    UP(0, 1, 0),
    NORTH(0, 0, -1),
    SOUTH(0, 0, 1),
    WEST(-1, 0, 0),
    EAST(1, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    Direction(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** The face whose normal is closest to the given direction. */
    public static Direction getApproximateNearest(double dx, double dy, double dz) {
        Direction best = UP;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = direction.x * dx + direction.y * dy + direction.z * dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = direction;
            }
        }
        return best;
    }
}
