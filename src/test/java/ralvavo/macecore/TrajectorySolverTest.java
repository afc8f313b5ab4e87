/*
 * The maths under pearl catching: the solver's answer for clear, blocked and uncatchable throws,
 * and the pitch easing's endpoints and retargeting.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.function.BiPredicate;

import org.junit.jupiter.api.Test;

class TrajectorySolverTest {
    private static final TrajectorySolver.Vec3d EYE = new TrajectorySolver.Vec3d(0.0, 65.62, 0.0);
    private static final TrajectorySolver.Vec3d LAUNCH = new TrajectorySolver.Vec3d(0.0, 65.52, 0.0);
    private static final TrajectorySolver.Vec3d STILL = new TrajectorySolver.Vec3d(0.0, 0.0, 0.0);
    // 1.5 blocks a tick, 60 degrees up, facing +Z.
    private static final TrajectorySolver.Vec3d UP_60 = new TrajectorySolver.Vec3d(0.0, 1.299, 0.75);

    private static TrajectorySolver.AimSolution solve(TrajectorySolver.Vec3d velocity, TrajectorySolver.Vec3d playerVelocity,
                                                      BiPredicate<TrajectorySolver.Vec3d, TrajectorySolver.Vec3d> isClear) {
        return TrajectorySolver.solveLaunch(LAUNCH, velocity, EYE, playerVelocity, 1, 2, 0f, true, false, isClear);
    }

    @Test
    void clearThrowGivesAPitchInRangePointingAtTheCatchPoint() {
        TrajectorySolver.AimSolution aim = solve(UP_60, STILL, (from, to) -> true);
        assertNotNull(aim);
        assertTrue(aim.pitch() < 0f && aim.pitch() > -90f, "pitch " + aim.pitch());
        TrajectorySolver.Vec3d at = aim.start();
        assertTrue(at.y() > LAUNCH.y() && at.z() > 0.0);
        assertEquals(-Math.toDegrees(Math.atan2(at.y() - LAUNCH.y(), at.z())), aim.pitch(), 1e-3);
        assertEquals(-90f, solve(new TrajectorySolver.Vec3d(0.0, 1.5, 0.0), STILL, (from, to) -> true).pitch(), 1e-3f);
    }

    @Test
    void blockedOrUncatchableThrowGivesNoAim() {
        assertNull(solve(UP_60, STILL, (from, to) -> false));
        // The player has stepped 1 block forward since the throw; only the charge's line, which
        // starts 0.1 below the eye there, is blocked.
        assertNull(TrajectorySolver.solveLaunch(LAUNCH, UP_60, new TrajectorySolver.Vec3d(0.0, 65.62, 1.0), STILL, 1, 2, 0f,
                true, false, (from, to) -> from.z() != 1.0));
        // Only the pearl's path is blocked.
        assertNull(TrajectorySolver.solveLaunch(LAUNCH, UP_60, new TrajectorySolver.Vec3d(0.0, 65.62, 1.0), STILL, 1, 2, 0f,
                true, false, (from, to) -> from.z() == 1.0));
        // A pearl outrunning the 1.5 blocks a tick charge for the whole 100 ticks is never met.
        assertNull(solve(new TrajectorySolver.Vec3d(0.0, 0.0, 10.0), STILL, (from, to) -> true));
    }

    @Test
    void easingRunsFromTheStartValueToTheTargetAndRetargetsFromWhereItIs() {
        PitchInterpolator pitch = new PitchInterpolator();
        assertFalse(pitch.isActive());
        pitch.start(-10f, -50f, 1_000L, 100L);
        assertTrue(pitch.isActive());
        assertEquals(-10f, pitch.sample(1_000L));
        float mid = pitch.sample(1_050L);
        assertTrue(mid < -10f && mid > -50f);
        assertEquals(-50f, pitch.sample(1_100L));
        assertEquals(-50f, pitch.sample(9_000L));

        pitch.start(-10f, -50f, 1_000L, 100L);
        mid = pitch.sample(1_050L);
        pitch.retarget(20f, 1_050L);
        assertEquals(mid, pitch.current());
        assertEquals(mid, pitch.sample(1_050L));
        assertEquals(20f, pitch.sample(1_150L));
        pitch.reset();
        assertFalse(pitch.isActive());
        assertEquals(20f, pitch.sample(2_000L));
    }
}
