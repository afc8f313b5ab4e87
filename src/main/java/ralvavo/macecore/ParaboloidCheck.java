/*
 * Tests whether a player-minus-target offset lies inside an upward-opening paraboloid whose tip is
 * the target: the player must be above it by dy, with dx² + dz² ≤ dy, and no higher than size.
 * For example, 4 blocks up the radius is 2; a size of 0 or less holds nothing.
 */
package ralvavo.macecore;

public final class ParaboloidCheck {
    private ParaboloidCheck() {
    }

    public static boolean isInParaboloid(double dx, double dy, double dz, double size) {
        if (size <= 0) return false;
        return dy >= 0 && dy <= size && dx * dx + dz * dz <= dy;
    }
}
