/*
 * Stand-in for Minecraft's Enchantments (host not available here): the keys macecore names, and
 * the bootstrap that fills a level's enchantment registry with them.
 */
package net.minecraft.world.item.enchantment;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Enchantments {
    public static final ResourceKey<Enchantment> DENSITY = key("density");
    public static final ResourceKey<Enchantment> BREACH = key("breach");
    public static final ResourceKey<Enchantment> SMITE = key("smite");
    private static final List<ResourceKey<Enchantment>> ALL = List.of(DENSITY, BREACH, SMITE);

    private Enchantments() {
    }

    private static ResourceKey<Enchantment> key(String name) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(name));
    }

    /**
     * Registers only the three keys above, each with just a translatable description, without the
     * costs, slots and effects Minecraft's enchantments carry.
     */
    public static void bootstrap(Registry<Enchantment> registry) {
        for (ResourceKey<Enchantment> key : ALL) {
            registry.register(key.location(), new Enchantment(Component.translatable("enchantment.minecraft." + key.location().getPath())));
        }
    }
}
