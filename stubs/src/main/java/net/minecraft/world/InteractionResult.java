/*
 * Stand-in for Minecraft's InteractionResult (host not available here): the outcome of using an
 * item. PASS lets the next handler (or the vanilla use) act.
 */
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS;

    /** True when the use was taken: SUCCESS or CONSUME. */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
