/*
 * Stand-in for Minecraft's Minecraft (host not available here): only the members macecore calls,
 * plus the public state a test arranges a scene with. Plain state and the client loop's little
 * behaviour:
 * - tick() runs the tasks queued by execute (always one tick later), START_CLIENT_TICK, the key
 *   handling while no screen is open, the level's entities, then END_CLIENT_TICK.
 * - handleKeybinds() lets go of an item in use once the use key is up, calls startAttack() for
 *   each attack click and startUseItem() for each use click, then once more while the use key is
 *   held (every 4 ticks); mixins wrap those two startUseItem() calls by their order.
 * - startAttack() attacks the crosshair entity (hitResult) through the game mode and swings;
 *   startUseItem() uses the held item, main hand first, through the game mode.
 * - renderFrame(boolean) draws the open screen into a GuiGraphicsExtractor (kept in lastFrame) at
 *   the mouse position (mouseX, mouseY).
 * - reloadResourcePacks() lists the item sprites into itemAtlas and loads the two projectile
 *   textures macecore themes into loadedTextures, from the class path.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureContents;
import net.minecraft.client.renderer.texture.atlas.sources.DirectoryLister;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ReloadableResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

public class Minecraft {
    private static final List<Identifier> THEMED_TEXTURES = List.of(
            Identifier.withDefaultNamespace("textures/entity/projectiles/wind_charge.png"),
            Identifier.withDefaultNamespace("textures/entity/trident/trident.png"));
    private static volatile Minecraft instance;

    public final Options options = new Options();
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public final MouseHandler mouseHandler = new MouseHandler();
    public LocalPlayer player;
    public ClientLevel level;
    public MultiPlayerGameMode gameMode;
    public HitResult hitResult;
    public Entity crosshairPickEntity;
    public int mouseX;
    public int mouseY;
    public GuiGraphicsExtractor lastFrame;
    public final Map<Identifier, Resource> itemAtlas = new LinkedHashMap<>();
    public final Map<Identifier, TextureContents> loadedTextures = new LinkedHashMap<>();

    private final User user;
    private final Window window = new Window(640, 360);
    private final SoundManager soundManager = new SoundManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(Minecraft.class.getClassLoader());
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private int rightClickDelay;

    /** Starts the client for the user; getInstance returns it from now on. */
    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    /** The running client; the first call without one starts one for an offline "Player". */
    public static synchronized Minecraft getInstance() {
        if (instance == null) {
            new Minecraft(new User("Player", UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "0"));
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public Window getWindow() {
        return window;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    /** The game is paused while a screen is open. */
    public boolean isPaused() {
        return gui.screen() != null;
    }

    /** Runs the task on the client thread at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    public void tick() {
        for (int queued = tasks.size(); queued > 0; queued--) {
            Runnable task = tasks.poll();
            if (task == null) break;
            task.run();
        }
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(this);
        if (rightClickDelay > 0) rightClickDelay--;
        if (gui.screen() == null && player != null && level != null && gameMode != null) handleKeybinds();
        if (level != null) level.tickEntities();
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    private void handleKeybinds() {
        if (player.isUsingItem() && !options.keyUse.isDown()) gameMode.releaseUsingItem(player);
        while (options.keyAttack.consumeClick()) {
            startAttack();
        }
        while (options.keyUse.consumeClick()) {
            startUseItem();
        }
        if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) {
            startUseItem();
        }
    }

    private boolean startAttack() {
        if (player == null || gameMode == null) return false;
        boolean attacked = false;
        if (hitResult instanceof EntityHitResult entityHit && entityHit.getEntity().isAlive()) {
            gameMode.attack(player, entityHit.getEntity());
            attacked = true;
        }
        player.swing(InteractionHand.MAIN_HAND);
        return attacked;
    }

    private void startUseItem() {
        if (player == null || gameMode == null) return;
        rightClickDelay = 4;
        for (InteractionHand hand : InteractionHand.values()) {
            if (player.getItemInHand(hand).isEmpty()) continue;
            InteractionResult result = gameMode.useItem(player, hand);
            if (result.consumesAction()) {
                if (result == InteractionResult.SUCCESS) player.swing(hand);
                return;
            }
        }
    }

    /** Draws one frame; the stand-in's game time moves only through tick(). */
    public void renderFrame(boolean advanceGameTime) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(resourceManager, mouseX, mouseY, advanceGameTime ? 1.0F : 0.0F);
        Screen screen = gui.screen();
        if (screen != null) screen.extractRenderState(graphics);
        lastFrame = graphics;
    }

    /** Opens the screen (null returns to the game) at the window's GUI size. */
    public void setScreenAndShow(Screen screen) {
        Screen previous = gui.screen();
        if (previous != null) previous.removed();
        gui.setScreen(screen);
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    public void reloadResourcePacks() {
        itemAtlas.clear();
        new DirectoryLister("item", "item/").run(resourceManager, itemAtlas::put);
        loadedTextures.clear();
        for (Identifier id : THEMED_TEXTURES) {
            try {
                loadedTextures.put(id, TextureContents.load(resourceManager, id));
            } catch (IOException e) {
                // A texture the resources lack or cannot decode is left out, as the missing texture.
            }
        }
    }
}
