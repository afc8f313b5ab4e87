/*
 * Stand-in for Minecraft's LivingEntity (host not available here): only the members macecore
 * calls, plus the setters a scene is arranged with. Equipment by slot, the item in use,
 * fall flying, the swing and the client's damage-event handling (hooked by a mixin). tick stops a
 * use whose item left the hand and fall flying without an elytra worn.
 */
package net.minecraft.world.entity;

import java.util.EnumMap;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final EnumMap<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private boolean fallFlying;
    protected boolean jumping;
    public float zza;
    public int hurtTime;
    public boolean swinging;
    public InteractionHand swingingArm;

    protected LivingEntity(Level level, String typeName, float width, float height, float eyeHeight) {
        super(level, typeName, width, height, eyeHeight);
    }

    protected LivingEntity(Level level, String typeName, float width, float height) {
        super(level, typeName, width, height);
    }

    @Override
    public void tick() {
        super.tick();
        if (isUsingItem() && getItemInHand(usedHand) != useItem) stopUsingItem();
        if (fallFlying && !getItemBySlot(EquipmentSlot.CHEST).is(Items.ELYTRA)) fallFlying = false;
        if (hurtTime > 0) hurtTime--;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public double getGravity() {
        return 0.08;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemInHand(InteractionHand.MAIN_HAND);
    }

    public ItemStack getOffhandItem() {
        return getItemInHand(InteractionHand.OFF_HAND);
    }

    public boolean isHolding(Item item) {
        return getMainHandItem().is(item) || getOffhandItem().is(item);
    }

    /** Starts holding the item in that hand in use (drawing a trident, raising a shield). */
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (stack.isEmpty() || isUsingItem()) return;
        useItem = stack;
        usedHand = hand;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
    }

    /** The use key was let go: the item in use is released. */
    public void releaseUsingItem() {
        stopUsingItem();
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public boolean isBlocking() {
        return isUsingItem() && useItem.is(Items.SHIELD);
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    protected void setFallFlying(boolean fallFlying) {
        this.fallFlying = fallFlying;
    }

    public boolean isJumping() {
        return jumping;
    }

    /** The jump's upward push; the stand-in has no physics to carry it further. */
    public void jumpFromGround() {
        setDeltaMovement(getDeltaMovement().x, 0.42, getDeltaMovement().z);
    }

    public void swing(InteractionHand hand) {
        swinging = true;
        swingingArm = hand;
    }

    /** The server reported damage from the source: the hurt animation starts. */
    public void handleDamageEvent(DamageSource source) {
        hurtTime = 10;
    }
}
