package ralvavo.macecore;

public final class SlotClamp {
    private SlotClamp() {}
    /**
     * Clamps slot to 0..2, then to the last valid index; for example, slot 5 with size 2 gives 2,
     * then min(2, 1) = 1. A size of 0 gives 0.
     */
    public static int clampSlot(int slot, int inventorySize) {
        int hotbarMax = Math.clamp(slot, 0, 2);
        return Math.min(hotbarMax, Math.max(0, inventorySize - 1));
    }
}
