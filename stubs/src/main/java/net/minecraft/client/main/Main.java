/*
 * Stand-in for Minecraft's client main class (host not available here): the stand-in client. It
 * signs in the user given by --username, --uuid and --accessToken (an offline profile by
 * default), sets up a plain world (setUpWorld) and plays a short scene through the real input
 * path (key clicks, ticks, render frames): an attack with the sword, a falling attack, an ender
 * pearl and a wind charge. After each step it prints what happened: attacks, uses, sounds, chat
 * lines, particles and the selected slot.
 */
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.phys.EntityHitResult;

public final class Main {
    private static final InputConstants.Key ATTACK = InputConstants.Type.MOUSE.getOrCreate(0);
    private static final InputConstants.Key USE = InputConstants.Type.MOUSE.getOrCreate(1);
    private static int attacksShown;
    private static int usesShown;
    private static int soundsShown;
    private static int chatShown;
    private static int particlesShown;

    private Main() {
    }

    /**
     * Minecraft's main reads many more options and starts the windowed game loop; this stub reads
     * three options, plays a fixed scene without a window and then returns.
     */
    public static void main(String[] args) {
        String name = option(args, "--username", "Player");
        UUID id = UUID.fromString(option(args, "--uuid",
                UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString()));
        Minecraft minecraft = new Minecraft(new User(name, id, option(args, "--accessToken", "0")));
        setUpWorld(minecraft);
        LocalPlayer player = minecraft.player;
        report(minecraft, "world ready: " + player.getName().getString() + " at " + player.position()
                + ", crosshair on " + minecraft.crosshairPickEntity.getName().getString());

        player.getInventory().setSelectedSlot(1);
        KeyMapping.click(ATTACK);
        run(minecraft, 8);
        report(minecraft, "attack with the sword, standing");

        player.getInventory().setSelectedSlot(1);
        player.setPos(0.0, 67.0, 1.0);
        player.setDeltaMovement(0.0, -0.9, 0.0);
        player.setOnGround(false);
        player.fallDistance = 3.0;
        KeyMapping.click(ATTACK);
        run(minecraft, 8);
        report(minecraft, "attack with the sword, falling above the zombie");

        player.setPos(0.0, 64.0, 0.0);
        player.setDeltaMovement(0.0, 0.0, 0.0);
        player.setOnGround(true);
        player.getInventory().setSelectedSlot(4);
        KeyMapping.click(USE);
        run(minecraft, 2);
        report(minecraft, "use the ender pearl (pearls left " + player.getInventory().getItem(4).getCount()
                + ", on cooldown " + player.getCooldowns().isOnCooldown(player.getInventory().getItem(4)) + ")");

        player.getInventory().setSelectedSlot(5);
        KeyMapping.click(USE);
        run(minecraft, 2);
        report(minecraft, "use the wind charge (charges left " + player.getInventory().getItem(5).getCount() + ")");
        System.out.println("[client] done after " + player.tickCount + " ticks");
    }

    /**
     * The plain world: a local player at (0, 64, 0) facing +Z with a Density mace, a sword, an axe,
     * an elytra, 16 ender pearls and 16 wind charges on hotbar slots 0-5, and a zombie 2 blocks in
     * front under the crosshair.
     */
    public static void setUpWorld(Minecraft minecraft) {
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(minecraft, level);
        player.setPos(0.0, 64.0, 0.0);
        player.setOnGround(true);
        ItemStack mace = new ItemStack(Items.MACE);
        mace.enchant(level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(Enchantments.DENSITY), 3);
        List<ItemStack> hotbar = List.of(mace, new ItemStack(Items.NETHERITE_SWORD), new ItemStack(Items.NETHERITE_AXE),
                new ItemStack(Items.ELYTRA), new ItemStack(Items.ENDER_PEARL, 16), new ItemStack(Items.WIND_CHARGE, 16));
        for (int slot = 0; slot < hotbar.size(); slot++) player.getInventory().setItem(slot, hotbar.get(slot));
        level.addFreshEntity(player);
        Zombie zombie = new Zombie(level);
        zombie.setPos(0.0, 64.0, 2.0);
        zombie.setOnGround(true);
        level.addFreshEntity(zombie);
        minecraft.level = level;
        minecraft.player = player;
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.hitResult = new EntityHitResult(zombie);
        minecraft.crosshairPickEntity = zombie;
    }

    private static void run(Minecraft minecraft, int ticks) {
        for (int i = 0; i < ticks; i++) {
            minecraft.tick();
            minecraft.renderFrame(true);
        }
    }

    private static void report(Minecraft minecraft, String step) {
        System.out.println("[client] " + step);
        List<MultiPlayerGameMode.Attack> attacks = minecraft.gameMode.attacks;
        for (; attacksShown < attacks.size(); attacksShown++) {
            MultiPlayerGameMode.Attack attack = attacks.get(attacksShown);
            System.out.println("  attack " + attack.target().getName().getString() + " with " + attack.weapon()
                    + " " + attack.weapon().getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY) + " from slot " + attack.slot());
        }
        List<MultiPlayerGameMode.Use> uses = minecraft.gameMode.uses;
        for (; usesShown < uses.size(); usesShown++) {
            System.out.println("  use " + uses.get(usesShown).stack() + " -> " + uses.get(usesShown).result());
        }
        for (; soundsShown < minecraft.getSoundManager().played.size(); soundsShown++) {
            System.out.println("  sound " + minecraft.getSoundManager().played.get(soundsShown));
        }
        for (; chatShown < minecraft.gui.getChat().messages.size(); chatShown++) {
            System.out.println("  chat " + minecraft.gui.getChat().messages.get(chatShown).getString());
        }
        if (minecraft.level.particles.size() > particlesShown) {
            System.out.println("  particles " + (minecraft.level.particles.size() - particlesShown));
            particlesShown = minecraft.level.particles.size();
        }
        System.out.println("  selected slot " + minecraft.player.getInventory().getSelectedSlot() + " ("
                + minecraft.player.getMainHandItem() + "), entities in level "
                + minecraft.level.getEntitiesOfClass(Entity.class,
                minecraft.player.getBoundingBox().inflate(64.0), entity -> true).size());
    }

    private static String option(String[] args, String name, String fallback) {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals(name)) return args[i + 1];
        }
        return fallback;
    }
}
