/*
 * Stand-in for Minecraft's Enchantment (host not available here): only what an enchantment
 * registry entry needs, its description.
 */
package net.minecraft.world.item.enchantment;

import net.minecraft.network.chat.Component;

public record Enchantment(Component description) {
}
