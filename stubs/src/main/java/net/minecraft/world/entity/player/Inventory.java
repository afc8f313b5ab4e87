/*
 * Stand-in for Minecraft's Inventory (host not available here): only the members macecore calls,
 * plus setItem for arranging a scene. Slots 0-8 are the hotbar and 0-35 the main inventory;
 * slots 36-39 are the armour (feet, legs, chest, head) and 40 the offhand, which live on the
 * player. The selected hotbar slot is the main hand. Iteration runs over every slot in order.
 */
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.Iterator;
import java.util.stream.IntStream;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Iterable<ItemStack> {
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND
    };
    private final ItemStack[] items = new ItemStack[36];
    private final Player player;
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public int getContainerSize() {
        return items.length + EQUIPMENT_SLOTS.length;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public ItemStack getItem(int slot) {
        return slot < items.length ? items[slot] : player.getItemBySlot(EQUIPMENT_SLOTS[slot - items.length]);
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.length) items[slot] = stack;
        else player.setItemSlot(EQUIPMENT_SLOTS[slot - items.length], stack);
    }

    /** Takes the whole selected stack or one item of it; what was taken. */
    public ItemStack removeFromSelected(boolean wholeStack) {
        ItemStack stack = items[selected];
        if (stack.isEmpty()) return ItemStack.EMPTY;
        if (wholeStack || stack.getCount() == 1) {
            items[selected] = ItemStack.EMPTY;
            return stack;
        }
        ItemStack taken = stack.copy();
        taken.shrink(taken.getCount() - 1);
        stack.shrink(1);
        return taken;
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return IntStream.range(0, getContainerSize()).mapToObj(this::getItem).iterator();
    }
}
