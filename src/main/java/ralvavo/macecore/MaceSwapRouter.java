/*
 * Turns the player's attack on each client tick into a weapon swap aimed at the entity under the
 * crosshair. It first checks the client state and records that entity in MacecoreClient's shared
 * target fields. It then tries, in order, an axe swap for a shield slam, an empty-hand mace swap,
 * routing for a held axe and routing for a held sword, trident or spear, and each branch returns
 * once it has acted. The enchantment choice uses one falling test throughout: vertical speed below
 * -0.45 while above the target picks Density, listed undead mobs pick Smite, and other cases pick
 * Breach, each with a fallback to any mace.
 */
package ralvavo.macecore;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.skeleton.Bogged;
import net.minecraft.world.entity.monster.skeleton.Skeleton;
import net.minecraft.world.entity.monster.skeleton.Stray;
import net.minecraft.world.entity.monster.zombie.Drowned;
import net.minecraft.world.entity.monster.zombie.Husk;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.monster.zombie.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;

public class MaceSwapRouter {
    /*============================================================
     Externals & shared state
    ============================================================*/
    public static boolean holdingTrident = false;
    /**
     * Both flags are set only in the sword routing branch, before its target check, so they keep
     * their last value while other items are held; there they choose the sound and log text after
     * a Density swap.
     */
    public static boolean holdingSpear = false;
    /*============================================================
     Internal helpers
    ============================================================*/

    private static boolean swapToMaceAndLog(Player player, String message) {
        // Swaps to any hotbar mace found by name and logs only on a reported success; callers use
        // the boolean to decide whether to call finishSwap and return.
        if (MacecoreClient.swapSlot(player, "mace")) {
            MacecoreClient.sendLog(message, player);
            return true;
        }
        return false;
    }

    /**
     * Counts the hand as empty when it holds none of the weapons the other branches route, so a
     * block, food or a bare hand all qualify, but only with the premium entitlement and the
     * emptySwapping option.
     */
    private static boolean canEmptySwap(Player player) {
        if (!MacecoreClient.premiumEntitled() || !MacecoreClient.clientConfig.emptySwapping) return false;
        var held = player.getMainHandItem();

        // Only swap from a hand that holds none of the weapon types handled elsewhere.
        String name = held.getItem().getName(held).toString();

        // The sword test reads the item's display name text, while the spear test reads the item's
        // own toString, so the two checks match against different strings.
        return !held.is(Items.MACE)
                && !held.is(ItemTags.AXES)
                && !name.contains("sword")
                && held.getItem() != Items.TRIDENT
                && !held.getItem().toString().contains("spear");
    }

    /**
     * Counts maces across the whole inventory and returns false as soon as a second one appears;
     * zero maces also gives false. Example: maces in two slots make count reach 2 at the second
     * one, and the method returns false at once.
     */
    private static boolean hasSingleMace(Player player) {
        int count = 0;
        for (var item : player.getInventory()) {
            if (item.is(Items.MACE)) {
                count++;
                if (count > 1) return false;
            }
        }
        return count == 1;
    }

    /**
     * True only for a player target blocking with a shield while the local player is not gliding,
     * falls faster than 0.45 per tick and is above the target, with both an axe and a mace on the
     * hotbar; a null or non-player target returns false at the instanceof check.
     */
    static boolean canShieldSlam(Player player, Entity target) {
        if (!MacecoreClient.clientConfig.shieldSlamming) return false;
        if (!(target instanceof Player targetPlayer)) return false;

        // Because && binds tighter than ||, the swordSwapping flag gates only the sword case, and
        // an empty-swap hand qualifies on its own.
        return  targetPlayer.isBlocking() &&
                targetPlayer.getUseItem().is(Items.SHIELD) &&
                !player.isFallFlying() &&
                player.getDeltaMovement().y < -0.45 &&
                player.getY() > targetPlayer.getY() &&
                (MacecoreClient.clientConfig.swordSwapping && player.getMainHandItem().getItem().toString().contains("sword") || canEmptySwap(player)) &&
                MacecoreClient.hasHotbarItem(player, "_axe") &&
                MacecoreClient.hasHotbarItem(player, "mace");
    }

    /**
     * Requires an empty-swap hand and a hotbar mace, plus either a full attack charge or, with
     * smart routing, a ready trigger while falling. Example: charge 0.6, smart routing on, trigger
     * ready, speed -0.8 gives true; the same at -0.3 gives false.
     */
    static boolean isReadyForMaceSmash(Player player, boolean smartRouting) {
        return  canEmptySwap(player) &&
                MacecoreClient.hasHotbarItem(player, "mace") &&
                (player.getAttackStrengthScale(0.0f) >= 1.0f ||
                        (smartRouting && AutoTriggerState.isTriggerReady() &&
                                player.getDeltaMovement().y < -0.45));
    }

    /**
     * Each stage returns once it acts, so a later stage runs only after the earlier ones
     * have declined.
     */
    public static void onClientTick(Minecraft client, Player player) {

        // Covers every client field dereferenced below, including client.level, which the particle
        // calls use.
        if (client == null || player == null || client.player == null || client.level == null)
            return;
        // A crosshair entity that is not allowed clears both stored targets and skips all routing
        // for this tick.
        if (client.crosshairPickEntity != null && !MacecoreClient.isTargetAllowed(client.crosshairPickEntity)) {

            MacecoreClient.targetEntity = null;
            MacecoreClient.targetMob = null;
            return;
        }

        // When the throwing spear mod reports that it takes over the use action, the tick ends
        // before any target bookkeeping.
        if (SwordcoreBridge.shouldRedirectUse(client)) return;

        /*============================================================
         Target acquisition and logging (de-duplicated)
        ============================================================*/
        if (client.crosshairPickEntity != null) {
            // A player target replaces targetEntity and clears targetMob; the announcement fires
            // only when the stored target changes, so aiming at one player for many ticks
            // announces it once.
            if (client.crosshairPickEntity instanceof Player crosshairTarget) {
                if (MacecoreClient.targetEntity != crosshairTarget || MacecoreClient.targetMob != null) {
                    MacecoreClient.targetEntity = crosshairTarget;
                    MacecoreClient.targetMob = null;
                    MacecoreClient.announceTarget(MacecoreClient.targetEntity, client.player);
                }
            } else {
                // Any non-player target clears targetEntity, but an entity whose name text
                // contains "charge" or "pearl" is not stored, so targetMob keeps its previous
                // value.
                MacecoreClient.targetEntity = null;
                if (!client.crosshairPickEntity.getName().toString().contains("charge")
                        && !client.crosshairPickEntity.getName().toString().contains("pearl")) {
                    if (MacecoreClient.targetMob != client.crosshairPickEntity) {
                        MacecoreClient.targetMob = client.crosshairPickEntity;
                        MacecoreClient.announceTarget(MacecoreClient.targetMob, client.player);
                    }
                }
            }
        }

        // With swordSwapDensityOnly, a target outside the falling-above window only gets a
        // simulated hit and no swap, and an end crystal target always gets only a hit.
        if (client.crosshairPickEntity != null && !(player.getDeltaMovement().y < -0.45 && player.getY() > client.crosshairPickEntity.getY()) && MacecoreClient.clientConfig.Extras.swordSwapDensityOnly) {
            MacecoreClient.simulateHit();
            return;
        } else if (client.crosshairPickEntity != null && client.crosshairPickEntity.getName().toString().contains("entity.minecraft.end_crystal")) {
            MacecoreClient.simulateHit();
            return;
        }
        /*============================================================
         LMB attempt path (holding mace & aiming)
        ============================================================*/
        if (player.isHolding(Items.MACE)) MacecoreClient.simulateHit();
        // A held mace has already hit above without returning, so routing goes on; a blocking
        // player stops here and nothing is swapped this tick.
        if (player.isBlocking()) return;

        /*============================================================
            Shield-slam pre-phase (axe swap)
            ============================================================*/
        if (canShieldSlam(player, client.crosshairPickEntity)) {
            // The slot is saved before any swap, and canEmptySwap is read before it too, because
            // once an axe is in hand canEmptySwap would return false.
            int originalSlot = player.getInventory().getSelectedSlot();
            var canEmptySwap = canEmptySwap(player);

            // Success needs both a reported swap and an axe actually in hand; otherwise control
            // falls through to the mace smash stage.
            if (MacecoreClient.swapSlot(player, "_axe") && player.getMainHandItem().is(ItemTags.AXES)) {
                if (canEmptySwap) {
                    // Only an empty-hand origin is passed to prepareShieldSlam with its slot; a
                    // sword origin just swaps and hits.
                    MacecoreClient.prepareShieldSlam(player, originalSlot);
                }
                MacecoreClient.sendLog("Swapped to an axe to start a shield slam.", player);

                MacecoreClient.simulateHit(); // axe on shield
                return;
            }

        }

        /*============================================================
         Mace swap & log (density>breach only on mace wind-up) + gated empty-hand swap
        ============================================================*/
        Entity finalTarget = client.crosshairPickEntity;
        if (finalTarget != null && isReadyForMaceSmash(player, MacecoreClient.smartRRoutingInProgress)) {
            // The saved slot serves two purposes: it verifies that the swap moved the selection,
            // and it is passed to returnAfterEmptySwap afterwards.
            int originalSlot = player.getInventory().getSelectedSlot();

            // Decide which enchantment to target
            boolean useDensity = !player.isFallFlying() &&
                    ((player.getDeltaMovement().y < -0.45 && player.getY() > finalTarget.getY()) ||
                            (player.fallDistance > 8.0 && finalTarget instanceof Player));

            // Perform the swap
            if (useDensity) {
                // Density applies when the player is not gliding and either falls faster than
                // -0.45 above the target or has fallen over 8 blocks against a player. Example:
                // speed -0.3, fall distance 10, player target picks Density through the second
                // clause. If no Density mace is found, any mace is tried.
                if (!MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.DENSITY)) {
                    // Fallback: try any mace if density fails
                    if (!MacecoreClient.swapSlot(player, "mace")) {
                        return; // no mace at all
                    }
                }
            } else {
                // When no Breach mace is found, Density is tried only while falling below -0.45,
                // not gliding and holding exactly one mace; if that swap succeeds, useDensity
                // becomes true so the log names the Density window.
                if (!MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.BREACH)) {
                    // Fallback: if falling and carrying a single mace, grab density
                    if (player.isFallFlying() || player.getDeltaMovement().y >= -0.45 ||
                            !hasSingleMace(player) ||
                            !MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.DENSITY)) {
                        return; // no suitable mace
                    }
                    useDensity = true; // we ended up on density
                }
            }

            // Verify swap actually happened
            if (player.getInventory().getSelectedSlot() == originalSlot ||
                    !player.getMainHandItem().is(Items.MACE)) {
                return; // swap failed
            }

            // Play feedback sounds & particles
            MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
            MacecoreClient.playSound(SoundEvents.ENDER_EYE_DEATH, client);
            MacecoreClient.playSound(SoundEvents.TRIAL_SPAWNER_OPEN_SHUTTER, client);

            // With particles enabled, one particle appears one block above the target's position
            // and particlesMaker adds more around it.
            if (MacecoreClient.clientConfig.particleEffects) {
                client.level.addParticle(
                        ParticleTypes.TRIAL_SPAWNER_DETECTED_PLAYER_OMINOUS,
                        finalTarget.getX(),
                        finalTarget.getY() + 1.0,
                        finalTarget.getZ(),
                        0.0, 0.05, 0.0);

                MacecoreClient.particlesMaker(finalTarget, client, ParticleTypes.TRIAL_OMEN);
            }

            // Final log message (differentiated)
            MacecoreClient.sendLog(
                    "An empty swap was attempted (" + (useDensity ? "Density window" : "Breach") + ").",
                    player);

            // Hand the empty swap over with the original slot
            MacecoreClient.returnAfterEmptySwap(player, originalSlot);
            // The pre-swap slot is handed to returnAfterEmptySwap, and this stage returns, so axe
            // and sword routing never run in the same tick.
            return;
        }
        /*============================================================
         Axe swap routing (density>breach, smite on undead)
        ============================================================*/
        if (player.getMainHandItem().is(ItemTags.AXES)) {
            // With axeSwapping off, the axe only hits; control then reaches the sword check, which
            // an axe does not match.
            if (!MacecoreClient.clientConfig.axeSwapping) {
                MacecoreClient.simulateHit();
            } else if (client.crosshairPickEntity != null) {
                if (client.crosshairPickEntity instanceof Player crosshairTarget) {
                    // Unlike the stage above, this assignment announces the player on every tick
                    // the axe is aimed at it.
                    MacecoreClient.targetEntity = crosshairTarget;
                    MacecoreClient.announceTarget(MacecoreClient.targetEntity, client.player);
                }
                // Axe-specific target override
                if (MacecoreClient.targetEntity != null && MacecoreClient.targetEntity.isUsingItem() &&
                        MacecoreClient.targetEntity.getUseItem().is(Items.SHIELD)) {
                    MacecoreClient.simulateHit();
                    return;
                }
                // For these undead, Smite is tried first whether or not the player is falling.
                if (client.crosshairPickEntity instanceof Zombie || client.crosshairPickEntity instanceof Skeleton ||
                        client.crosshairPickEntity instanceof Husk || client.crosshairPickEntity instanceof WitherBoss ||
                        client.crosshairPickEntity instanceof Drowned || client.crosshairPickEntity instanceof Phantom ||
                        client.crosshairPickEntity instanceof ZombifiedPiglin) {

                    // SMITE priority even in density window
                    if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.SMITE)) {
                        MacecoreClient.sendLog("An axe swap was attempted (SMITE SWAP), \u00A78" +
                                "target entity is of the undead species.", player);
                        client.getSoundManager().play(SoundHelper.soundInstance(SoundEvents.BREEZE_CHARGE, 0.0F, 111.0F));
                        MacecoreClient.finishSwap(1);
                        return;
                    }
                    // Outside the density window, fall back to any mace
                    if (!(player.getDeltaMovement().y < -0.45 && player.getY() > client.crosshairPickEntity.getY())
                            && swapToMaceAndLog(player, "An axe swap was attempted (DEFAULT SWAP), no Smite mace was found.")) {
                        // Without a Smite mace, any mace is used only outside the falling window;
                        // inside it, control falls through to the Density attempt below.
                        MacecoreClient.finishSwap(1);
                        return;
                    }
                }

                // Same window as elsewhere: vertical speed below -0.45 and the player above the
                // target.
                if (player.getDeltaMovement().y < -0.45 && player.getY() > client.crosshairPickEntity.getY()) {
                    if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.DENSITY)) {
                        MacecoreClient.sendLog("An axe swap was attempted " +
                                "\u00A74(DENSITY SWAP), \u00A78player velocity below -0.4.", player);
                        client.getSoundManager().play(SoundHelper.soundInstance(SoundEvents.TRIAL_SPAWNER_OMINOUS_ACTIVATE, 2.0F, 111.0F));
                        // Here finishSwap receives a random 0 or 1, while every other call site
                        // passes 1.
                        MacecoreClient.finishSwap(new Random().nextInt(2));
                    } else if (swapToMaceAndLog(player, "An axe swap was attempted (DEFAULT SWAP), no Density mace was found.")) {
                        MacecoreClient.sendLog("An axe swap was attempted (DEFAULT SWAP), \u00A78" +
                                "player velocity below -0.4.", player);
                        MacecoreClient.finishSwap(1);
                    }

                } else {
                    // Outside the falling window, the order is Breach, then any mace, then a plain
                    // hit with a return when there is no mace at all.
                    if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.BREACH)) {
                        MacecoreClient.sendLog("An axe swap was attempted " +
                                "\u00A7b(BREACH SWAP), \u00A78player velocity below -0.4.", player);
                        if (MacecoreClient.clientConfig.particleEffects)
                            client.level.addParticle(ParticleTypes.SWEEP_ATTACK, client.crosshairPickEntity.getX(),
                                    client.crosshairPickEntity.getY() + 0.5, client.crosshairPickEntity.getZ(), 0.0, 0.05, 0.0);
                        client.getSoundManager().play(SoundHelper.soundInstance(SoundEvents.VAULT_OPEN_SHUTTER, 2.0F, 111.0F));
                        MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.TRIAL_OMEN);
                        MacecoreClient.finishSwap(1);
                    } else if (swapToMaceAndLog(player, "An axe swap was attempted (DEFAULT SWAP), no Breach mace was found.")) {
                        // This path does not return; the sword check that follows does not match
                        // the mace or axe now in hand.
                        MacecoreClient.finishSwap(1);

                    } else {
                        MacecoreClient.simulateHit();
                        return;
                    }
                }
            }
        }

        /*============================================================
            Sword routing (density>breach, smite on undead)
            ============================================================*/
        if (player.getMainHandItem().getItem().getName(player.getMainHandItem()).toString().contains("sword") || player.getMainHandItem().getItem() == Items.TRIDENT || client.player.getMainHandItem().getItem().toString().contains("spear")) {
            // Both flags are read from the main hand before any swap, so they describe the
            // original item.
            holdingTrident = player.getMainHandItem().getItem() == Items.TRIDENT;
            holdingSpear = client.player.getMainHandItem().getItem().toString().contains("spear");
            if (client.crosshairPickEntity != null) {
                if (MacecoreClient.clientConfig.swordSwapping) {
                    // A spear against a blocking player, while falling above them and not gliding,
                    // swaps to an axe; swapSlot is last in the && chain, so it runs only when
                    // every other condition holds.
                    if (client.player.getMainHandItem().getItem().toString().contains("spear") && client.crosshairPickEntity instanceof Player crosshairTarget && crosshairTarget.isBlocking() &&
                            player.getDeltaMovement().y < -0.45 && player.getY() > client.crosshairPickEntity.getY() && !client.player.isFallFlying()
                            && MacecoreClient.swapSlot(client.player, "_axe")) {
                        // handleSpearShieldSwap is given the player target that was just confirmed
                        // to be blocking.
                        MacecoreClient.handleSpearShieldSwap(player, crosshairTarget);
                        MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.CRIT);
                        MacecoreClient.sendLog("A spear to axe swap was attempted to disable a shield \u00A74" + "(SPEAR SWAP), \u00A78player velocity below -0.4.", player);
                        MacecoreClient.finishSwap(1);
                        return;
                    }
                    // Density window for sword, trident and spear: a Density mace first, then any
                    // mace, with sound and log chosen by the original item.
                    if (player.getDeltaMovement().y < -0.45 && player.getY() > client.crosshairPickEntity.getY() && !client.player.isFallFlying()) {
                        if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.DENSITY)) {

                            if (!holdingTrident && !holdingSpear) {
                                MacecoreClient.playSound(SoundEvents.BELL_BLOCK, client);
                                MacecoreClient.sendLog("A sword swap was attempted \u00A74(DENSITY SWAP), \u00A78" + "player velocity below -0.4.", player);
                            } else if (holdingTrident) {
                                MacecoreClient.playSound(SoundEvents.BABY_CHICKEN_SOUND_SET.hurtSound().orElseThrow().value(), client);
                                MacecoreClient.sendLog("A trident swap was attempted \u00A74(DENSITY SWAP), \u00A78" + "player velocity below -0.4.", player);
                            } else if (holdingSpear) {
                                MacecoreClient.playSound(SoundEvents.TRIDENT_THUNDER.value(), client);
                                MacecoreClient.sendLog("A spear swap was attempted \u00A74(DENSITY SWAP), \u00A78" + "player velocity below -0.4.", player);
                            }

                            MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.RAID_OMEN);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.RAID_OMEN);
                            MacecoreClient.finishSwap(1);
                        } else if (MacecoreClient.swapSlot(player, "mace")) {
                            MacecoreClient.sendLog("A sword swap was attempted " + "\u00A76(REGULAR SWAP), \u00A78player velocity below -0.4.", player);
                            MacecoreClient.playSound(SoundEvents.AXE_STRIP.value(), client);
                            MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.RAID_OMEN);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.RAID_OMEN);
                            MacecoreClient.finishSwap(1);
                        }
                    } else if (client.player.fallDistance > 8.0 && !client.player.isFallFlying() && client.crosshairPickEntity instanceof Player) {

                        // A fall of over 8 blocks against a player, outside the speed window,
                        // still picks Density first, then any mace.
                        if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.DENSITY)) {
                            MacecoreClient.sendLog("A sword swap was attempted" + " \u00A74(DENSITY SWAP), \u00A78player high fall distance override", player);
                            MacecoreClient.playSound(SoundEvents.BELL_BLOCK, client);
                            MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.RAID_OMEN);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.RAID_OMEN);
                            MacecoreClient.finishSwap(1);
                        } else if (swapToMaceAndLog(player, "A sword swap was attempted (DEFAULT SWAP), no Density mace was found for high fall distance override.")) {
                            MacecoreClient.finishSwap(1);
                        }
                    } else if (client.crosshairPickEntity instanceof Husk || client.crosshairPickEntity instanceof Zombie || client.crosshairPickEntity instanceof Skeleton || client.crosshairPickEntity instanceof Stray || client.crosshairPickEntity instanceof Bogged) {
                        // This undead list differs from the axe list: husk, zombie, skeleton,
                        // stray and bogged. Smite is tried first, then Breach, then any mace.
                        if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.SMITE)) {

                            MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
                            MacecoreClient.playSound(SoundEvents.ENDER_EYE_DEATH, client);
                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.POOF);

                            // The sweep sound and particle play only when the attack charge is
                            // exactly 1.0.
                            if (client.player.getAttackStrengthScale(0.0F) == 1.0F) {
                                MacecoreClient.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, client);

                                if (MacecoreClient.clientConfig.particleEffects)
                                    client.level.addParticle(ParticleTypes.SWEEP_ATTACK, client.crosshairPickEntity.getX(), client.crosshairPickEntity.getY() + 1.0, client.crosshairPickEntity.getZ(), 0.0, 0.05, 0.0);
                            }
                            MacecoreClient.sendLog("A sword swap was attempted \u00A7b(SMITE SWAP), \u00A78Entity is of the undead species.", player);
                            MacecoreClient.finishSwap(1);
                            return;
                        } else if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.BREACH)) {
                            MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
                            MacecoreClient.playSound(SoundEvents.ENDER_EYE_DEATH, client);

                            if (client.player.getAttackStrengthScale(0.0F) == 1.0F) {
                                MacecoreClient.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, client);

                                if (MacecoreClient.clientConfig.particleEffects)
                                    client.level.addParticle(ParticleTypes.SWEEP_ATTACK, client.crosshairPickEntity.getX(), client.crosshairPickEntity.getY() + 1.0, client.crosshairPickEntity.getZ(), 0.0, 0.05, 0.0);
                            }

                            MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.TRIAL_OMEN);
                            MacecoreClient.sendLog("A sword swap was attempted \u00A7b(BREACH SWAP), \u00A78player velocity near 0.0 or below opponent.", player);

                        } else if (swapToMaceAndLog(player, "A sword swap was attempted (DEFAULT SWAP), no Smite or Breach mace was found.")) {
                            MacecoreClient.finishSwap(1);
                            return;
                        }
                    } else if (MacecoreClient.swapSlotEnchSelect(player, "minecraft:mace", Enchantments.BREACH)) {
                        MacecoreClient.playSound(SoundEvents.BEACON_DEACTIVATE, client);
                        MacecoreClient.playSound(SoundEvents.ENDER_EYE_DEATH, client);

                        if (client.player.getAttackStrengthScale(0.0F) == 1.0F) {
                            MacecoreClient.playSound(SoundEvents.PLAYER_ATTACK_SWEEP, client);

                            if (MacecoreClient.clientConfig.particleEffects)
                                client.level.addParticle(ParticleTypes.SWEEP_ATTACK, client.crosshairPickEntity.getX(), client.crosshairPickEntity.getY() + 1.0, client.crosshairPickEntity.getZ(), 0.0, 0.05, 0.0);
                        }
                        MacecoreClient.particlesMaker(client.crosshairPickEntity, client, ParticleTypes.TRIAL_OMEN);
                        MacecoreClient.sendLog("A sword swap was attempted \u00A7b(BREACH SWAP), \u00A78player velocity near 0.0 or below opponent.", player);

                    }
                    // Last resort: any mace if none is in hand yet
                    if (!String.valueOf(player.getMainHandItem().getItem()).contains("mace")
                            && swapToMaceAndLog(player, "A sword swap was attempted (DEFAULT SWAP), no Breach mace was found.")) {
                        MacecoreClient.finishSwap(1);
                        return;
                    }
                    // Reached by every sword-branch path that did not return, including when no
                    // swap took place at all.
                    MacecoreClient.finishSwap(1);
                }
            } else MacecoreClient.simulateHit();
        }
    }
}
