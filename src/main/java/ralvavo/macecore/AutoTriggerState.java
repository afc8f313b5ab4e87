/*
 * Whether auto trigger (smartR) is active right now. tick, run at the end of each client tick,
 * reads the auto-trigger key: in hold mode the trigger is ready while the key is held, in toggle
 * mode each press flips it on or off. With fallingTrigger it is also ready while the player falls
 * faster than 0.45 blocks per tick above the current target (an auto-target pearl, then
 * targetEntity, then targetMob). Never ready while smartR is off. reset drops the toggle, and is
 * called when the activation mode or the key changes.
 */
package ralvavo.macecore;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

public final class AutoTriggerState {
    private static boolean toggledOn;
    private static boolean ready;

    private AutoTriggerState() {
    }

    public static boolean isTriggerReady() {
        return MacecoreClient.clientConfig.smartR && ready;
    }

    public static void reset() {
        toggledOn = false;
        ready = false;
    }

    public static void tick(Minecraft mc) {
        KeyMapping key = KeyBindings.getRightClickKey();
        // Presses are drained every tick, so none made while smartR is off or in hold mode flip
        // the toggle later.
        int presses = 0;
        while (key.consumeClick()) presses++;
        if (!MacecoreClient.clientConfig.smartR) {
            reset();
            return;
        }
        if (MacecoreClient.clientConfig.autoTriggerToggle && presses % 2 == 1) toggledOn = !toggledOn;
        boolean keyActive = MacecoreClient.clientConfig.autoTriggerToggle ? toggledOn : key.isDown();
        ready = keyActive || MacecoreClient.clientConfig.fallingTrigger && isFallingOverTarget(mc);
    }

    private static boolean isFallingOverTarget(Minecraft mc) {
        if (mc.player == null || mc.level == null) return false;
        Entity target = MacecoreClient.isAutoTargetPearl(MacecoreClient.targetMob) ? MacecoreClient.targetMob
                : MacecoreClient.targetEntity != null ? MacecoreClient.targetEntity : MacecoreClient.targetMob;
        return target != null && target.isAlive() && mc.player.getDeltaMovement().y < -0.45
                && mc.player.getY() > target.getY();
    }
}
