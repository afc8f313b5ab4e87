/*
 * Stand-in for Minecraft's Item (host not available here): only the members macecore calls, plus
 * the vanilla right-click use the stand-in game performs. toString is the registry id, e.g.
 * "minecraft:mace". An item may be worn in an armour slot (use swaps it with what is worn there)
 * or held in use (trident, spear, shield); throwing and boosting items are subclasses.
 */
package net.minecraft.world.item;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item {
    final Set<TagKey<Item>> tags = new HashSet<>();
    private float attackSpeed = 4.0F;
    private EquipmentSlot wornIn;
    private boolean heldInUse;

    Item attackSpeed(float attackSpeed) {
        this.attackSpeed = attackSpeed;
        return this;
    }

    Item wornIn(EquipmentSlot slot) {
        this.wornIn = slot;
        return this;
    }

    Item heldInUse() {
        this.heldInUse = true;
        return this;
    }

    Item tag(TagKey<Item> tag) {
        tags.add(tag);
        return this;
    }

    /** Attacks per second with this item in the main hand; 4 is an empty hand. */
    public float getAttackSpeed() {
        return attackSpeed;
    }

    public Component getName(ItemStack stack) {
        Identifier id = BuiltInRegistries.ITEM.getKey(this);
        return Component.translatable("item." + id.getNamespace() + "." + id.getPath());
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    /** The vanilla right-click with this item in the given hand. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (wornIn != null) {
            ItemStack held = player.getItemInHand(hand);
            ItemStack worn = player.getItemBySlot(wornIn);
            player.setItemSlot(wornIn, held);
            player.setItemInHand(hand, worn);
            return InteractionResult.SUCCESS;
        }
        if (heldInUse) {
            player.startUsingItem(hand);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ITEM.getKey(this));
    }
}
