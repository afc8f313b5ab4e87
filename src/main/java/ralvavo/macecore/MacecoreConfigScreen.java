package ralvavo.macecore;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_11719;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_357;
import net.minecraft.class_364;
import net.minecraft.class_3675;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import org.lwjgl.glfw.GLFW;

import ralvavo.macecore.mixin.client.DrawContextAccessor;

@Environment(EnvType.CLIENT)
public class MacecoreConfigScreen extends class_437 {
    private static final class_2960 aimAssistTexture = class_2960.method_60655("macecore", "textures/gui/config/aim_assist.png");
    private static final class_2960 shieldSlamTexture = class_2960.method_60655("macecore", "textures/gui/config/shield_slamming.png");
    private static final class_2960 swordSwapTexture = class_2960.method_60655("macecore", "textures/gui/config/sword_swapping.png");
    private static final String iconPrefix = "\uE012 ";
    private static long cursorHandle;

    private final class_437 parent;
    private Page page = Page.MAIN;
    private boolean listeningForKey;
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();
    private final Map<Page, Double> scrollMemory = new EnumMap<>(Page.class);
    private double scrollOffset;
    private double maxScroll;

    public MacecoreConfigScreen(class_437 parentScreen) {
        super(class_2561.method_43470("Macecore"));
        this.parent = parentScreen;
    }

    protected void method_25426() {
        this.method_37067();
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
        for (class_364 widget : this.method_25396()) {
            if (widget instanceof class_339 button && button.method_25369().method_10855().isEmpty()) {
                String name = button.method_25369().getString();
                button.method_25355(class_2561.method_43470(formatLabel(name)).method_10862(button.method_25369().method_10866()));
            }
        }
        this.updateScrollBounds();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, -804253680);
        context.method_27534(this.field_22793, class_2561.method_43470("§l" + (this.page == Page.MAIN ? "MACECORE" : (this.page == Page.TARGETS ? "FILTER OUT" : this.page.name().replace('_', ' ')))), this.field_22789 / 2, 16, 0xFFFFFF);
        if (this.page == Page.MAIN) {
            drawFeatureCards(context, mouseX, mouseY);
            this.updateCursor(mouseX, mouseY);
        } else {
            this.clearCursor();
        }
        this.drawScrollbar(context);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubled) {
        if (this.listeningForKey) {
            MacecoreKeybinds.autoTriggerKey().method_1422(class_3675.class_307.field_1672.method_1447(click.method_74245()));
            class_304.method_1426();
            class_310.method_1551().field_1690.method_1640();
            this.listeningForKey = false;
            AutoTriggerState.reset();
            this.refreshScreen();
            return true;
        }
        if (this.page == Page.MAIN && click.method_74245() == 0) {
            CardLayout layout = computeLayout();
            if (isInside(click.comp_4798(), click.comp_4799(), layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight)) {
                navigateTo(Page.SWORD_SWAPPING);
                return true;
            }
            if (isInside(click.comp_4798(), click.comp_4799(), layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight)) {
                navigateTo(Page.SHIELD_SLAMMING);
                return true;
            }
            if (isInside(click.comp_4798(), click.comp_4799(), layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight)) {
                navigateTo(Page.AIM_ASSIST);
                return true;
            }
        }
        return super.method_25402(click, doubled);
    }


    /** Top of the scrollable widget area. */
    private int listTop() {
        return 42;
    }

    private int listBottom() {
        return Math.max(this.listTop() + 20, this.field_22790 - 40);
    }

    /** Remembers the base positions of the page widgets (except "back") and computes the scroll range. */
    private void updateScrollBounds() {
        this.scrollEntries.clear();
        this.maxScroll = 0;
        if (this.page == Page.MAIN) return;

        for (class_364 widget : this.method_25396()) {
            if (widget instanceof class_339 button && button.method_25369().getString().equals("back")) continue;
            if (!(widget instanceof class_339 scrolled)) continue;
            this.scrollEntries.add(new ScrollEntry(scrolled, scrolled.method_46427()));
            int lowestEdge = scrolled.method_46427() + scrolled.method_25364();
            this.maxScroll = Math.max(this.maxScroll, lowestEdge - this.listBottom());
        }
        this.scrollOffset = Math.clamp(this.scrollOffset, 0, this.maxScroll);
        this.applyScroll();
    }

    /** Moves the tracked row widgets and hides those outside the scroll viewport. */
    private void applyScroll() {
        for (ScrollEntry entry : this.scrollEntries) {
            class_339 button = entry.widget();
            button.method_46419(entry.baseY() - (int) Math.round(this.scrollOffset));
            button.field_22764 = button.method_46427() >= this.listTop() && button.method_46427() + button.method_25364() <= this.listBottom();
            if (!button.field_22764 && this.method_25399() == button) {
                this.method_25395(null);
            }
        }
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontal, double vertical) {
        if (this.page != Page.MAIN && this.maxScroll > 0) {
            double amount = vertical != 0 ? vertical : horizontal;
            this.scrollOffset = Math.clamp(this.scrollOffset - amount * 26, 0, this.maxScroll);
            this.applyScroll();
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontal, vertical);
    }

    private void drawScrollbar(class_332 context) {
        if (this.page == Page.MAIN || this.maxScroll <= 0) return;
        int x = this.field_22789 / 2 + 116;
        int top = this.listTop();
        int trackHeight = this.listBottom() - top;
        int thumbHeight = Math.max(12, (int) (trackHeight * trackHeight / (trackHeight + this.maxScroll)));
        int thumbY = top + (int) ((trackHeight - thumbHeight) * this.scrollOffset / this.maxScroll);
        context.method_25294(x, top, x + 3, this.listBottom(), 0x66333333);
        context.method_25294(x, thumbY, x + 3, thumbY + thumbHeight, 0xFFCCCCCC);
    }

    // ---------- pages ----------

    private void buildMainPage() {
        int centerX = this.field_22789 / 2;
        int width = Math.min(150, Math.max(96, (this.field_22789 - 64) / 4));
        int topY = 42;
        CardLayout layout = computeLayout();
        int lowerY = Math.min(this.field_22790 - 56, layout.cardY + layout.cardHeight + 18);

        this.method_37063(createPremiumToggleButton("Sound Effects \ue809",
                MacecoreClient.clientConfig.soundEffects,
                centerX - width * 2 - 9, topY, width,
                "Controls Macecore feedback sounds. \ue80b is required to turn sound effects off.",
                enabled -> MacecoreClient.clientConfig.soundEffects = enabled));
        this.method_37063(createPremiumToggleButton("Visual Effects \ue809",
                MacecoreClient.clientConfig.particleEffects,
                centerX - width - 3, topY, width,
                "Controls Macecore particles and the Shield Draining durability bar. \ue80b is required to turn visual effects off.",
                enabled -> MacecoreClient.clientConfig.particleEffects = enabled));
        this.method_37063(createActionButton("Elytra...", centerX + 3, topY, width,
                () -> navigateTo(Page.ELYTRA),
                "Ely swap, elytra potting, elytra bounce, and gliding FOV."));
        this.method_37063(createActionButton("Other...", centerX + width + 9, topY, width,
                () -> navigateTo(Page.OTHER),
                "Pearl catching, auto trigger, chat logs, and tick variance."));

        this.method_37063(createActionButton("Sword Swapping...", layout.swordX + 10,
                layout.cardY + layout.cardHeight - 30, layout.cardWidth - 20,
                () -> navigateTo(Page.SWORD_SWAPPING),
                "Open sword, axe, spear, empty, and density-only swapping settings."));
        this.method_37063(createActionButton("Shield Slamming...", layout.shieldX + 10,
                layout.cardY + layout.cardHeight - 30, layout.cardWidth - 20,
                () -> navigateTo(Page.SHIELD_SLAMMING),
                "Open Shield Slamming and Shield Draining settings."));
        this.method_37063(createActionButton("Aim Assist...", layout.aimX + 10,
                layout.cardY + layout.cardHeight - 30, layout.cardWidth - 20,
                () -> navigateTo(Page.AIM_ASSIST),
                "Open aim assist targeting, speed, range, viewpoint, and easing settings."));

        this.method_37063(createToggleButtonWide("Sword Swapping", MacecoreClient.clientConfig.swordSwapping,
                centerX - width - 3, lowerY, width,
                "Master sword swap toggle.", value -> MacecoreClient.clientConfig.swordSwapping = value));
        this.method_37063(createActionButton("AUTO TRIGGER...", centerX + 3, lowerY, width,
                () -> navigateTo(Page.AUTO_TRIGGER),
                "Open auto trigger activation and key controls."));

        this.method_37063(class_4185.method_46430(styledText("ENABLE PREMIUM"),
                        button -> PremiumCheckout.open(uri -> class_310.method_1551().execute(() -> class_156.method_668().method_673(uri)),
                                () -> class_310.method_1551().execute(() -> button.method_25355(styledText("TRY AGAIN")))))
                .method_46434(6, 8, 112, 20)
                .method_46431());
        class_4185 discord = class_4185.method_46430(class_2561.method_43470("\ue103").method_27694(style -> style.method_27704(new class_11719.class_11721(class_2960.method_60655("macecore", "core_discord")))),
                        button -> class_407.method_61033(this, URI.create("https://discord.com/invite/example")))
                .method_46434(this.field_22789 - 29, 8, 23, 20)
                .method_46431();
        discord.method_47400(class_7919.method_47407(class_2561.method_43470("Visit Example Server on Discord")));
        this.method_37063(discord);

        int bottomWidth = Math.min(116, centerX - 8);
        this.method_37063(class_4185.method_46430(class_2561.method_43470("done"), button -> this.method_25419())
                .method_46434(centerX - bottomWidth - 2, this.field_22790 - 30, bottomWidth, 20)
                .method_46431());
        class_4185 presets = class_4185.method_46430(PresetText.presetsLabel(), button -> class_310.method_1551().method_1507(new PresetBrowserScreen(this)))
                .method_46434(centerX + 2, this.field_22790 - 30, bottomWidth, 20)
                .method_46431();
        presets.method_47400(class_7919.method_47407(class_2561.method_43470("Publish, browse, and rate Macecore presets")));
        this.method_37063(presets);
    }

    private void buildSwordSwappingPage() {
        int x = this.field_22789 / 2 - 110;
        this.method_37063(createToggleButton("Sword Swapping", MacecoreClient.clientConfig.swordSwapping, x, rowY(0), "Swaps sword hits into the best mace when useful.", value -> MacecoreClient.clientConfig.swordSwapping = value));
        this.method_37063(createToggleButton("Axe Swapping", MacecoreClient.clientConfig.axeSwapping, x, rowY(1), "Allows axe hits to swap into a mace when useful.", value -> MacecoreClient.clientConfig.axeSwapping = value));
        this.method_37063(createToggleButton("Spear Swapping", MacecoreClient.clientConfig.spearSwapping, x, rowY(2), "Extends sword swapping behavior to spear/trident style setups.", value -> MacecoreClient.clientConfig.spearSwapping = value));
        this.method_37063(createToggleButton("Empty Swapping \ue80b", MacecoreClient.clientConfig.emptySwapping, x, rowY(3), "Premium: allows smart mace swaps from non-weapon items.", value -> MacecoreClient.clientConfig.emptySwapping = value));
        this.method_37063(createToggleButton("Density Only \ue80b", MacecoreClient.clientConfig.Extras.swordSwapDensityOnly, x, rowY(4), "Only uses Density swaps when sword swapping is enabled.", value -> MacecoreClient.clientConfig.Extras.swordSwapDensityOnly = value));
        this.addBackButton();
    }

    private void buildShieldSlammingPage() {
        int x = this.field_22789 / 2 - 110;
        this.method_37063(createToggleButton("Shield Slamming", MacecoreClient.clientConfig.shieldSlamming, x, rowY(0), "Swaps from axe into mace during falling shield slam timing.", value -> MacecoreClient.clientConfig.shieldSlamming = value));
        this.method_37063(createToggleButton("Shield Draining \ue80b", MacecoreClient.clientConfig.shieldDraining, x, rowY(1), "Premium: attempts left clicks while falling fast enough with a mace and aiming at a player blocking with a shield. In private singleplayer, clicks are queued for the client tick.", value -> MacecoreClient.clientConfig.shieldDraining = value));
        class_357 rateSlider = new class_357(x, rowY(2), 220, 20, class_2561.method_43470("shreds per tick: " + MacecoreClient.clientConfig.getShieldDrainingRate()), (MacecoreClient.clientConfig.getShieldDrainingRate() - 1) / 143d) {
            @Override
            protected void method_25346() {
                this.method_25355(class_2561.method_43470("shreds per tick: " + MacecoreClient.clientConfig.getShieldDrainingRate()));
            }

            @Override
            protected void method_25344() {
                int value = 1 + (int) Math.round(this.field_22753 * 143d);
                if (value != MacecoreClient.clientConfig.shieldDrainingRate) {
                    MacecoreClient.clientConfig.shieldDrainingRate = value;
                    MacecoreClient.clientConfig.save();
                }
            }
        };
        rateSlider.method_47400(class_7919.method_47407(class_2561.method_43470("Maximum Shield Draining click attempts per second.")));
        this.method_37063(rateSlider);
        this.method_37063(createToggleButton("Always Show Shield Bar", MacecoreClient.clientConfig.alwaysShowShieldBar, x, rowY(3), "Shows shield durability whenever you aim at a player holding a shield.", value -> MacecoreClient.clientConfig.alwaysShowShieldBar = value));
        this.addPageLink("shield options", Page.SHIELD_OPTIONS, 4);
        this.addBackButton();
    }

    private void buildAimAssistPage() {
        int x = this.field_22789 / 2 - 110;
        this.method_37063(createActionButton("Aim Assist: " + enumLabel(MacecoreClient.clientConfig.aimAssistMode), x, rowY(0), 220, () -> {
            macecoreConfig.AimAssistMode[] modes = macecoreConfig.AimAssistMode.values();
            MacecoreClient.clientConfig.aimAssistMode = modes[(MacecoreClient.clientConfig.aimAssistMode.ordinal() + 1) % modes.length];
            MacecoreClient.clientConfig.aimAssist = MacecoreClient.clientConfig.aimAssistMode != macecoreConfig.AimAssistMode.OFF;
            this.refreshScreen();
        }, "Soft target aim assist. Shield Slam Only runs only from stun/shield slam start until the queued mace hit finishes."));
        this.method_37063(createToggleButtonWide("Fall Only", MacecoreClient.clientConfig.Extras.aimAssistFallOnly, x, rowY(1), 108, "Makes aim assist only run while falling.", value -> MacecoreClient.clientConfig.Extras.aimAssistFallOnly = value));
        this.method_37063(createToggleButtonWide("Horizontal Only", MacecoreClient.clientConfig.Extras.horizontalAssist, x + 112, rowY(1), 108, "Restricts aim assist to yaw only.", value -> MacecoreClient.clientConfig.Extras.horizontalAssist = value));
        this.method_37063(createToggleButtonWide("Auto Target", MacecoreClient.clientConfig.Extras.mobAutoTarget, x, rowY(2), 108, "Automatically acquires nearby targets for aim assist and ElySwap using the selected mode.", value -> { MacecoreClient.clientConfig.Extras.mobAutoTarget = value; MacecoreClient.clientConfig.save(); }));
        this.method_37063(createActionButton("Mode: " + MacecoreClient.clientConfig.getAutoTargetMode().label, x + 112, rowY(2), 108,
                () -> { MacecoreClient.clientConfig.cycleAutoTargetMode(); MacecoreClient.targetMob = null; this.refreshScreen(); }, "Mob uses the existing target selection. Player detects nearby players and pearls owned by other players. Pearls must be descending and strictly closer than the nearest eligible player; your own and unowned pearls are ignored."));
        this.method_37063(createActionButton("Viewpoint: " + enumLabel(MacecoreClient.clientConfig.Extras.mode), x, rowY(3), 220, () -> {
            macecoreConfig.MySection.AAViewpoint[] viewpoints = macecoreConfig.MySection.AAViewpoint.values();
            MacecoreClient.clientConfig.Extras.mode = viewpoints[(MacecoreClient.clientConfig.Extras.mode.ordinal() + 1) % viewpoints.length];
            this.refreshScreen();
        }, "Changes whether aim assist targets head, midsection, feet, or randomized points."));
        this.method_37063(createActionButton("Easing: " + enumLabel(MacecoreClient.clientConfig.Extras.easingType), x, rowY(4), 220, () -> {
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
        int x = this.field_22789 / 2 - 110;
        this.method_37063(createToggleButton("Ely Swap \ue80b", MacecoreClient.clientConfig.elySwap, x, rowY(0), "Premium: swaps elytra to chestplate near hit range while gliding. Meant to pair well with fireworks!", value -> MacecoreClient.clientConfig.elySwap = value));
        this.addTextField("Ely Swap Length", Integer.toString(MacecoreClient.clientConfig.Extras.elySwapLength), x, rowY(1), "Distance to be falling towards your target before your chestplate is automatically swapped off via your hotbar.", value -> MacecoreClient.clientConfig.Extras.elySwapLength = clamp(parseIntOr(value, MacecoreClient.clientConfig.Extras.elySwapLength), 5, 8));
        this.method_37063(createToggleButton("Elytra Potting", MacecoreClient.clientConfig.elytraPotting, x, rowY(2), "Throws a wind charge after a splash potion while gliding.", value -> MacecoreClient.clientConfig.elytraPotting = value));
        this.method_37063(createToggleButton("Elytra Bounce \ue80b", MacecoreClient.clientConfig.Extras.elytraBounce, x, rowY(3), "Premium: tries a wind-charge bounce during landing.", value -> MacecoreClient.clientConfig.Extras.elytraBounce = value));
        this.method_37063(createToggleButton("Legacy Gliding FOV", MacecoreClient.clientConfig.legacyGlidingFov, x, rowY(4), "Applies Macecore's classic gliding FOV behavior.", value -> MacecoreClient.clientConfig.legacyGlidingFov = value));
        this.addBackButton();
    }

    private static net.minecraft.class_2561 styledText(String text) {
        return class_2561.method_43470(text).method_27694(style -> style.method_36139(0xFFFFFF).method_10982(true));
    }

    private static String formatLabel(String text) {
        if (text.equalsIgnoreCase("enable premium") || text.equalsIgnoreCase("try again")) {
            return text.toUpperCase(Locale.ROOT);
        }
        String label = text.replace("§l", "").replace("§L", "");
        return label.endsWith("...") ? "§l" + label.toUpperCase(Locale.ROOT) : label.toLowerCase(Locale.ROOT);
    }

    private void addToggleRow(String label, boolean active, int row, String description, Consumer<Boolean> setter) {
        this.method_37063(createToggleButton(label, active, this.field_22789 / 2 - 110, rowY(row), description, value -> {
            setter.accept(value);
            MacecoreClient.clientConfig.save();
        }));
    }

    private void addPageLink(String label, Page destination, int row) {
        this.method_37063(createActionButton(label + "...", this.field_22789 / 2 - 110, rowY(row), 220,
                () -> navigateTo(destination), "Open " + label.toLowerCase(Locale.ROOT) + " settings."));
    }

    private void buildAutoTriggerPage() {
        addToggleRow("auto trigger", MacecoreClient.clientConfig.smartR, 0, "Automatically performs Macecore swaps and clicks while active (previously SMARTR).", value -> MacecoreClient.clientConfig.smartR = value);
        this.method_37063(createActionButton("activation: " + (MacecoreClient.clientConfig.autoTriggerToggle ? "toggle" : "hold"),
                this.field_22789 / 2 - 110, rowY(1), 220, () -> {
            MacecoreClient.clientConfig.autoTriggerToggle = !MacecoreClient.clientConfig.autoTriggerToggle;
            AutoTriggerState.reset();
            MacecoreClient.clientConfig.save();
            this.refreshScreen();
        }, "Hold the key or press it to toggle auto trigger."));
        this.method_37063(createActionButton(this.listeningForKey ? "press a key or mouse button..." : "key: " + MacecoreKeybinds.autoTriggerKey().method_16007().getString(),
                this.field_22789 / 2 - 110, rowY(2), 220, () -> { this.listeningForKey = true; this.refreshScreen(); },
                "Choose the auto trigger key or mouse button."));
        addToggleRow("automatic falling", MacecoreClient.clientConfig.fallingTrigger, 3, "Activate auto trigger while falling over a target without holding its key.", value -> MacecoreClient.clientConfig.fallingTrigger = value);
        addToggleRow("aim assist integration", MacecoreClient.clientConfig.autoTriggerAimAssistIntegration, 4,
                "Link enabled aim assist to auto trigger’s hold or toggle activation.",
                value -> MacecoreClient.clientConfig.autoTriggerAimAssistIntegration = value);
        this.addBackButton();
    }

    @Override
    public boolean method_25404(class_11908 input) {
        if (this.listeningForKey) {
            this.listeningForKey = false;
            if (input.comp_4795() != GLFW.GLFW_KEY_ESCAPE) {
                MacecoreKeybinds.autoTriggerKey().method_1422(class_3675.method_15985(input));
                class_304.method_1426();
                class_310.method_1551().field_1690.method_1640();
            }
            AutoTriggerState.reset();
            this.refreshScreen();
            return true;
        }
        return super.method_25404(input);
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
        this.method_37063(createActionButton("mace preference: " + MacecoreClient.clientConfig.macePreference, this.field_22789 / 2 - 110, rowY(4), 220,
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

    private void addSlider(String label, double value, double minimum, double maximum, int row, String description, java.util.function.DoubleConsumer setter) {
        class_357 slider = new class_357(this.field_22789 / 2 - 110, rowY(row), 220, 20,
                class_2561.method_43470(formatLabel(label) + ": " + (int) value), Math.max(0, Math.min(1, (value - minimum) / (maximum - minimum)))) {
            private double currentValue() { return Math.round(minimum + this.field_22753 * (maximum - minimum)); }
            @Override protected void method_25346() { this.method_25355(class_2561.method_43470(formatLabel(label) + ": " + (int) currentValue())); }
            @Override protected void method_25344() { setter.accept(currentValue()); MacecoreClient.clientConfig.save(); }
        };
        slider.method_47400(class_7919.method_47407(class_2561.method_43470(description)));
        this.method_37063(slider);
    }

    private void buildOtherPage() {
        int x = this.field_22789 / 2 - 110;
        this.method_37063(createToggleButtonWide("Pearl Catching", MacecoreClient.clientConfig.pearlCatching, x, rowY(0), 108, "Allows pearl catch logic and the pearl catch keybind.", value -> MacecoreClient.clientConfig.pearlCatching = value));
        this.method_37063(withTooltip(class_4185.method_46430(class_2561.method_43470("Pearl Tightening: " + MacecoreClient.clientConfig.getPearlTighteningMode().label), button -> {
            MacecoreClient.clientConfig.cyclePearlTighteningMode();
            button.method_25355(class_2561.method_43470("Pearl Tightening: " + MacecoreClient.clientConfig.getPearlTighteningMode().label));
        }).method_46434(x, rowY(1), 220, 20).method_46431(), "If you and your target are both in the air but (just out of reach), a pearl will be thrown to close the gap. "
                + "The target must be at your height or higher. Compatible with pearl catching. Pairs great with Aim Assist and auto trigger. "
                + "Strict Auto throws automatically. Auto Predict also leads the target based on pearl travel time. "
                + "In RClick++, right-click while the square is visible. "
                + "Target speed limits are 1.5 blocks per tick upward or horizontally and 1 block per tick downward."));
        this.method_37063(createActionButton("AUTO TRIGGER...", x + 112, rowY(0), 108,
                () -> navigateTo(Page.AUTO_TRIGGER), "Open auto trigger activation and key controls."));
        this.method_37063(createToggleButton("Chat Logs \ue80b", MacecoreClient.clientConfig.chatLogs, x, rowY(2), "Premium: controls Macecore chat/actionbar logs.", value -> MacecoreClient.clientConfig.chatLogs = value));
        this.method_37063(createToggleButton("Player Target Only", MacecoreClient.clientConfig.playerTargetOnly, x, rowY(3),
                "Restricts Macecore target selection and automation to players. Manual vanilla clicks still work normally.",
                value -> MacecoreClient.clientConfig.playerTargetOnly = value));
        this.addTextField("Tick Variance", Double.toString(MacecoreClient.clientConfig.tickVariance), x, rowY(4), "General timing variance used by Macecore actions.", value -> MacecoreClient.clientConfig.tickVariance = Math.max(0, parseDoubleOr(value, MacecoreClient.clientConfig.tickVariance)));
        this.method_37063(createToggleButton("Macecore(TM) Theme", MacecoreClient.clientConfig.macecoreTheme, x, rowY(5),
                "Tints the colored parts of ender pearls, wind charges, maces, and tridents red. Reloads textures when changed.",
                value -> { MacecoreClient.clientConfig.macecoreTheme = value; class_310.method_1551().method_1521(); }));
        this.method_37063(createActionButton("MORE FEATURES...", x, rowY(6), 220,
                () -> navigateTo(Page.FEATURES), "Boosts, spear doubling, target filters, and swap timing."));
        this.addBackButton();
    }

    // ---------- rendering helpers ----------

    private void drawFeatureCards(class_332 context, int mouseX, int mouseY) {
        CardLayout layout = computeLayout();
        drawCard(context, swordSwapTexture, layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight, isInside(mouseX, mouseY, layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight) ? 0xFFFFFFFF : 0xFFFF3E38);
        drawCard(context, shieldSlamTexture, layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight, isInside(mouseX, mouseY, layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight) ? 0xFFFFFFFF : 0xFFFF5555);
        drawCard(context, aimAssistTexture, layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight, isInside(mouseX, mouseY, layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight) ? 0xFFFFFFFF : 0xFFFF1D1D);
        context.method_27534(this.field_22793, class_2561.method_43470("§lSWORD SWAPPING"), layout.swordX + layout.cardWidth / 2, layout.cardY + 8, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("§lSHIELD SLAMMING"), layout.shieldX + layout.cardWidth / 2, layout.cardY + 8, 0xFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("§lAIM ASSIST"), layout.aimX + layout.cardWidth / 2, layout.cardY + 8, 0xFFFFFF);
    }

    private class_4185 createToggleButton(String label, boolean active, int x, int y, String description, Consumer<Boolean> setter) {
        return createToggleButtonWide(label, active, x, y, 220, description, setter);
    }

    private class_4185 createToggleButtonWide(String label, boolean active, int x, int y, int width, String description, Consumer<Boolean> setter) {
        return withTooltip(class_4185.method_46430(class_2561.method_43470(formatLabel(label) + ": " + (active ? "on" : "off")), button -> {
            boolean value = button.method_25369().getString().endsWith("off");
            setter.accept(value);
            MacecoreClient.clientConfig.save();
            button.method_25355(class_2561.method_43470(formatLabel(label) + ": " + (value ? "on" : "off")));
        }).method_46434(x, y, width, 20).method_46431(), description);
    }

    private class_4185 createPremiumToggleButton(String label, boolean active, int x, int y, int width, String description, Consumer<Boolean> setter) {
        return withTooltip(class_4185.method_46430(class_2561.method_43470(formatLabel(label) + ": " + (active ? "on" : "off")), button -> {
            boolean value = button.method_25369().getString().endsWith("off");
            if (!MacecoreClient.premiumEntitled() && !value) value = true;
            setter.accept(value);
            MacecoreClient.clientConfig.save();
            button.method_25355(class_2561.method_43470(formatLabel(label) + ": " + (value ? "on" : "off")));
        }).method_46434(x, y, width, 20).method_46431(), description);
    }

    private class_4185 createActionButton(String label, int x, int y, int width, Runnable action, String description) {
        return withTooltip(class_4185.method_46430(class_2561.method_43470(formatLabel(label)), button -> { action.run(); MacecoreClient.clientConfig.save(); }).method_46434(x, y, width, 20).method_46431(), description);
    }

    private void addStepSlider(String label, double initial, double max, double step, int x, int y, String description, java.util.function.DoubleConsumer setter) {
        double displayMax = Math.max(max, initial);
        class_357 slider = new class_357(x, y, 220, 20, class_2561.method_43470(formatLabel(label) + ": " + String.format(Locale.ROOT, "%.2f", initial)), Math.max(0, Math.min(1, initial / displayMax))) {
            private double currentValue() { return Math.max(0, Math.min(displayMax, (Math.round((this.field_22753 * displayMax) / step) * step))); }
            @Override protected void method_25346() { this.method_25355(class_2561.method_43470(formatLabel(label) + ": " + String.format(Locale.ROOT, "%.2f", currentValue()))); }
            @Override protected void method_25344() { setter.accept(currentValue()); MacecoreClient.clientConfig.save(); }
        };
        slider.method_47400(class_7919.method_47407(class_2561.method_43470("\uE012 " + label + ": " + description)));
        this.method_37063(slider);
    }

    private void addTextField(String label, String value, int x, int y, String description, Consumer<String> setter) {
        class_342 field = new class_342(this.field_22793, x, y, 220, 20, class_2561.method_43470(formatLabel(label)));
        field.method_1852(value);
        field.method_47400(class_7919.method_47407(class_2561.method_43470("\uE012 " + label + ": " + description)));
        field.method_1863(text -> { setter.accept(text); MacecoreClient.clientConfig.save(); });
        this.method_37063(field);
    }

    private void addBackButton() {
        this.method_37063(class_4185.method_46430(class_2561.method_43470("back"), button -> navigateTo(Page.MAIN)).method_46434(this.field_22789 / 2 - 55, this.field_22790 - 30, 110, 20).method_46431());
    }

    private class_4185 withTooltip(class_4185 button, String description) {
        button.method_47400(class_7919.method_47407(class_2561.method_43470(iconPrefix + description)));
        return button;
    }

    private void drawCard(class_332 context, class_2960 texture, int x, int y, int width, int height, int color) {
        context.method_25294(x - 3, y - 3, x + width + 3, y + height + 3, color);
        ((DrawContextAccessor) context).macecore$drawTexturedQuad(class_10799.field_56883, texture, x, x + width, y, y + height, 0.0F, 1.0F, 0.0F, 1.0F, -1);
    }

    private void updateCursor(int mouseX, int mouseY) {
        if (this.field_22787 == null) return;
        CardLayout layout = computeLayout();
        boolean hoveringCard = isInside(mouseX, mouseY, layout.swordX, layout.cardY, layout.cardWidth, layout.cardHeight)
                || isInside(mouseX, mouseY, layout.shieldX, layout.cardY, layout.cardWidth, layout.cardHeight)
                || isInside(mouseX, mouseY, layout.aimX, layout.cardY, layout.cardWidth, layout.cardHeight);
        long handle = this.field_22787.method_22683().method_4490();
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
        if (this.field_22787 != null) GLFW.glfwSetCursor(this.field_22787.method_22683().method_4490(), 0);
    }

    private CardLayout computeLayout() {
        int gap = 10;
        int cardWidth = Math.min(226, Math.max(96, (this.field_22789 - 56) / 3));
        int cardHeight = Math.min(136, Math.max(72, this.field_22790 - 158));
        int spacing = cardWidth + gap;
        int startX = this.field_22789 / 2 - (spacing * 2 + cardWidth) / 2;
        int cardY = Math.max(82, this.field_22790 / 2 - cardHeight / 2 - 4);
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
        if (this.field_22787 != null) {
            this.method_25423(this.field_22789, this.field_22790);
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
    private record ScrollEntry(class_339 widget, int baseY) {
    }

    public void method_25419() {
        this.clearCursor();
        MacecoreClient.clientConfig.save(); // Save macecore config changes when the screen closes.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public void method_25432() {
        this.clearCursor();
        super.method_25432();
    }
}
