/*
 * Stand-in for Minecraft's ItemTags (host not available here): only the tags macecore names.
 * Membership is declared by the items in Items.
 */
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class ItemTags {
    public static final TagKey<Item> AXES = TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("axes"));

    private ItemTags() {
    }
}
