/*
 * Stand-in for Minecraft's Items (host not available here): the items macecore names and those the
 * stand-in client's scene and jobs hold (weapons, armour, throwables, rockets). Each registers
 * under its vanilla id.
 */
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;

/**
 * Holds only a handful of Minecraft's items, so any other vanilla id has no field here and is
 * missing from the item registry.
 */
public final class Items {
    public static final Item AIR = register("air", new Item());
    public static final Item MACE = register("mace", new Item().attackSpeed(0.6F));
    public static final Item NETHERITE_SWORD = register("netherite_sword", new Item().attackSpeed(1.6F));
    public static final Item NETHERITE_AXE = register("netherite_axe", new Item().attackSpeed(1.0F).tag(ItemTags.AXES));
    public static final Item NETHERITE_SPEAR = register("netherite_spear", new Item().attackSpeed(1.2F).heldInUse());
    public static final Item TRIDENT = register("trident", new Item().attackSpeed(1.1F).heldInUse());
    public static final Item SHIELD = register("shield", new Item().heldInUse());
    public static final Item ELYTRA = register("elytra", new Item().wornIn(EquipmentSlot.CHEST));
    public static final Item NETHERITE_CHESTPLATE = register("netherite_chestplate", new Item().wornIn(EquipmentSlot.CHEST));
    public static final Item ENDER_PEARL = register("ender_pearl", new EnderpearlItem());
    public static final Item WIND_CHARGE = register("wind_charge", new WindChargeItem());
    public static final Item FIREWORK_ROCKET = register("firework_rocket", new FireworkRocketItem());
    public static final Item SPLASH_POTION = register("splash_potion", new SplashPotionItem());

    private Items() {
    }

    private static Item register(String name, Item item) {
        BuiltInRegistries.ITEM.register(Identifier.withDefaultNamespace(name), item);
        return item;
    }
}
