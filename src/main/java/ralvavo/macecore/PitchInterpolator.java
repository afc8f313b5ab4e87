/*
 * Eases a pitch from one angle to another over a duration in nanoseconds with a cubic ease-out,
 * so it moves fastest at the start. retarget keeps the value at that instant as the new start
 * and restarts the same duration toward the new angle. Active from start until reset; current
 * is the value of the last start, retarget or sample, and is kept after reset.
 */
package ralvavo.macecore;

public final class PitchInterpolator {
    private float from;
    private float to;
    private long startNanos;
    private long durationNanos;
    private float current;
    private boolean active;

    public void start(float from, float to, long nowNanos, long durationNanos) {
        this.from = from;
        this.to = to;
        this.startNanos = nowNanos;
        this.durationNanos = durationNanos;
        this.current = from;
        this.active = true;
    }

    public void retarget(float to, long nowNanos) {
        start(sample(nowNanos), to, nowNanos, durationNanos);
    }

    public float sample(long nowNanos) {
        if (!active) return current;
        // Example: halfway through, 1 - 0.5³ = 0.875 of the way is covered.
        double t = durationNanos <= 0L ? 1.0
                : Math.clamp((nowNanos - startNanos) / (double) durationNanos, 0.0, 1.0);
        double eased = 1.0 - Math.pow(1.0 - t, 3.0);
        current = (float) (from + (to - from) * eased);
        return current;
    }

    public float current() {
        return current;
    }

    public boolean isActive() {
        return active;
    }

    public void reset() {
        active = false;
    }
}
