/*
 * Stand-in for Minecraft's RegistryAccess (host not available here): only the members macecore
 * calls. The level's data-driven registries; here only the enchantment registry.
 */
package net.minecraft.core;

import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess() {
        Registry<Enchantment> enchantments = new Registry<>(Registries.ENCHANTMENT);
        Enchantments.bootstrap(enchantments);
        this.registries = Map.of(Registries.ENCHANTMENT, enchantments);
    }

    @SuppressWarnings("unchecked")
    public <T> Registry<T> lookupOrThrow(ResourceKey<? extends Registry<? extends T>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new NoSuchElementException("Missing registry: " + key);
        return (Registry<T>) registry;
    }
}
