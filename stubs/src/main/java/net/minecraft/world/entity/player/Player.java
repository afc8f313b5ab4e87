/*
 * Stand-in for Minecraft's Player (host not available here): only the members macecore calls,
 * plus the setters a scene is arranged with. The main hand is the selected inventory slot. The
 * attack charge (attackStrengthTicker) grows each tick and restarts on an attack or when a
 * different item comes into the main hand; a full charge takes 20 / attack speed ticks.
 */
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private final Inventory inventory = new Inventory(this);
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    public int attackStrengthTicker;
    private Item lastItemInMainHand;

    protected Player(Level level, String name, UUID uuid) {
        super(level, "player", 0.6F, 1.8F, 1.62F);
        this.name = name;
        this.uuid = uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        attackStrengthTicker++;
        Item held = getMainHandItem().getItem();
        if (held != lastItemInMainHand) {
            resetAttackStrengthTicker();
            lastItemInMainHand = held;
        }
    }

    @Override
    public Component getName() {
        return Component.literal(name);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setItem(inventory.getSelectedSlot(), stack);
        else super.setItemSlot(slot, stack);
    }

    /** The attack charge from 0 to 1, partialTick ticks ahead. */
    public float getAttackStrengthScale(float partialTick) {
        float delay = 20.0F / getMainHandItem().getItem().getAttackSpeed();
        return Math.clamp((attackStrengthTicker + partialTick) / delay, 0.0F, 1.0F);
    }

    public void resetAttackStrengthTicker() {
        attackStrengthTicker = 0;
    }

    public double entityInteractionRange() {
        return 3.0;
    }

    public void startFallFlying() {
        setFallFlying(true);
    }

    /** Shows a message to this player; only the local player has a screen to show it on. */
    public void displayClientMessage(Component message, boolean overlay) {
    }
}
