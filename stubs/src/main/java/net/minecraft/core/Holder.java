/*
 * Stand-in for Minecraft's Holder (host not available here): only the members macecore calls. A
 * registry entry: its value and the id it is registered under.
 */
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    T value();

    /** The registry id, e.g. "minecraft:density". */
    String getRegisteredName();

    record Reference<T>(ResourceKey<T> key, T value) implements Holder<T> {
        @Override
        public String getRegisteredName() {
            return key.location().toString();
        }
    }
}
