/*
 * Stand-in for Minecraft's BlockPos (host not available here): only the members macecore calls.
 * The integer block position holding a point.
 */
package net.minecraft.core;

public record BlockPos(int x, int y, int z) {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }
}
