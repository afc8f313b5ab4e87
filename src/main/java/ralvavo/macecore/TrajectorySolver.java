/*
 * Solves the pearl catch: the pitch at which a charge thrown at the fire tick meets the pearl
 * thrown earlier. The pearl is stepped from its launch with ender-pearl physics (each tick
 * gravity 0.03, then drag 0.99, then the move). The player is carried to the fire tick with their
 * current motion (no vertical motion on the ground, gravity 0.08 and drag 0.98 while airborne and
 * not fall flying). The charge leaves 0.1 below the eye at 1.5 blocks per tick plus the player's
 * motion, along the player's yaw, and flies straight; the catch is where its reach first covers
 * the pearl's offset in the vertical plane of that yaw. Every pearl step and the charge's line to
 * the catch point go through the caller's clear-segment check; a blocked segment, or no catch
 * within 100 ticks of the launch, gives null.
 */
package ralvavo.macecore;

import java.util.function.BiPredicate;

public final class TrajectorySolver {
    private static final double PEARL_GRAVITY = 0.03;
    private static final double PEARL_DRAG = 0.99;
    private static final double PLAYER_GRAVITY = 0.08;
    private static final double PLAYER_DRAG = 0.98;
    private static final double CHARGE_SPEED = 1.5;
    private static final double LAUNCH_DROP = 0.1;
    private static final int MAX_TICKS = 100;

    private TrajectorySolver() {
    }

    public record Vec3d(double x, double y, double z) {
    }

    /**
     * start is the catch point, the pearl's position when the charge reaches it; pitch is the
     * pitch in degrees (negative looking up) to throw the charge at, which PearlCatcher reads as
     * the catch pitch.
     */
    public record AimSolution(Vec3d start, float pitch) {
    }

    /**
     * ticksSinceThrow and ticksUntilFire together give the pearl's age at the fire tick; eye and
     * playerVelocity are the player's state now. isClear answers true when a segment hits no
     * block.
     */
    public static AimSolution solveLaunch(Vec3d launchPos, Vec3d launchVelocity, Vec3d eye, Vec3d playerVelocity,
                                          int ticksSinceThrow, int ticksUntilFire, float yaw, boolean onGround,
                                          boolean fallFlying, BiPredicate<Vec3d, Vec3d> isClear) {
        double px = eye.x(), py = eye.y(), pz = eye.z();
        double vx = playerVelocity.x(), vy = onGround ? 0.0 : playerVelocity.y(), vz = playerVelocity.z();
        for (int i = 0; i < ticksUntilFire; i++) {
            px += vx;
            py += vy;
            pz += vz;
            if (!onGround && !fallFlying) vy = (vy - PLAYER_GRAVITY) * PLAYER_DRAG;
        }
        Vec3d origin = new Vec3d(px, py - LAUNCH_DROP, pz);
        // Unit vector of the yaw on the ground plane; Minecraft yaw 0 faces +Z, 90 faces -X.
        double radians = Math.toRadians(yaw);
        double fx = -Math.sin(radians);
        double fz = Math.cos(radians);

        Pearl pearl = new Pearl(launchPos, launchVelocity);
        int age = ticksSinceThrow + ticksUntilFire;
        for (int i = 0; i < age; i++) {
            if (!pearl.step(isClear)) return null;
        }

        Vec3d previous = pearl.position;
        double previousAlong = 0.0;
        double previousUp = 0.0;
        double previousGap = Double.POSITIVE_INFINITY;
        for (int k = 0; age + k <= MAX_TICKS; k++) {
            if (k > 0 && !pearl.step(isClear)) return null;
            Vec3d position = pearl.position;
            // The pearl's offset from where the charge's inherited motion alone would carry it.
            double rx = position.x() - origin.x() - vx * k;
            double ry = position.y() - origin.y() - vy * k;
            double rz = position.z() - origin.z() - vz * k;
            double along = rx * fx + rz * fz;
            double gap = Math.hypot(along, ry) - CHARGE_SPEED * k;
            if (gap <= 0.0) {
                // Example: a gap of 0.6 then -0.2 puts the catch 0.75 of the way through the tick.
                double t = k == 0 ? 1.0 : previousGap / (previousGap - gap);
                Vec3d point = lerp(previous, position, t);
                double catchAlong = previousAlong + (along - previousAlong) * t;
                double catchUp = previousUp + (ry - previousUp) * t;
                if (!isClear.test(origin, point)) return null;
                // A pearl slightly behind the yaw plane's forward side clamps to straight up or
                // down.
                float pitch = (float) Math.clamp(-Math.toDegrees(Math.atan2(catchUp, catchAlong)), -90.0, 90.0);
                return new AimSolution(point, pitch);
            }
            previous = position;
            previousAlong = along;
            previousUp = ry;
            previousGap = gap;
        }
        return null;
    }

    private static Vec3d lerp(Vec3d from, Vec3d to, double t) {
        return new Vec3d(from.x() + (to.x() - from.x()) * t, from.y() + (to.y() - from.y()) * t,
                from.z() + (to.z() - from.z()) * t);
    }

    private static final class Pearl {
        private Vec3d position;
        private double vx, vy, vz;

        private Pearl(Vec3d position, Vec3d velocity) {
            this.position = position;
            this.vx = velocity.x();
            this.vy = velocity.y();
            this.vz = velocity.z();
        }

        // One tick: gravity, then drag, then the move; false when the move hits a block.
        private boolean step(BiPredicate<Vec3d, Vec3d> isClear) {
            vy -= PEARL_GRAVITY;
            vx *= PEARL_DRAG;
            vy *= PEARL_DRAG;
            vz *= PEARL_DRAG;
            Vec3d next = new Vec3d(position.x() + vx, position.y() + vy, position.z() + vz);
            if (!isClear.test(position, next)) return false;
            position = next;
            return true;
        }
    }
}
