/*
 * Stand-in for Minecraft's BuiltInRegistries (host not available here): only the members macecore
 * calls. Items register themselves here when Items is loaded.
 */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>(Registries.ITEM);

    private BuiltInRegistries() {
    }
}
