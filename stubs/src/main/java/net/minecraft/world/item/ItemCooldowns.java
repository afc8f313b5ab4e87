/*
 * Stand-in for Minecraft's ItemCooldowns (host not available here): only the members macecore
 * calls, plus addCooldown used by throwing items. Cooldowns count player ticks per item.
 */
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Cooldown> cooldowns = new HashMap<>();
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    /** The share of the item's cooldown still left, from 1 just after use down to 0. */
    public float getCooldownPercent(ItemStack stack, float partialTick) {
        Cooldown cooldown = cooldowns.get(stack.getItem());
        if (cooldown == null) return 0.0F;
        float left = cooldown.endTime - (tickCount + partialTick);
        return Math.clamp(left / (cooldown.endTime - cooldown.startTime), 0.0F, 1.0F);
    }

    public void addCooldown(ItemStack stack, int ticks) {
        cooldowns.put(stack.getItem(), new Cooldown(tickCount, tickCount + ticks));
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(cooldown -> cooldown.endTime <= tickCount);
    }

    private record Cooldown(int startTime, int endTime) {
    }
}
