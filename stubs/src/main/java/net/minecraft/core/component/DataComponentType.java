/*
 * Stand-in for Minecraft's DataComponentType (host not available here): only the members macecore
 * calls. The key of one kind of data an item stack can carry.
 */
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
