/*
 * Decides whether a numbered value runs steadily forward within one stream, where a stream is four
 * keys compared by identity. Any null key resets the state and returns false. A new stream or a
 * jump restarts the streak at 1. Repeating the last value keeps the streak, and stepping by
 * exactly +1 raises it, capped at 2. With the same keys, the values 5, 5, 6, 6 give false, false,
 * true, true.
 */
package ralvavo.macecore;

final class SequenceGate {
    private Object firstKey;
    private Object secondKey;
    private Object thirdKey;
    private Object fourthKey;
    private long lastValue = Long.MIN_VALUE;
    private int streak;

    boolean isStable(Object first, Object second, Object third, Object fourth, long value) {
        if (first == null || second == null || third == null || fourth == null) {
            reset();
            return false;
        }
        boolean sameStream = firstKey == first
                && secondKey == second
                && thirdKey == third
                && fourthKey == fourth;
        boolean forwardContinuation = sameStream
                && (value == lastValue || value == lastValue + 1);
        // A repeated value adds nothing, so only a +1 step can take the streak from 1 to 2.
        streak = forwardContinuation ? Math.min(2, streak + (value != lastValue ? 1 : 0)) : 1;
        firstKey = first;
        secondKey = second;
        thirdKey = third;
        fourthKey = fourth;
        lastValue = value;
        return streak >= 2;
    }

    /**
     * Restores the starting state so the next call with non-null keys begins a new stream.
     */
    private void reset() {
        firstKey = null;
        secondKey = null;
        thirdKey = null;
        fourthKey = null;
        streak = 0;
        lastValue = Long.MIN_VALUE;
    }
}
