/*
 * Decides which owner may move the player's aim in a given tick. The first claim of a tick wins;
 * within that tick the holder may claim again, a claim with a strictly higher priority takes
 * over, and every other claim is refused. A claim for a different tick starts afresh.
 */
package ralvavo.shared;

public final class AimCoordinator {
    private static String holder;
    private static int holderPriority;
    private static int holderTick;

    private AimCoordinator() {
    }

    public static synchronized boolean claim(String owner, int priority, int tick) {
        if (holder != null && holderTick == tick
                && !holder.equals(owner) && priority <= holderPriority) return false;
        // A repeated claim by the holder keeps the higher of its two priorities.
        if (holder != null && holderTick == tick && holder.equals(owner)) {
            priority = Math.max(priority, holderPriority);
        }
        holder = owner;
        holderPriority = priority;
        holderTick = tick;
        return true;
    }
}
