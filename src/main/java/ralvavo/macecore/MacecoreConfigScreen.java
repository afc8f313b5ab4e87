package ralvavo.macecore;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class MacecoreConfigScreen extends Screen {
    private static final Identifier aimAssistTexture = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/aim_assist.png");
    private static final Identifier shieldSlamTexture = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/shield_slamming.png");
    private static final Identifier swordSwapTexture = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/sword_swapping.png");
    private static final String iconPrefix = "\uE012 ";
    private static long cursorHandle;

    private final Screen parent;
    private Page page = Page.MAIN;
    private boolean listeningForKey;
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();
    private final Map<Page, Double> scrollMemory = new EnumMap<>(Page.class);
    private double scrollOffset;
    private double maxScroll;

    public MacecoreConfigScreen(Screen parentScreen) {
        super(Component.literal("Macecore"));
        this.parent = parentScreen;
    }

    protected void init() {
        this.clearWidgets();
        switch (this.page) {
            case MAIN -> buildMainPage();
            case SWORD_SWAPPING -> buildSwordSwappingPage();
            case SHIELD_SLAMMING -> buildShieldSlammingPage();
            case AIM_ASSIST -> buildAimAssistPage();
            case ELYTRA -> buildElytraPage();
            case OTHER -> buildOtherPage();
            case AUTO_TRIGGER -> buildAutoTriggerPage();
            case FEATURES -> buildFeaturesPage();
            case BOOSTS -> buildBoostsPage();
            case SPEAR_DOUBLING -> buildSpearDoublingPage();
            case TARGETS -> buildTargetsPage();
            case TIMING -> buildTimingPage();
            case SHIELD_OPTIONS -> buildShieldOptionsPage();
            case PEARL_OPTIONS -> buildPearlOptionsPage();
        }
        // Normalizes the labels of widgets whose text has no sibling components, keeping their style.
        for (GuiEventListener widget : this.children()) {
            if (widget instanceof AbstractWidget button && button.getMessage().getSiblings().isEmpty()) {
                String name = button.getMessage().getString();
                button.setMessage(Component.literal(formatLabel(name)).setStyle(button.getMessage().getStyle()));
            }
        }
        this.updateScrollBounds();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor context) {
        int mouseX = context.mouseX();
        int mouseY = context.mouseY();
        context.fill(0, 0, this.width, this.height, 0xD0101010);
        context.centeredText(this.font, Component.literal("§l" + (this.page == Page.MAIN ? "MACECORE" : (this.page == Page.TARGETS ? "FILTER OUT" : this.page.name().replace('_', ' ')))), this.width / 2, 16, 0xFFFFFFFF);
        if (this.page == Page.MAIN) {
            drawFeatureCards(context, mouseX, mouseY);
            this.updateCursor(mouseX, mouseY);
        } else {
            this.clearCursor();
        }
        this.drawScrollbar(context);
        super.extractRenderState(context);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        if (this.listeningForKey) {
            KeyBindings.getRightClickKey().setKey(InputConstants.Type.MOUSE.getOrCreate(click.button()));
            KeyMapping.resetMapping();
            Minecraft.getInstance().options.save();
            this.listeningForKey = false;
            AutoTriggerState.reset();
            this.refreshScreen();
            return true;
        }
        if (this.page == Page.MAIN && click.button() == 0) {
            CardLayout layout = computeLayout();
            if (isInside(click.x(), click.y(), layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight)) {
                navigateTo(Page.SWORD_SWAPPING);
                return true;
            }
            if (isInside(click.x(), click.y(), layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight)) {
                navigateTo(Page.SHIELD_SLAMMING);
                return true;
            }
            if (isInside(click.x(), click.y(), layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight)) {
                navigateTo(Page.AIM_ASSIST);
                return true;
            }
        }
        return super.mouseClicked(click, doubled);
    }


    /** Top of the scrollable widget area. */
    private int listTop() {
        return 42;
    }

    private int listBottom() {
        return Math.max(this.listTop() + 20, this.height - 40);
    }

    /** Remembers the base positions of the page widgets (except "back") and computes the scroll range. */
    private void updateScrollBounds() {
        this.scrollEntries.clear();
        this.maxScroll = 0;
        if (this.page == Page.MAIN) return;

        for (GuiEventListener widget : this.children()) {
            if (widget instanceof AbstractWidget button && button.getMessage().getString().equals("back")) continue;
            if (!(widget instanceof AbstractWidget scrolled)) continue;
            this.scrollEntries.add(new ScrollEntry(scrolled, scrolled.getY()));
            int lowestEdge = scrolled.getY() + scrolled.getHeight();
            this.maxScroll = Math.max(this.maxScroll, lowestEdge - this.listBottom());
        }
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, this.maxScroll);
        this.applyScroll();
    }

    /** Moves the tracked row widgets and hides those outside the scroll viewport. */
    private void applyScroll() {
        for (ScrollEntry entry : this.scrollEntries) {
            AbstractWidget button = entry.widget();
            button.setY(entry.baseY() - (int) Math.round(this.scrollOffset));
            button.visible = button.getY() >= this.listTop() && button.getY() + button.getHeight() <= this.listBottom();
            if (!button.visible && this.getFocused() == button) {
                this.setFocused(null);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (this.page != Page.MAIN && this.maxScroll > 0) {
            double amount = vertical != 0 ? vertical : horizontal;
            this.scrollOffset = Math.clamp(this.scrollOffset - amount * 26, 0, this.maxScroll);
            this.applyScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    private void drawScrollbar(GuiGraphicsExtractor context) {
        if (this.page == Page.MAIN || this.maxScroll <= 0) return;
        int x = this.width / 2 + 116;
        int top = this.listTop();
        int trackHeight = this.listBottom() - top;
        int thumbHeight = Math.max(12, (int) (trackHeight * trackHeight / (trackHeight + this.maxScroll)));
        int thumbY = top + (int) ((trackHeight - thumbHeight) * this.scrollOffset / this.maxScroll);
        context.fill(x, top, x + 3, this.listBottom(), 0x66333333);
        context.fill(x, thumbY, x + 3, thumbY + thumbHeight, 0xFFCCCCCC);
    }

    // ---------- pages ----------

    private void buildMainPage() {
        int centerX = this.width / 2;
        int width = Math.min(150, Math.max(96, (this.width - 64) / 4));
        int topY = 42;
        CardLayout layout = computeLayout();
        int lowerY = Math.min(this.height - 56, layout.cardY + layout.cardHeight + 18);

        this.addRenderableWidget(createPremiumToggleButton("Sound Effects \ue809",
                MacecoreClient.clientConfig.soundEffects,
                centerX - width * 2 - 9, topY, width,
                "Controls Macecore feedback sounds. \ue80b is required to turn sound effects off.",
                enabled -> MacecoreClient.clientConfig.soundEffects = enabled));
        this.addRenderableWidget(createPremiumToggleButton("Visual Effects \ue809",
                MacecoreClient.clientConfig.particleEffects,
                centerX - width - 3, topY, width,
                "Controls Macecore particles and the Shield Draining durability bar. \ue80b is required to turn visual effects off.",
                enabled -> MacecoreClient.clientConfig.particleEffects = enabled));
        this.addRenderableWidget(createActionButton("Elytra...", centerX + 3, topY, width,
                () -> navigateTo(Page.ELYTRA),
                "Ely swap, elytra potting, elytra bounce, and gliding FOV."));
        this.addRenderableWidget(createActionButton("Other...", centerX + width + 9, topY, width,
                () -> navigateTo(Page.OTHER),
                "Pearl catching, auto trigger, chat logs, and tick variance."));

        this.addRenderableWidget(createActionButton("Sword Swapping...", layout.swordX + 10,
                layout.cardY + layout.cardHeight - 30, layout.cardWidth - 20,
                () -> navigateTo(Page.SWORD_SWAPPING),
                "Open sword, axe, spear, empty, and density-only swapping settings."));
        this.addRenderableWidget(createActionButton("Shield Slamming...", layout.shieldX + 10,
                layout.cardY + layout.cardHeight - 30, layout.cardWidth - 20,
                () -> navigateTo(Page.SHIELD_SLAMMING),
                "Open Shield Slamming and Shield Draining settings."));
        this.addRenderableWidget(createActionButton("Aim Assist...", layout.aimX + 10,
                layout.cardY + layout.cardHeight - 30, layout.cardWidth - 20,
                () -> navigateTo(Page.AIM_ASSIST),
                "Open aim assist targeting, speed, range, viewpoint, and easing settings."));

        this.addRenderableWidget(createToggleButtonWide("Sword Swapping", MacecoreClient.clientConfig.swordSwapping,
                centerX - width - 3, lowerY, width,
                "Master sword swap toggle.", value -> MacecoreClient.clientConfig.swordSwapping = value));
        this.addRenderableWidget(createActionButton("AUTO TRIGGER...", centerX + 3, lowerY, width,
                () -> navigateTo(Page.AUTO_TRIGGER),
                "Open auto trigger activation and key controls."));

        this.addRenderableWidget(Button.builder(styledText("ENABLE PREMIUM"),
                        button -> PremiumCheckout.open(uri -> Minecraft.getInstance().execute(() -> Blaze3D.openUri(uri)),
                                () -> Minecraft.getInstance().execute(() -> button.setMessage(styledText("TRY AGAIN")))))
                .bounds(6, 8, 112, 20)
                .build());
        Button discord = Button.builder(Component.literal("\ue103").withStyle(style -> style.withFont(new FontDescription.Resource(Identifier.fromNamespaceAndPath("macecore", "core_discord")))),
                        button -> ConfirmLinkScreen.confirmLinkNow(this, URI.create("https://discord.com/invite/example")))
                .bounds(this.width - 29, 8, 23, 20)
                .build();
        discord.setTooltip(Tooltip.create(Component.literal("Visit Example Server on Discord")));
        this.addRenderableWidget(discord);

        int bottomWidth = Math.min(116, centerX - 8);
        this.addRenderableWidget(Button.builder(Component.literal("done"), button -> this.onClose())
                .bounds(centerX - bottomWidth - 2, this.height - 30, bottomWidth, 20)
                .build());
        Button presets = Button.builder(CommunityIcons.communityTitle(), button -> Minecraft.getInstance().setScreenAndShow(new PresetBrowserScreen(this)))
                .bounds(centerX + 2, this.height - 30, bottomWidth, 20)
                .build();
        presets.setTooltip(Tooltip.create(Component.literal("Publish, browse, and rate Macecore presets")));
        this.addRenderableWidget(presets);
    }

    private void buildSwordSwappingPage() {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(createToggleButton("Sword Swapping", MacecoreClient.clientConfig.swordSwapping, x, rowY(0), "Swaps sword hits into the best mace when useful.", value -> MacecoreClient.clientConfig.swordSwapping = value));
        this.addRenderableWidget(createToggleButton("Axe Swapping", MacecoreClient.clientConfig.axeSwapping, x, rowY(1), "Allows axe hits to swap into a mace when useful.", value -> MacecoreClient.clientConfig.axeSwapping = value));
        this.addRenderableWidget(createToggleButton("Spear Swapping", MacecoreClient.clientConfig.spearSwapping, x, rowY(2), "Extends sword swapping behavior to spear/trident style setups.", value -> MacecoreClient.clientConfig.spearSwapping = value));
        this.addRenderableWidget(createToggleButton("Empty Swapping \ue80b", MacecoreClient.clientConfig.emptySwapping, x, rowY(3), "Premium: allows smart mace swaps from non-weapon items.", value -> MacecoreClient.clientConfig.emptySwapping = value));
        this.addRenderableWidget(createToggleButton("Density Only \ue80b", MacecoreClient.clientConfig.Extras.swordSwapDensityOnly, x, rowY(4), "Only uses Density swaps when sword swapping is enabled.", value -> MacecoreClient.clientConfig.Extras.swordSwapDensityOnly = value));
        this.addBackButton();
    }

    private void buildShieldSlammingPage() {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(createToggleButton("Shield Slamming", MacecoreClient.clientConfig.shieldSlamming, x, rowY(0), "Swaps from axe into mace during falling shield slam timing.", value -> MacecoreClient.clientConfig.shieldSlamming = value));
        this.addRenderableWidget(createToggleButton("Shield Draining \ue80b", MacecoreClient.clientConfig.shieldDraining, x, rowY(1), "Premium: attempts left clicks while falling fast enough with a mace and aiming at a player blocking with a shield. In private singleplayer, clicks are queued for the client tick.", value -> MacecoreClient.clientConfig.shieldDraining = value));
        AbstractSliderButton rateSlider = new AbstractSliderButton(x, rowY(2), 220, 20, Component.literal("shreds per tick: " + MacecoreClient.clientConfig.getShieldDrainingRate()), (MacecoreClient.clientConfig.getShieldDrainingRate() - 1) / 143d) {
            @Override
            protected void updateMessage() {
                this.setMessage(Component.literal("shreds per tick: " + MacecoreClient.clientConfig.getShieldDrainingRate()));
            }

            @Override
            protected void applyValue() {
                int rate = 1 + (int) Math.round(this.value * 143d);
                if (rate != MacecoreClient.clientConfig.shieldDrainingRate) {
                    MacecoreClient.clientConfig.shieldDrainingRate = rate;
                    MacecoreClient.clientConfig.save();
                }
            }
        };
        rateSlider.setTooltip(Tooltip.create(Component.literal("Maximum Shield Draining click attempts per second.")));
        this.addRenderableWidget(rateSlider);
        this.addRenderableWidget(createToggleButton("Always Show Shield Bar", MacecoreClient.clientConfig.alwaysShowShieldBar, x, rowY(3), "Shows shield durability whenever you aim at a player holding a shield.", value -> MacecoreClient.clientConfig.alwaysShowShieldBar = value));
        this.addPageLink("shield options", Page.SHIELD_OPTIONS, 4);
        this.addBackButton();
    }

    private void buildAimAssistPage() {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(createToggleButton("Aim Assist", MacecoreClient.clientConfig.aimAssist, x, rowY(0), "Soft target aim assist.", value -> MacecoreClient.clientConfig.aimAssist = value));
        this.addRenderableWidget(createToggleButtonWide("Fall Only", MacecoreClient.clientConfig.Extras.aimAssistFallOnly, x, rowY(1), 108, "Makes aim assist only run while falling.", value -> MacecoreClient.clientConfig.Extras.aimAssistFallOnly = value));
        this.addRenderableWidget(createToggleButtonWide("Horizontal Only", MacecoreClient.clientConfig.Extras.horizontalAssist, x + 112, rowY(1), 108, "Restricts aim assist to yaw only.", value -> MacecoreClient.clientConfig.Extras.horizontalAssist = value));
        this.addRenderableWidget(createToggleButtonWide("Auto Target", MacecoreClient.clientConfig.Extras.mobAutoTarget, x, rowY(2), 108, "Automatically acquires nearby targets for aim assist and ElySwap using the selected mode.", value -> { MacecoreClient.clientConfig.Extras.mobAutoTarget = value; MacecoreClient.clientConfig.save(); }));
        this.addRenderableWidget(createActionButton("Mode: " + MacecoreClient.clientConfig.getAutoTargetMode().label, x + 112, rowY(2), 108,
                () -> { MacecoreClient.clientConfig.cycleAutoTargetMode(); MacecoreClient.targetMob = null; this.refreshScreen(); }, "Mob uses the existing target selection. Player detects nearby players and pearls owned by other players. Pearls must be descending and strictly closer than the nearest eligible player; your own and unowned pearls are ignored."));
        this.addRenderableWidget(createActionButton("Viewpoint: " + enumLabel(MacecoreClient.clientConfig.Extras.mode), x, rowY(3), 220, () -> {
            macecoreConfig.MySection.AAViewpoint[] viewpoints = macecoreConfig.MySection.AAViewpoint.values();
            MacecoreClient.clientConfig.Extras.mode = viewpoints[(MacecoreClient.clientConfig.Extras.mode.ordinal() + 1) % viewpoints.length];
            this.refreshScreen();
        }, "Changes whether aim assist targets head, midsection, feet, or randomized points."));
        this.addRenderableWidget(createActionButton("Easing: " + enumLabel(MacecoreClient.clientConfig.Extras.easingType), x, rowY(4), 220, () -> {
            macecoreConfig.MySection.EasingType[] types = macecoreConfig.MySection.EasingType.values();
            MacecoreClient.clientConfig.Extras.easingType = types[(MacecoreClient.clientConfig.Extras.easingType.ordinal() + 1) % types.length];
            this.refreshScreen();
        }, "Premium: changes the easing curve used by aim assist."));
        this.addStepSlider("Lenience", MacecoreClient.clientConfig.aimAssistLenience, 180, 1, x, rowY(5), "How close your view must already be before aim assist pulls.", value -> MacecoreClient.clientConfig.aimAssistLenience = value);
        this.addStepSlider("Speed Multiplier", MacecoreClient.clientConfig.aimAssistSpeedMultiplier, 5, 0.05, x, rowY(6), "Multiplier for Macecore aim assist speed.", value -> MacecoreClient.clientConfig.aimAssistSpeedMultiplier = (float) value);
        this.addStepSlider("Range", MacecoreClient.clientConfig.aimAssistRangeInBlocks, 32, 0.5, x, rowY(7), "Maximum target range for aim assist.", value -> MacecoreClient.clientConfig.aimAssistRangeInBlocks = value);
        this.addBackButton();
    }

    private void buildElytraPage() {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(createToggleButton("Ely Swap \ue80b", MacecoreClient.clientConfig.elySwap, x, rowY(0), "Premium: swaps elytra to chestplate near hit range while gliding. Meant to pair well with fireworks!", value -> MacecoreClient.clientConfig.elySwap = value));
        this.addTextField("Ely Swap Length", Integer.toString(MacecoreClient.clientConfig.Extras.elySwapLength), x, rowY(1), "Distance to be falling towards your target before your chestplate is automatically swapped off via your hotbar.", value -> MacecoreClient.clientConfig.Extras.elySwapLength = clamp(parseIntOr(value, MacecoreClient.clientConfig.Extras.elySwapLength), 5, 8));
        this.addRenderableWidget(createToggleButton("Elytra Potting", MacecoreClient.clientConfig.elytraPotting, x, rowY(2), "Throws a wind charge after a splash potion while gliding.", value -> MacecoreClient.clientConfig.elytraPotting = value));
        this.addRenderableWidget(createToggleButton("Elytra Bounce \ue80b", MacecoreClient.clientConfig.Extras.elytraBounce, x, rowY(3), "Premium: tries a wind-charge bounce during landing.", value -> MacecoreClient.clientConfig.Extras.elytraBounce = value));
        this.addRenderableWidget(createToggleButton("Legacy Gliding FOV", MacecoreClient.clientConfig.legacyGlidingFov, x, rowY(4), "Applies Macecore's classic gliding FOV behavior.", value -> MacecoreClient.clientConfig.legacyGlidingFov = value));
        this.addBackButton();
    }

    private static Component styledText(String text) {
        return Component.literal(text).withStyle(style -> style.withColor(0xFFFFFF).withBold(true));
    }

    private static String formatLabel(String text) {
        if (text.equalsIgnoreCase("enable premium") || text.equalsIgnoreCase("try again")) {
            return text.toUpperCase(Locale.ROOT);
        }
        String label = text.replace("§l", "").replace("§L", "");
        return label.endsWith("...") ? "§l" + label.toUpperCase(Locale.ROOT) : label.toLowerCase(Locale.ROOT);
    }

    private void addToggleRow(String label, boolean active, int row, String description, Consumer<Boolean> setter) {
        this.addRenderableWidget(createToggleButton(label, active, this.width / 2 - 110, rowY(row), description, value -> {
            setter.accept(value);
            MacecoreClient.clientConfig.save();
        }));
    }

    private void addPageLink(String label, Page destination, int row) {
        this.addRenderableWidget(createActionButton(label + "...", this.width / 2 - 110, rowY(row), 220,
                () -> navigateTo(destination), "Open " + label.toLowerCase(Locale.ROOT) + " settings."));
    }

    private void buildAutoTriggerPage() {
        addToggleRow("auto trigger", MacecoreClient.clientConfig.smartR, 0, "Automatically performs Macecore swaps and clicks while active (previously SMARTR).", value -> MacecoreClient.clientConfig.smartR = value);
        this.addRenderableWidget(createActionButton("activation: " + (MacecoreClient.clientConfig.autoTriggerToggle ? "toggle" : "hold"),
                this.width / 2 - 110, rowY(1), 220, () -> {
            MacecoreClient.clientConfig.autoTriggerToggle = !MacecoreClient.clientConfig.autoTriggerToggle;
            AutoTriggerState.reset();
            MacecoreClient.clientConfig.save();
            this.refreshScreen();
        }, "Hold the key or press it to toggle auto trigger."));
        this.addRenderableWidget(createActionButton(this.listeningForKey ? "press a key or mouse button..." : "key: " + KeyBindings.getRightClickKey().getTranslatedKeyMessage().getString(),
                this.width / 2 - 110, rowY(2), 220, () -> { this.listeningForKey = true; this.refreshScreen(); },
                "Choose the auto trigger key or mouse button."));
        addToggleRow("automatic falling", MacecoreClient.clientConfig.fallingTrigger, 3, "Activate auto trigger while falling over a target without holding its key.", value -> MacecoreClient.clientConfig.fallingTrigger = value);
        addToggleRow("aim assist integration", MacecoreClient.clientConfig.autoTriggerAimAssistIntegration, 4,
                "Link enabled aim assist to auto trigger’s hold or toggle activation.",
                value -> MacecoreClient.clientConfig.autoTriggerAimAssistIntegration = value);
        this.addBackButton();
    }

    @Override
    public boolean keyPressed(KeyEvent input) {
        if (this.listeningForKey) {
            this.listeningForKey = false;
            if (input.key() != GLFW.GLFW_KEY_ESCAPE) {
                KeyBindings.getRightClickKey().setKey(InputConstants.getKey(input));
                KeyMapping.resetMapping();
                Minecraft.getInstance().options.save();
            }
            AutoTriggerState.reset();
            this.refreshScreen();
            return true;
        }
        return super.keyPressed(input);
    }

    private void buildFeaturesPage() {
        addPageLink("boosts", Page.BOOSTS, 0);
        addPageLink("spear doubling", Page.SPEAR_DOUBLING, 1);
        addPageLink("FILTER OUT", Page.TARGETS, 2);
        addPageLink("swap timing", Page.TIMING, 3);
        addPageLink("pearl catch", Page.PEARL_OPTIONS, 4);
        this.addBackButton();
    }

    private void buildBoostsPage() {
        addToggleRow("right click boost", MacecoreClient.clientConfig.windRightClick, 0, "Right click with a weapon to use a hotbar wind charge and swap back.", value -> MacecoreClient.clientConfig.windRightClick = value);
        addToggleRow("firework dashing", MacecoreClient.clientConfig.rocketBoost, 1, "Right click with a weapon to use a hotbar firework rocket and swap back.", value -> MacecoreClient.clientConfig.rocketBoost = value);
        addToggleRow("jump wind charge", MacecoreClient.clientConfig.jumpWindCharge, 2, "Jump and use a hotbar wind charge while looking down and holding use.", value -> MacecoreClient.clientConfig.jumpWindCharge = value);
        addToggleRow("air pots", MacecoreClient.clientConfig.airPots, 3, "Follow an airborne splash potion with a hotbar wind charge.", value -> MacecoreClient.clientConfig.airPots = value);
        this.addBackButton();
    }

    private void buildSpearDoublingPage() {
        addToggleRow("spear doubling", MacecoreClient.clientConfig.doublePop, 0, "Follow a falling spear engagement with a raw mace click and return to your spear.", value -> MacecoreClient.clientConfig.doublePop = value);
        addToggleRow("dtap setup", MacecoreClient.clientConfig.spearAutoEngage, 1, "Right click your held spear automatically while falling.", value -> MacecoreClient.clientConfig.spearAutoEngage = value);
        addSlider("mace delay", MacecoreClient.clientConfig.spearMaceDelay, 0, 2, 2, "Ticks to wait before the mace follow-up.", value -> MacecoreClient.clientConfig.spearMaceDelay = (int) value);
        this.addBackButton();
    }

    private void buildTargetsPage() {
        addToggleRow("combat players", MacecoreClient.clientConfig.combatPlayers, 0, "Allow Macecore combat swaps against players.", value -> MacecoreClient.clientConfig.combatPlayers = value);
        addToggleRow("combat mobs", MacecoreClient.clientConfig.combatMobs, 1, "Allow Macecore combat swaps against mobs.", value -> MacecoreClient.clientConfig.combatMobs = value);
        addToggleRow("aim players", MacecoreClient.clientConfig.aimPlayers, 2, "Allow aim assist to track players.", value -> MacecoreClient.clientConfig.aimPlayers = value);
        addToggleRow("aim mobs", MacecoreClient.clientConfig.aimMobs, 3, "Allow aim assist to track mobs.", value -> MacecoreClient.clientConfig.aimMobs = value);
        this.addBackButton();
    }

    private void buildShieldOptionsPage() {
        addSlider("mace attack max delay", MacecoreClient.clientConfig.shieldSlamAttackMaxDelay, 0, 2, 0, "Maximum ticks after the mace swap before attacking, shortened to stay airborne.", value -> MacecoreClient.clientConfig.shieldSlamAttackMaxDelay = (int) value);
        addToggleRow("return slot", MacecoreClient.clientConfig.shieldReturnSlot, 1, "Return to your starting hotbar slot after a shield slam.", value -> MacecoreClient.clientConfig.shieldReturnSlot = value);
        addSlider("no mace return delay", MacecoreClient.clientConfig.shieldReturnDelay, 1, 10, 2, "Ticks before returning after a shield break without a mace.", value -> MacecoreClient.clientConfig.shieldReturnDelay = (int) value);
        this.addBackButton();
    }

    private void buildTimingPage() {
        addSlider("swap return delay", MacecoreClient.clientConfig.returnSlotDelay, 0, 5, 0, "Extra ticks before returning from a mace swap; zero keeps Macecore timing.", value -> MacecoreClient.clientConfig.returnSlotDelay = (int) value);
        addSlider("axe to mace delay", MacecoreClient.clientConfig.shieldSlamDelay, 0, 3, 1, "Extra ticks before the shield-slam mace follow-up.", value -> MacecoreClient.clientConfig.shieldSlamDelay = (int) value);
        addToggleRow("shield return slot", MacecoreClient.clientConfig.shieldReturnSlot, 2, "Return to your starting hotbar slot after a shield slam.", value -> MacecoreClient.clientConfig.shieldReturnSlot = value);
        addSlider("shield return delay", MacecoreClient.clientConfig.shieldReturnDelay, 1, 10, 3, "Ticks before returning after a shield break without a mace.", value -> MacecoreClient.clientConfig.shieldReturnDelay = (int) value);
        this.addRenderableWidget(createActionButton("mace preference: " + MacecoreClient.clientConfig.macePreference, this.width / 2 - 110, rowY(4), 220,
                () -> { macecoreConfig.MacePreference[] values = macecoreConfig.MacePreference.values(); MacecoreClient.clientConfig.macePreference = values[(MacecoreClient.clientConfig.macePreference.ordinal() + 1) % values.length]; MacecoreClient.clientConfig.save(); this.refreshScreen(); }, "Auto chooses density while falling and breach otherwise."));
        this.addBackButton();
    }

    private void buildPearlOptionsPage() {
        addSlider("catch delay", MacecoreClient.clientConfig.pearlCatchDelay, 0, 5, 0, "Extra ticks before the wind charge; zero keeps Macecore timing.", value -> MacecoreClient.clientConfig.pearlCatchDelay = (int) value);
        addSlider("catch angle", MacecoreClient.clientConfig.pearlCatchAngle, 0, 90, 1, "Aim angle for the catch; zero keeps Macecore prediction.", value -> MacecoreClient.clientConfig.pearlCatchAngle = (int) value);
        addToggleRow("return angle", MacecoreClient.clientConfig.pearlRestoreAngle, 2, "Return to your selected pitch after catching a pearl.", value -> MacecoreClient.clientConfig.pearlRestoreAngle = value);
        addSlider("return pitch", MacecoreClient.clientConfig.pearlReturnAngle, -90, 90, 3, "Pitch to use after a pearl catch.", value -> MacecoreClient.clientConfig.pearlReturnAngle = (int) value);
        addToggleRow("return slot", MacecoreClient.clientConfig.pearlReturnPrevious, 4, "Return to your original hotbar slot after the catch.", value -> MacecoreClient.clientConfig.pearlReturnPrevious = value);
        this.addBackButton();
    }

    private void addSlider(String label, double value, double minimum, double maximum, int row, String description, DoubleConsumer setter) {
        AbstractSliderButton slider = new AbstractSliderButton(this.width / 2 - 110, rowY(row), 220, 20,
                Component.literal(formatLabel(label) + ": " + (int) value), Math.max(0, Math.min(1, (value - minimum) / (maximum - minimum)))) {
            private double currentValue() { return Math.round(minimum + this.value * (maximum - minimum)); }
            @Override protected void updateMessage() { this.setMessage(Component.literal(formatLabel(label) + ": " + (int) currentValue())); }
            @Override protected void applyValue() { setter.accept(currentValue()); MacecoreClient.clientConfig.save(); }
        };
        slider.setTooltip(Tooltip.create(Component.literal(description)));
        this.addRenderableWidget(slider);
    }

    private void buildOtherPage() {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(createActionButton("Pearl Catching: " + enumLabel(MacecoreClient.clientConfig.pearlCatching), x, rowY(0), 108, () -> {
            macecoreConfig.pearlTypes[] types = macecoreConfig.pearlTypes.values();
            MacecoreClient.clientConfig.pearlCatching = types[(MacecoreClient.clientConfig.pearlCatching.ordinal() + 1) % types.length];
            this.refreshScreen();
        }, "Allows pearl catch logic and the pearl catch keybind."));
        this.addRenderableWidget(withTooltip(Button.builder(Component.literal("Pearl Tightening: " + MacecoreClient.clientConfig.getPearlTighteningMode().label), button -> {
            MacecoreClient.clientConfig.cyclePearlTighteningMode();
            button.setMessage(Component.literal("Pearl Tightening: " + MacecoreClient.clientConfig.getPearlTighteningMode().label));
        }).bounds(x, rowY(1), 220, 20).build(), "If you and your target are both in the air but (just out of reach), a pearl will be thrown to close the gap. "
                + "The target must be at your height or higher. Compatible with pearl catching. Pairs great with Aim Assist and auto trigger. "
                + "Strict Auto throws automatically. Auto Predict also leads the target based on pearl travel time. "
                + "In RClick++, right-click while the square is visible. "
                + "Target speed limits are 1.5 blocks per tick upward or horizontally and 1 block per tick downward."));
        this.addRenderableWidget(createActionButton("AUTO TRIGGER...", x + 112, rowY(0), 108,
                () -> navigateTo(Page.AUTO_TRIGGER), "Open auto trigger activation and key controls."));
        this.addRenderableWidget(createToggleButton("Chat Logs \ue80b", MacecoreClient.clientConfig.chatLogs, x, rowY(2), "Premium: controls Macecore chat/actionbar logs.", value -> MacecoreClient.clientConfig.chatLogs = value));
        this.addRenderableWidget(createToggleButton("Player Target Only", MacecoreClient.clientConfig.playerTargetOnly, x, rowY(3),
                "Restricts Macecore target selection and automation to players. Manual vanilla clicks still work normally.",
                value -> MacecoreClient.clientConfig.playerTargetOnly = value));
        this.addTextField("Tick Variance", Double.toString(MacecoreClient.clientConfig.tickVariance), x, rowY(4), "General timing variance used by Macecore actions.", value -> MacecoreClient.clientConfig.tickVariance = Math.max(0, parseDoubleOr(value, MacecoreClient.clientConfig.tickVariance)));
        this.addRenderableWidget(createToggleButton("Macecore(TM) Theme", MacecoreClient.clientConfig.macecoreTheme, x, rowY(5),
                "Tints the colored parts of ender pearls, wind charges, maces, and tridents red. Reloads textures when changed.",
                value -> { MacecoreClient.clientConfig.macecoreTheme = value; Minecraft.getInstance().reloadResourcePacks(); }));
        this.addRenderableWidget(createActionButton("MORE FEATURES...", x, rowY(6), 220,
                () -> navigateTo(Page.FEATURES), "Boosts, spear doubling, target filters, and swap timing."));
        this.addBackButton();
    }

    // ---------- rendering helpers ----------

    private void drawFeatureCards(GuiGraphicsExtractor context, int mouseX, int mouseY) {
        CardLayout layout = computeLayout();
        drawCard(context, swordSwapTexture, layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight, isInside(mouseX, mouseY, layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight) ? 0xFFFFFFFF : 0xFFFF3E38);
        drawCard(context, shieldSlamTexture, layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight, isInside(mouseX, mouseY, layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight) ? 0xFFFFFFFF : 0xFFFF5555);
        drawCard(context, aimAssistTexture, layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight, isInside(mouseX, mouseY, layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight) ? 0xFFFFFFFF : 0xFFFF1D1D);
        context.centeredText(this.font, Component.literal("§lSWORD SWAPPING"), layout.swordX + layout.cardWidth / 2, layout.cardY + 8, 0xFFFFFFFF);
        context.centeredText(this.font, Component.literal("§lSHIELD SLAMMING"), layout.shieldX + layout.cardWidth / 2, layout.cardY + 8, 0xFFFFFFFF);
        context.centeredText(this.font, Component.literal("§lAIM ASSIST"), layout.aimX + layout.cardWidth / 2, layout.cardY + 8, 0xFFFFFFFF);
    }

    private Button createToggleButton(String label, boolean active, int x, int y, String description, Consumer<Boolean> setter) {
        return createToggleButtonWide(label, active, x, y, 220, description, setter);
    }

    private Button createToggleButtonWide(String label, boolean active, int x, int y, int width, String description, Consumer<Boolean> setter) {
        return withTooltip(Button.builder(Component.literal(formatLabel(label) + ": " + (active ? "on" : "off")), button -> {
            boolean value = button.getMessage().getString().endsWith("off");
            setter.accept(value);
            MacecoreClient.clientConfig.save();
            button.setMessage(Component.literal(formatLabel(label) + ": " + (value ? "on" : "off")));
        }).bounds(x, y, width, 20).build(), description);
    }

    private Button createPremiumToggleButton(String label, boolean active, int x, int y, int width, String description, Consumer<Boolean> setter) {
        return withTooltip(Button.builder(Component.literal(formatLabel(label) + ": " + (active ? "on" : "off")), button -> {
            boolean value = button.getMessage().getString().endsWith("off");
            if (!MacecoreClient.premiumEntitled() && !value) value = true;
            setter.accept(value);
            MacecoreClient.clientConfig.save();
            button.setMessage(Component.literal(formatLabel(label) + ": " + (value ? "on" : "off")));
        }).bounds(x, y, width, 20).build(), description);
    }

    private Button createActionButton(String label, int x, int y, int width, Runnable action, String description) {
        return withTooltip(Button.builder(Component.literal(formatLabel(label)), button -> { action.run(); MacecoreClient.clientConfig.save(); }).bounds(x, y, width, 20).build(), description);
    }

    private void addStepSlider(String label, double initial, double max, double step, int x, int y, String description, DoubleConsumer setter) {
        double displayMax = Math.max(max, initial);
        AbstractSliderButton slider = new AbstractSliderButton(x, y, 220, 20, Component.literal(formatLabel(label) + ": " + String.format(Locale.ROOT, "%.2f", initial)), Math.max(0, Math.min(1, initial / displayMax))) {
            private double currentValue() { return Math.max(0, Math.min(displayMax, (Math.round((this.value * displayMax) / step) * step))); }
            @Override protected void updateMessage() { this.setMessage(Component.literal(formatLabel(label) + ": " + String.format(Locale.ROOT, "%.2f", currentValue()))); }
            @Override protected void applyValue() { setter.accept(currentValue()); MacecoreClient.clientConfig.save(); }
        };
        slider.setTooltip(Tooltip.create(Component.literal(iconPrefix + label + ": " + description)));
        this.addRenderableWidget(slider);
    }

    private void addTextField(String label, String value, int x, int y, String description, Consumer<String> setter) {
        EditBox field = new EditBox(this.font, x, y, 220, 20, Component.literal(formatLabel(label)));
        field.setValue(value);
        field.setTooltip(Tooltip.create(Component.literal(iconPrefix + label + ": " + description)));
        field.setResponder(text -> { setter.accept(text); MacecoreClient.clientConfig.save(); });
        this.addRenderableWidget(field);
    }

    private void addBackButton() {
        this.addRenderableWidget(Button.builder(Component.literal("back"), button -> navigateTo(Page.MAIN)).bounds(this.width / 2 - 55, this.height - 30, 110, 20).build());
    }

    private Button withTooltip(Button button, String description) {
        button.setTooltip(Tooltip.create(Component.literal(iconPrefix + description)));
        return button;
    }

    private void drawCard(GuiGraphicsExtractor context, Identifier texture, int x, int y, int width, int height, int color) {
        context.fill(x - 3, y - 3, x + width + 3, y + height + 3, color);
        context.blit(texture, x, y, x + width, y + height, 0.0F, 1.0F, 0.0F, 1.0F);
    }

    private void updateCursor(int mouseX, int mouseY) {
        if (this.minecraft == null) return;
        CardLayout layout = computeLayout();
        boolean hoveringCard = isInside(mouseX, mouseY, layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight)
                || isInside(mouseX, mouseY, layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight)
                || isInside(mouseX, mouseY, layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight);
        long handle = this.minecraft.getWindow().handle();
        if (hoveringCard) {
            if (cursorHandle == 0) {
                cursorHandle = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
            }
            GLFW.glfwSetCursor(handle, cursorHandle);
        } else {
            GLFW.glfwSetCursor(handle, 0);
        }
    }

    private void clearCursor() {
        if (this.minecraft != null) GLFW.glfwSetCursor(this.minecraft.getWindow().handle(), 0);
    }

    private CardLayout computeLayout() {
        int gap = 10;
        int cardWidth = Math.min(226, Math.max(96, (this.width - 56) / 3));
        int cardHeight = Math.min(136, Math.max(72, this.height - 158));
        int spacing = cardWidth + gap;
        int startX = this.width / 2 - (spacing * 2 + cardWidth) / 2;
        int cardY = Math.max(82, this.height / 2 - cardHeight / 2 - 4);
        return new CardLayout(startX, startX + spacing, startX + spacing * 2, cardY, cardWidth, cardHeight);
    }

    private boolean isInside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void navigateTo(Page destination) {
        this.scrollMemory.put(this.page, this.scrollOffset);
        this.scrollOffset = this.scrollMemory.getOrDefault(destination, 0D);
        this.page = destination;
        this.refreshScreen();
    }

    private void refreshScreen() {
        if (this.minecraft != null) {
            this.init(this.width, this.height);
        }
    }

    private int rowY(int row) {
        return 48 + row * 26;
    }

    private String enumLabel(Enum<?> value) {
        return value.name().toLowerCase().replace('_', ' ');
    }

    private int parseIntOr(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private float parseFloatOr(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private double parseDoubleOr(String value, double fallback) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    private int clamp(int value, int minimum, int maximum) {
        return Math.max(minimum, Math.min(maximum, value));
    }


    @Environment(EnvType.CLIENT)
    private enum Page {
        MAIN,
        SWORD_SWAPPING,
        SHIELD_SLAMMING,
        AIM_ASSIST,
        ELYTRA,
        OTHER,
        AUTO_TRIGGER,
        FEATURES,
        BOOSTS,
        SPEAR_DOUBLING,
        TARGETS,
        TIMING,
        SHIELD_OPTIONS,
        PEARL_OPTIONS
    }

    @Environment(EnvType.CLIENT)
    private record CardLayout(int swordX, int shieldX, int aimX, int cardY, int cardWidth, int cardHeight) {
    }

    @Environment(EnvType.CLIENT)
    private record ScrollEntry(AbstractWidget widget, int baseY) {
    }

    public void onClose() {
        this.clearCursor();
        MacecoreClient.clientConfig.save(); // Save macecore config changes when the screen closes.
        if (this.minecraft != null) {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    @Override
    public void removed() {
        this.clearCursor();
        super.removed();
    }
}
