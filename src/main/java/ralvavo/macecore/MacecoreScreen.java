/*
 * Builds a multi-page settings screen: a main page of three image cards plus general buttons, and
 * sub-pages whose widgets read from and write straight into MacecoreClient.clientConfig.
 * Navigation always goes through openPage, which records the offset of the page being left,
 * switches the page field and rebuilds, so init can run the builder for the new page, normalise
 * label case and then lay out scrolling. Sub-pages scroll by shifting every widget except the
 * fixed back button by scrollOffset and hiding any that leave the band between scrollTop and
 * scrollBottom. Toggle buttons keep their on/off state in their own label text, so a click flips
 * them without a rebuild, while cycling buttons and key capture rebuild the page to refresh
 * labels. Key capture spans two calls: the key button sets awaitingKey, and the next keyPressed or
 * mouseClicked consumes that input as the new binding.
 */
package ralvavo.macecore;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.cursor.CursorTypes;

import java.net.URI;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.DoubleConsumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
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

/**
 * Every rebuild discards all widgets, so the only widget references that outlive a build are those
 * in scrollEntries, which updateScroll refills each time.
 */
public class MacecoreScreen extends Screen
{
    /**
     * Prepended to every tooltip made by withTooltip and addDecimalSlider; addIntSlider and the
     * shield draining slider use their tooltip text without it.
     */
    private static final String iconPrefix = "\ue80b ";
    /**
     * Array order is the left-to-right card order: the same index feeds SectionLayout.cardX for
     * drawing, for the card's open button and for the right-click hit test, so reordering entries
     * moves a card and its click targets together.
     */
    private static final Section[] sections = {
        new Section("§lSWORD SWAPPING", "sword_swapping", Page.SWAPPING, 0xFFFF3E38),
        new Section("§lSHIELD SLAMMING", "shield_slamming", Page.SHIELD_SLAMMING, 0xFFFF5555),
        new Section("§lAIM ASSIST", "aim_assist", Page.AIM, 0xFFFF1D1D)
    };

    /**
     * Screen restored by onClose, which the done button also calls.
     */
    private final Screen parent;
    /**
     * Selects which builder init runs and which title extractRenderState draws; only openPage
     * changes it.
     */
    private Page page = Page.MAIN;
    /**
     * True between pressing the key button on the auto trigger page and the next key press or
     * mouse click, which then becomes the binding instead of reaching the widgets.
     */
    private boolean awaitingKey;
    /**
     * Unscrolled positions of the current page's scrollable widgets, refilled by updateScroll
     * after each build so applyScroll always offsets from the base y and never accumulates.
     */
    private final List<ScrollEntry> scrollEntries = new ArrayList<>();
    /**
     * Last scroll offset per page, kept for as long as this screen object lives, so going back to
     * a page restores where it was.
     */
    private final Map<Page, Double> pageScrollOffsets = new EnumMap<>(Page.class);
    /**
     * Pixels the current page is scrolled down, kept between 0 and maxScroll.
     */
    private double scrollOffset;
    /**
     * How far the lowest scrollable widget's bottom edge sits below scrollBottom; zero means the
     * page fits and scrolling is off.
     */
    private double maxScroll;

    public MacecoreScreen(Screen screen)
    {
        super(Component.literal("Macecore"));
        this.parent = screen;
    }

    /**
     * Rebuilds the visible widgets for the current page and formats labels.
     */
    @Override
    protected void init()
    {
        // Clearing first makes init safe to repeat, since rebuildWidgets runs it again after every
        // page switch, cycle button and key capture.
        this.clearWidgets();

        // Statement switch with no default: a Page constant without a case here gets an empty page
        // with no back button.
        switch (this.page)
        {
            case MAIN -> this.buildMainPage();
            case SWAPPING -> this.buildSwappingPage();
            case SHIELD_SLAMMING -> this.buildShieldSlammingPage();
            case AIM -> this.buildAimPage();
            case UTILITY -> this.buildUtilityPage();
            case OTHER -> this.buildOtherPage();
            case AUTO_TRIGGER -> this.buildAutoTriggerPage();
            case FEATURES -> this.buildFeaturesPage();
            case BOOSTS -> this.buildBoostsPage();
            case SPEAR_DOUBLING -> this.buildSpearDoublingPage();
            case TARGETS -> this.buildTargetsPage();
            case TIMING -> this.buildTimingPage();
            case SHIELD_OPTIONS -> this.buildShieldOptionsPage();
            case PEARL_OPTIONS -> this.buildPearlOptionsPage();
        }

        // Normalises the case of every plain label once the builder is done; components with
        // siblings are skipped so text built from several parts is left as given. The old style is
        // reapplied, so the bold white premium button keeps its look. "back" and "done" come out
        // unchanged, which keeps the equality check in updateScroll working.
        for (GuiEventListener child : this.children())
        {
            if (child instanceof AbstractWidget widget && widget.getMessage().getSiblings().isEmpty())
            {
                widget.setMessage(Component.literal(formatLabel(widget.getMessage().getString())).withStyle(widget.getMessage().getStyle()));
            }
        }

        // Must run after the builder, because it measures the widgets just added and reapplies the
        // saved offset to them.
        this.updateScroll();
    }

    /**
     * Draws the page title, section cards, scrollbar and child widgets.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor)
    {
        // Mouse position comes from the extractor and drives the card hover highlight.
        int mouseX = extractor.mouseX();
        int mouseY = extractor.mouseY();
        // Translucent full-screen backdrop drawn first so the title, cards and widgets sit on top
        // of it.
        extractor.fill(0, 0, this.width, this.height, 0xD0101010);
        // MAIN shows a fixed name, TARGETS matches its "FILTER OUT" link, and every other page
        // shows its enum name with underscores as spaces, e.g. SHIELD_OPTIONS becomes "SHIELD
        // OPTIONS"; the "§l" prefix makes it bold.
        extractor.centeredText(
            this.font,
            Component.literal("§l" + (this.page == Page.MAIN ? "MACECORE" : this.page == Page.TARGETS ? "FILTER OUT" : this.page.name().replace('_', ' '))),
            this.width / 2,
            16,
            0xFFFFFFFF
        );

        if (this.page == Page.MAIN)
        {
            // Cards are drawn before super so each card's open button renders on top of its image.
            this.renderSections(extractor, mouseX, mouseY);
        }

        this.renderScrollbar(extractor);
        // Child widgets draw last; widgets scrolled out of the band were hidden by applyScroll and
        // are skipped through their visibility flag.
        super.extractRenderState(extractor);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick)
    {
        // While capture is active any mouse button, left click included, becomes the binding, and
        // returning true stops the click from also pressing the widget under the cursor.
        if (this.awaitingKey)
        {
            KeyBindings.getRightClickKey().setKey(InputConstants.Type.MOUSE.getOrCreate(event.button()));
            // resetMapping rebuilds the key lookup so the new binding takes effect at once;
            // options.save writes it to the options file.
            KeyMapping.resetMapping();
            Minecraft.getInstance().options.save();
            this.awaitingKey = false;
            // Auto trigger state is reset whenever the binding changes, and the rebuild replaces
            // the "press a key" prompt with the new key name.
            AutoTriggerState.reset();
            this.rebuildWidgets();
            return true;
        }

        // Right clicking a section card on the main page opens that section
        if (this.page == Page.MAIN && event.button() == 1)
        {
            // Left clicks fall through to super, where the card's own button handles them; right
            // clicks anywhere on a card are tested against the same layout used for drawing.
            SectionLayout layout = this.sectionLayout();
            for (int index = 0; index < sections.length; index++)
            {
                if (layout.hitTest(index, event.x(), event.y()))
                {
                    this.openPage(sections[index].page());
                    return true;
                }
            }
        }

        return super.mouseClicked(event, doubleClick);
    }

    private int scrollTop()
    {
        // Top of the scroll band; a widget whose top edge is above it gets hidden.
        return 42;
    }

    private int scrollBottom()
    {
        // The band ends 40 px above the window bottom, leaving room for the back button at height
        // - 30, but never less than 20 px below the top. Example: height 240 gives 200; height 70
        // gives 62.
        return Math.max(this.scrollTop() + 20, this.height - 40);
    }

    private void updateScroll()
    {
        // Cleared first so no entry from the previous page's widgets lingers.
        this.scrollEntries.clear();
        this.maxScroll = 0.0;
        if (this.page == Page.MAIN)
        {
            // The main page never scrolls; maxScroll stays 0, so mouseScrolled and renderScrollbar
            // skip it.
            return;
        }

        for (GuiEventListener child : this.children())
        {
            // The back button is left out by its label text so it stays pinned at the bottom; this
            // depends on formatLabel keeping "back" in lower case.
            if (child instanceof AbstractWidget widget && !widget.getMessage().getString().equals("back"))
            {
                this.scrollEntries.add(new ScrollEntry(widget, widget.getY()));
                // Widgets are still at their built positions here, since each build creates them
                // afresh. Example at height 240 on the aim page: the row 8 slider spans 262 to
                // 282, so maxScroll = 282 - 200 = 82.
                this.maxScroll = Math.max(this.maxScroll, widget.getY() + widget.getHeight() - this.scrollBottom());
            }
        }

        // Clamps an offset restored by openPage or kept across a rebuild to the new page's range,
        // e.g. a saved 120 on a page whose maxScroll is 82 becomes 82.
        this.scrollOffset = Math.clamp(this.scrollOffset, 0.0, this.maxScroll);
        this.applyScroll();
    }

    private void applyScroll()
    {
        for (ScrollEntry entry : this.scrollEntries)
        {
            AbstractWidget widget = entry.widget();
            // Works from the stored base y, so applying the same offset twice gives the same
            // layout.
            widget.setY(entry.y() - (int)Math.round(this.scrollOffset));
            // A widget is shown only if it fits wholly inside the band. With offset 82 and band 42
            // to 200, the row 8 slider moves to 180–200 and is shown, while row 0 moves to -28 and
            // is hidden.
            widget.setVisible(widget.getY() >= this.scrollTop() && widget.getY() + widget.getHeight() <= this.scrollBottom());
            // Focus is dropped from a widget that scrolled out, so keyboard input does not go to
            // something hidden.
            if (!widget.isVisible() && this.getFocused() == widget)
            {
                this.setFocused(null);
            }
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical)
    {
        // The main page and pages that fit leave the wheel to the default handling.
        if (this.page == Page.MAIN || this.maxScroll <= 0.0)
        {
            return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
        }

        // Horizontal wheel movement is used only when there is no vertical movement.
        double scrollAmount = vertical != 0.0 ? vertical : horizontal;
        // Each wheel step moves 26 px, the row pitch from rowY, and a positive (upward) step
        // lowers the offset. Example: offset 40, one step up gives 14, a second gives -12, clamped
        // to 0.
        this.scrollOffset = Math.clamp(this.scrollOffset - scrollAmount * 26.0, 0.0, this.maxScroll);
        this.applyScroll();
        return true;
    }

    private void renderScrollbar(GuiGraphicsExtractor extractor)
    {
        if (this.page == Page.MAIN || this.maxScroll <= 0.0)
        {
            return;
        }

        // The track sits 6 px right of the 220 px settings column, which spans centre - 110 to
        // centre + 110.
        int x = this.width / 2 + 116;
        int top = this.scrollTop();
        int trackHeight = this.scrollBottom() - top;
        // Thumb length is the visible share of the content, track² / (track + maxScroll), at least
        // 12 px. Example: track 158 and maxScroll 82 give 24964 / 240 ≈ 104 px.
        int thumbHeight = Math.max(12, (int)(trackHeight * trackHeight / (trackHeight + this.maxScroll)));
        // The thumb travels the spare track in proportion to the offset: with the numbers above,
        // offset 82 puts it at 42 + 54 = 96, so it ends right at the track bottom, 200.
        int thumbY = top + (int)((trackHeight - thumbHeight) * this.scrollOffset / this.maxScroll);
        extractor.fill(x, top, x + 3, this.scrollBottom(), 0x66333333);
        extractor.fill(x, thumbY, x + 3, thumbY + thumbHeight, 0xFFCCCCCC);
    }

    /**
     * Builds the root page with the section cards and general settings.
     */
    private void buildMainPage()
    {
        // The four top buttons share one width and sit with 6 px gaps, symmetric about centerX.
        // Example: width 640 gives buttonWidth 148 and left edges 15, 169, 323 and 477.
        int centerX = this.width / 2;
        int buttonWidth = Math.min(150, (this.width - 48) / 4);
        int topY = 42;
        SectionLayout layout = this.sectionLayout();
        // The second row sits 12 px below the cards; in a 640×360 window the cards end at 72 + 136
        // = 208, so this row is at 220.
        int belowCardsY = layout.y() + layout.cardHeight() + 12;

        // Premium toggles can only be switched on without entitlement, see premiumToggleButton;
        // neither setter here saves the config.
        this.addRenderableWidget(this.premiumToggleButton("Sound Effects \ue809", MacecoreClient.clientConfig.soundEffects, centerX - 2 * buttonWidth - 9, topY,
            buttonWidth, "Controls Macecore feedback sounds. \ue80b is required to turn sound effects off.",
            enabled -> MacecoreClient.clientConfig.soundEffects = enabled));
        this.addRenderableWidget(this.premiumToggleButton("Visual Effects \ue809", MacecoreClient.clientConfig.particleEffects, centerX - buttonWidth - 3, topY,
            buttonWidth,
            "Controls Macecore particles and the Shield Draining durability bar. \ue80b is required to turn visual effects off.",
            enabled -> MacecoreClient.clientConfig.particleEffects = enabled));
        this.addRenderableWidget(this.actionButton("Utility...", centerX + 3, topY, buttonWidth, () -> this.openPage(Page.UTILITY),
            "Pearl catching, elytra, and auto trigger settings."));
        this.addRenderableWidget(this.actionButton("Other...", centerX + buttonWidth + 9, topY, buttonWidth, () -> this.openPage(Page.OTHER), "Chat logs and timing settings."));

        // Each card gets an open button inset 8 px from its sides and 27 px above its bottom edge,
        // inside the rectangle that renderSections draws.
        for (int index = 0; index < sections.length; index++)
        {
            Section section = sections[index];
            this.addRenderableWidget(this.actionButton(section.title() + "...", layout.cardX(index) + 8, layout.y() + layout.cardHeight() - 27, layout.cardWidth() - 16,
                () -> this.openPage(section.page()), "Open " + section.title() + " settings."));
        }

        this.addRenderableWidget(this.toggleButton("Sword Swapping", MacecoreClient.clientConfig.swordSwapping, centerX - buttonWidth - 3, belowCardsY, buttonWidth,
            "Master sword swap toggle.", enabled -> MacecoreClient.clientConfig.swordSwapping = enabled));
        this.addRenderableWidget(this.actionButton("AUTO TRIGGER...", centerX + 3, belowCardsY, buttonWidth, () -> this.openPage(Page.AUTO_TRIGGER),
            "Open auto trigger activation and key controls."));
        // Both checkout callbacks go through Minecraft.execute, so opening the URI and relabelling
        // the button run on the client thread; the "TRY AGAIN" label lasts only until the next
        // rebuild.
        this.addRenderableWidget(Button.builder(boldWhite("ENABLE PREMIUM"),
                button -> PremiumCheckout.open(uri -> Minecraft.getInstance().execute(() -> Blaze3D.openUri(uri)),
                    () -> Minecraft.getInstance().execute(() -> button.setMessage(boldWhite("TRY AGAIN")))))
            .bounds(6, 8, 112, 20)
            .build());
        // The label is a single glyph drawn in the mod's own font resource; clicking asks for
        // confirmation through ConfirmLinkScreen, with this screen to return to.
        this.addRenderableWidget(Button.builder(Component.literal("\ue103")
                    .withStyle(style -> style.withFont(new FontDescription.Resource(Identifier.fromNamespaceAndPath("macecore", "core_discord")))),
                button -> ConfirmLinkScreen.confirmLinkNow(this, URI.create("https://discord.com/invite/example")))
            .bounds(this.width - 29, 8, 23, 20)
            .tooltip(Component.literal("Visit Example Community on Discord"))
            .build());

        // The two bottom buttons share one width and sit 4 px apart around centerX; the cap keeps
        // both inside narrow windows.
        int bottomButtonWidth = Math.min(116, centerX - 8);
        this.addRenderableWidget(Button.builder(Component.literal("done"), button -> this.onClose())
            .bounds(centerX - bottomButtonWidth - 2, this.height - 30, bottomButtonWidth, 20)
            .build());
        // The preset browser gets this screen as the screen to return to.
        this.addRenderableWidget(Button.builder(CommunityIcons.communityTitle(), button -> Minecraft.getInstance().setScreenAndShow(new PresetBrowserScreen(this)))
            .bounds(centerX + 2, this.height - 30, bottomButtonWidth, 20)
            .tooltip(Component.literal("Publish, browse, and rate Macecore presets"))
            .build());
    }

    private void renderSections(GuiGraphicsExtractor extractor, int mouseX, int mouseY)
    {
        // Uses the same layout as hit testing and button placement, so the drawn card, its click
        // area and its button always line up.
        SectionLayout layout = this.sectionLayout();
        for (int index = 0; index < sections.length; index++)
        {
            Section section = sections[index];
            int left = layout.cardX(index);
            int top = layout.y();
            int right = left + layout.cardWidth();
            int bottom = top + layout.cardHeight();
            // Hover uses the same half-open test as right-click handling; a hovered card also asks
            // for the pointing-hand cursor.
            boolean hovered = layout.hitTest(index, mouseX, mouseY);
            if (hovered)
            {
                extractor.requestCursor(CursorTypes.POINTING_HAND);
            }

            // A 3 px frame drawn behind the image: white while hovered, otherwise the section's
            // colour.
            extractor.fill(left - 3, top - 3, right + 3, bottom + 3, hovered ? 0xFFFFFFFF : section.color());
            // Stretches the whole texture, UV 0 to 1, over the card rectangle.
            extractor.blit(section.texture(), left, top, right, bottom, 0.0F, 1.0F, 0.0F, 1.0F);
            extractor.centeredText(this.font, Component.literal(section.title()), left + layout.cardWidth() / 2, top + 8, 0xFFFFFFFF);
        }
    }

    private SectionLayout sectionLayout()
    {
        // Three cards fill the width minus 48 px of margin, up to 226 px each, with 10 px gaps,
        // centred across the window; the height follows the window minus 154 px, kept between 40
        // and 136. Example: 640×360 gives width 197, height 136 and startX (640 - 591 - 20) / 2 =
        // 14.
        int gap = 10;
        int cardWidth = Math.min(226, (this.width - 48) / 3);
        int cardHeight = Math.min(136, Math.max(40, this.height - 154));
        int startX = (this.width - cardWidth * 3 - gap * 2) / 2;
        return new SectionLayout(startX, 72, cardWidth, cardHeight, gap);
    }

    private void buildSwappingPage()
    {
        // Single-column pages use a 220 px column centred on the screen, with rows placed by rowY.
        int x = this.width / 2 - 110;
        this.addRenderableWidget(this.toggleButton("Sword Swapping", MacecoreClient.clientConfig.swordSwapping, x, this.rowY(0), 220,
            "Automatic Breach/Density swapping when useful.", enabled -> MacecoreClient.clientConfig.swordSwapping = enabled));
        this.addRenderableWidget(this.toggleButton("Axe Swapping", MacecoreClient.clientConfig.axeSwapping, x, this.rowY(1), 220,
            "Swaps to axe when it is the better hit.", enabled -> MacecoreClient.clientConfig.axeSwapping = enabled));
        this.addRenderableWidget(this.toggleButton("Spear Swapping", MacecoreClient.clientConfig.spearSwapping, x, this.rowY(2), 220,
            "Extends swap logic to spear and shield-slam setup.",
            enabled -> MacecoreClient.clientConfig.spearSwapping = enabled));
        this.addRenderableWidget(this.premiumToggleButton("Empty Swapping \ue80b", MacecoreClient.clientConfig.emptySwapping, x, this.rowY(3), 220,
            "Premium swap logic for non-weapon items.",
            enabled -> MacecoreClient.clientConfig.emptySwapping = enabled));
        this.addBackButton();
    }

    private void buildShieldSlammingPage()
    {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(this.toggleButton("Shield Slamming", MacecoreClient.clientConfig.shieldSlamming, x, this.rowY(0), 220,
            "Uses swap logic to punish shield users.", enabled -> MacecoreClient.clientConfig.shieldSlamming = enabled));
        // Two 150 px buttons share row 1, sitting 6 px apart around the centre.
        this.addRenderableWidget(this.premiumToggleButton("Shield Draining \ue80b", MacecoreClient.clientConfig.shieldDraining, this.width / 2 - 153,
            this.rowY(1), 150,
            "Premium: attempts one left click per frame, up to the configured rate, while falling fast enough with a mace and aiming at a player blocking with a shield.",
            enabled -> MacecoreClient.clientConfig.shieldDraining = enabled));
        // This setter saves at once, while the two toggles above only set their field.
        this.addRenderableWidget(this.toggleButton("Always Show Shield Bar", MacecoreClient.clientConfig.alwaysShowShieldBar, this.width / 2 + 3,
            this.rowY(1), 150, "Shows shield durability whenever you aim at a player holding a shield.", enabled -> {
                MacecoreClient.clientConfig.alwaysShowShieldBar = enabled;
                MacecoreClient.clientConfig.save();
            }));

        // Slider position maps to a rate from 1 to 144
        AbstractSliderButton slider = new AbstractSliderButton(x, this.rowY(2), 220, 20,
            Component.literal("shreds per tick: " + MacecoreClient.clientConfig.getShieldDrainingRate()),
            (MacecoreClient.clientConfig.getShieldDrainingRate() - 1) / 143.0)
        {
            @Override
            protected void updateMessage()
            {
                // The label is read back from the config rather than from the slider position.
                this.setMessage(Component.literal("shreds per tick: " + MacecoreClient.clientConfig.getShieldDrainingRate()));
            }

            @Override
            protected void applyValue()
            {
                // Inverse of the starting position (rate - 1) / 143: slider value 0.5 gives 1 +
                // round(71.5) = 73, 0 gives 1 and 1 gives 144.
                int rate = 1 + (int)Math.round(this.value * 143.0);
                // Saves only when the rounded rate changes, so dragging within one step does not
                // rewrite the config.
                if (rate != MacecoreClient.clientConfig.shieldDrainingRate)
                {
                    MacecoreClient.clientConfig.shieldDrainingRate = rate;
                    MacecoreClient.clientConfig.save();
                }
            }
        };
        slider.setTooltip(Tooltip.create(Component.literal("Maximum Shield Draining click attempts per second. Attempts run once per rendered frame.")));
        this.addRenderableWidget(slider);
        this.addPageLink("shield options", Page.SHIELD_OPTIONS, 4);
        this.addBackButton();
    }

    private void buildAimPage()
    {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(this.toggleButton("Aim Assist", MacecoreClient.clientConfig.aimAssist, x, this.rowY(0), 220,
            "Soft aim assist after you lock a target by hitting them.",
            enabled -> MacecoreClient.clientConfig.aimAssist = enabled));
        this.addRenderableWidget(this.toggleButton("Fall Only", MacecoreClient.clientConfig.Extras.aimAssistFallOnly, x, this.rowY(1), 220,
            "Only runs aim assist while falling.", enabled -> MacecoreClient.clientConfig.Extras.aimAssistFallOnly = enabled));
        this.addRenderableWidget(this.toggleButton("Horizontal Assist", MacecoreClient.clientConfig.Extras.horizontalAssist, x, this.rowY(2), 220,
            "Restricts aim assist to yaw only.", enabled -> MacecoreClient.clientConfig.Extras.horizontalAssist = enabled));
        // Auto Target and its mode button split row 3 into two 108 px halves with a 4 px gap.
        this.addRenderableWidget(this.toggleButton("Auto Target", MacecoreClient.clientConfig.Extras.mobAutoTarget, x, this.rowY(3), 108,
            "Automatically acquires nearby targets for aim assist and ElySwap using the selected mode.", enabled -> {
                MacecoreClient.clientConfig.Extras.mobAutoTarget = enabled;
                MacecoreClient.clientConfig.save();
            }));
        this.addRenderableWidget(this.actionButton("Mode: " + MacecoreClient.clientConfig.getAutoTargetMode().label, x + 112, this.rowY(3), 108,
            () -> {
                // Cycling also clears MacecoreClient.targetMob, so no target picked under the old
                // mode is kept, then rebuilds to show the new mode label.
                MacecoreClient.clientConfig.cycleAutoTargetMode();
                MacecoreClient.targetMob = null;
                this.rebuildWidgets();
            }, "Mob uses the existing target selection. Player detects nearby players and pearls owned by other players. Pearls must be descending and strictly closer than the nearest eligible player; your own and unowned pearls are ignored."));
        this.addRenderableWidget(this.actionButton("Viewpoint: " + this.enumLabel(MacecoreClient.clientConfig.Extras.mode), x, this.rowY(4), 220, () -> {
            // Steps to the next enum constant and wraps after the last through the modulo; the
            // same pattern cycles easing, pearl catching and mace preference.
            macecoreConfig.MySection.AAViewpoint[] viewpoints = macecoreConfig.MySection.AAViewpoint.values();
            MacecoreClient.clientConfig.Extras.mode = viewpoints[(MacecoreClient.clientConfig.Extras.mode.ordinal() + 1) % viewpoints.length];
            this.rebuildWidgets();
        }, "Determines whether aim targets head, midsection, feet, or random."));
        this.addRenderableWidget(this.actionButton("Easing: " + this.enumLabel(MacecoreClient.clientConfig.Extras.easingType), x, this.rowY(5), 220, () -> {
            macecoreConfig.MySection.EasingType[] types = macecoreConfig.MySection.EasingType.values();
            MacecoreClient.clientConfig.Extras.easingType = types[(MacecoreClient.clientConfig.Extras.easingType.ordinal() + 1) % types.length];
            this.rebuildWidgets();
        }, "Determines how aim assist moves toward the target."));
        // Lenience runs 0 to 180 in whole steps, speed 0 to 5 in steps of 0.05 (cast to float by
        // its setter), and range 0 to 32 in steps of 0.5.
        this.addDecimalSlider("Lenience", MacecoreClient.clientConfig.aimAssistLenience, 180.0, 1.0, x, this.rowY(6),
            "How close your view must already be before aim assist pulls.",
            aimAssistLenience -> MacecoreClient.clientConfig.aimAssistLenience = aimAssistLenience);
        this.addDecimalSlider("Speed Multiplier", MacecoreClient.clientConfig.aimAssistSpeedMultiplier, 5.0, 0.05, x, this.rowY(7),
            "Multiplier for Macecore aim assist speed.",
            value -> MacecoreClient.clientConfig.aimAssistSpeedMultiplier = (float)value);
        this.addDecimalSlider("Range", MacecoreClient.clientConfig.aimAssistRangeInBlocks, 32.0, 0.5, x, this.rowY(8),
            "Maximum target range for aim assist.",
            aimAssistRangeInBlocks -> MacecoreClient.clientConfig.aimAssistRangeInBlocks = aimAssistRangeInBlocks);
        this.addBackButton();
    }

    /**
     * Adds a slider from zero to the larger of the maximum and the current value, rounded to the given step.
     */
    private void addDecimalSlider(String labelText, double current, double maxValue, double stepSize, int x, int y, String tooltipText, DoubleConsumer setter)
    {
        // Raising the bound to the current value keeps a stored value above maxValue from being
        // cut down when the slider first appears; e.g. a lenience of 200 sets the bound to 200 and
        // starts the slider at the far right.
        double upperBound = Math.max(maxValue, current);
        AbstractSliderButton slider = new AbstractSliderButton(x, y, 220, 20,
            Component.literal(formatLabel(labelText) + ": " + String.format(Locale.ROOT, "%.2f", current)),
            Math.max(0.0, Math.min(1.0, current / upperBound)))
        {
            private double steppedValue()
            {
                // Scales the 0–1 position to the bound, snaps to the nearest multiple of stepSize
                // and clamps. Example: range with bound 32, step 0.5 and position 0.3 gives 9.6 /
                // 0.5 = 19.2, rounded to 19, so 9.5.
                return Math.max(0.0, Math.min(upperBound, Math.round(this.value * upperBound / stepSize) * stepSize));
            }

            @Override
            protected void updateMessage()
            {
                this.setMessage(Component.literal(formatLabel(labelText) + ": " + String.format(Locale.ROOT, "%.2f", this.steppedValue())));
            }

            @Override
            protected void applyValue()
            {
                // Every position change writes the stepped value and saves the config.
                setter.accept(this.steppedValue());
                MacecoreClient.clientConfig.save();
            }
        };
        // The tooltip repeats the unformatted label before the description.
        slider.setTooltip(Tooltip.create(Component.literal(iconPrefix + labelText + ": " + tooltipText)));
        this.addRenderableWidget(slider);
    }

    private void buildUtilityPage()
    {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(this.actionButton("Pearl Catching: " + this.enumLabel(MacecoreClient.clientConfig.pearlCatching), x, this.rowY(0), 220, () -> {
            macecoreConfig.pearlTypes[] types = macecoreConfig.pearlTypes.values();
            MacecoreClient.clientConfig.pearlCatching = types[(MacecoreClient.clientConfig.pearlCatching.ordinal() + 1) % types.length];
            this.rebuildWidgets();
        }, "Cycles pearl catching mode."));
        this.addRenderableWidget(this.actionButton("AUTO TRIGGER...", x, this.rowY(1), 220, () -> this.openPage(Page.AUTO_TRIGGER),
            "Open auto trigger activation and key controls."));
        this.addRenderableWidget(this.premiumToggleButton("ElySwap \ue80b", MacecoreClient.clientConfig.elySwap, x, this.rowY(2), 108,
            "Premium elytra-to-chestplate swap inside a capped paraboloid above the target. Meant to pair well with fireworks!",
            enabled -> MacecoreClient.clientConfig.elySwap = enabled));
        // Cycles the swap length through 5 to 8
        this.addRenderableWidget(this.actionButton("Ely Swap Length: " + MacecoreClient.clientConfig.Extras.elySwapLength, x + 112, this.rowY(2),
            108, () -> {
                // A value of 8 or more wraps to 5 and anything else goes up by one, so 5 → 6 → 7 →
                // 8 → 5.
                MacecoreClient.clientConfig.Extras.elySwapLength = MacecoreClient.clientConfig.Extras.elySwapLength >= 8 ? 5
                    : MacecoreClient.clientConfig.Extras.elySwapLength + 1;
                MacecoreClient.clientConfig.save();
                // The rebuild refreshes the label with the new length.
                this.rebuildWidgets();
            }, "Distance to be falling towards your target before your chestplate is automatically swapped off via your hotbar."));
        this.addRenderableWidget(this.toggleButton("Elytra Potting", MacecoreClient.clientConfig.elytraPotting, x, this.rowY(3), 220,
            "Throws a wind charge after a splash potion while gliding.", enabled -> {
                MacecoreClient.clientConfig.elytraPotting = enabled;
                MacecoreClient.clientConfig.save();
            }));
        this.addRenderableWidget(this.premiumToggleButton("Elytra Bounce \ue80b", MacecoreClient.clientConfig.Extras.elytraBounce, x, this.rowY(4), 220,
            "Premium wind-charge bounce while landing.",
            enabled -> MacecoreClient.clientConfig.Extras.elytraBounce = enabled));
        // The mode label comes from getPearlTighteningMode, and cyclePearlTighteningMode on the
        // config picks the next one.
        this.addRenderableWidget(this.actionButton("Pearl Tightening: " + MacecoreClient.clientConfig.getPearlTighteningMode().label, x,
            this.rowY(5), 220, () -> {
                MacecoreClient.clientConfig.cyclePearlTighteningMode();
                this.rebuildWidgets();
            }, "If you and your target are both in the air but (just out of reach), a pearl will be thrown to close the gap. The target must be at your height or higher. Compatible with pearl catching. Pairs great with Aim Assist and auto trigger. Strict Auto throws automatically. Auto Predict also leads the target based on pearl travel time. In RClick++, right-click while the square is visible. Target speed limits are 1.5 blocks per tick upward or horizontally and 1 block per tick downward."));
        this.addBackButton();
    }

    private static Component boldWhite(String text)
    {
        // Colour and bold sit on the component style, which init's relabelling carries over.
        return Component.literal(text).withStyle(style -> style.withColor(0xFFFFFF).withBold(true));
    }

    /**
     * Premium button texts stay upper case, page links ending in "..." become bold upper case, everything else lower case.
     */
    private static String formatLabel(String text)
    {
        // The check ignores case, so "ENABLE PREMIUM" and "TRY AGAIN" stay upper case through
        // init's relabelling.
        if (!text.equalsIgnoreCase("enable premium") && !text.equalsIgnoreCase("try again"))
        {
            // Bold codes are stripped first so the "..." test and the case change act on the bare
            // text; e.g. "§lSWORD SWAPPING..." comes back as "§lSWORD SWAPPING...", while "Axe
            // Swapping: on" becomes "axe swapping: on".
            String plain = text.replace("§l", "").replace("§L", "");
            return plain.endsWith("...") ? "§l" + plain.toUpperCase(Locale.ROOT) : plain.toLowerCase(Locale.ROOT);
        }

        return text.toUpperCase(Locale.ROOT);
    }

    private void addSavedToggle(String labelText, boolean enabled, int row, String tooltipText, Consumer<Boolean> setter)
    {
        // A full-width row toggle whose setter is always followed by a config save, unlike
        // toggleButton used on its own.
        this.addRenderableWidget(this.toggleButton(labelText, enabled, this.width / 2 - 110, this.rowY(row), 220, tooltipText, value -> {
            setter.accept(value);
            MacecoreClient.clientConfig.save();
        }));
    }

    private void addPageLink(String labelText, Page target, int row)
    {
        // The trailing "..." makes formatLabel show the link bold and upper case; the tooltip uses
        // the lower-case name, e.g. "Open filter out settings."
        this.addRenderableWidget(this.actionButton(labelText + "...", this.width / 2 - 110, this.rowY(row), 220, () -> this.openPage(target),
            "Open " + labelText.toLowerCase(Locale.ROOT) + " settings."));
    }

    private void buildAutoTriggerPage()
    {
        // Each toggle on this page saves the config on change through addSavedToggle.
        this.addSavedToggle("auto trigger", MacecoreClient.clientConfig.smartR, 0,
            "Automatically performs Macecore swaps and clicks while active (previously SMARTR).",
            enabled -> MacecoreClient.clientConfig.smartR = enabled);
        this.addRenderableWidget(this.actionButton("activation: " + (MacecoreClient.clientConfig.autoTriggerToggle ? "toggle" : "hold"),
            this.width / 2 - 110, this.rowY(1), 220, () -> {
                // Switching between toggle and hold resets AutoTriggerState, then saves and
                // rebuilds so the label shows the new mode.
                MacecoreClient.clientConfig.autoTriggerToggle = !MacecoreClient.clientConfig.autoTriggerToggle;
                AutoTriggerState.reset();
                MacecoreClient.clientConfig.save();
                this.rebuildWidgets();
            }, "Hold the key or press it to toggle auto trigger."));
        // Shows a prompt while capture is active, otherwise the translated name of the bound key.
        this.addRenderableWidget(this.actionButton(this.awaitingKey ? "press a key or mouse button..."
            : "key: " + KeyBindings.getRightClickKey().getTranslatedKeyMessage().getString(), this.width / 2 - 110, this.rowY(2), 220, () -> {
                // Only sets the flag; the binding itself happens in keyPressed or mouseClicked on
                // the next input.
                this.awaitingKey = true;
                this.rebuildWidgets();
            }, "Choose the auto trigger key or mouse button."));
        this.addSavedToggle("automatic falling", MacecoreClient.clientConfig.fallingTrigger, 3,
            "Activate auto trigger while falling over a target without holding its key.",
            enabled -> MacecoreClient.clientConfig.fallingTrigger = enabled);
        this.addSavedToggle("aim assist integration", MacecoreClient.clientConfig.autoTriggerAimAssistIntegration, 4,
            "Link enabled aim assist to auto trigger\u2019s hold or toggle activation.",
            enabled -> MacecoreClient.clientConfig.autoTriggerAimAssistIntegration = enabled);
        this.addBackButton();
    }

    @Override
    public boolean keyPressed(KeyEvent event)
    {
        if (this.awaitingKey)
        {
            // Capture ends on any key, whether it binds or cancels.
            this.awaitingKey = false;
            // The escape key cancels rebinding
            if (event.key() != GLFW.GLFW_KEY_ESCAPE)
            {
                KeyBindings.getRightClickKey().setKey(InputConstants.getKey(event));
                KeyMapping.resetMapping();
                Minecraft.getInstance().options.save();
            }

            // The reset and rebuild run for a cancel too, so the prompt label is replaced;
            // returning true keeps the key, Escape included, from reaching the default handling
            // that would close the screen.
            AutoTriggerState.reset();
            this.rebuildWidgets();
            return true;
        }

        return super.keyPressed(event);
    }

    private void buildFeaturesPage()
    {
        // Links on rows 0 to 4 lead to sub-pages whose back buttons return straight to MAIN, not
        // to this page.
        this.addPageLink("boosts", Page.BOOSTS, 0);
        this.addPageLink("spear doubling", Page.SPEAR_DOUBLING, 1);
        this.addPageLink("FILTER OUT", Page.TARGETS, 2);
        this.addPageLink("swap timing", Page.TIMING, 3);
        this.addPageLink("pearl catch", Page.PEARL_OPTIONS, 4);
        this.addBackButton();
    }

    private void buildBoostsPage()
    {
        this.addSavedToggle("right click boost", MacecoreClient.clientConfig.windRightClick, 0,
            "Right click with a weapon to use a hotbar wind charge and swap back.",
            enabled -> MacecoreClient.clientConfig.windRightClick = enabled);
        this.addSavedToggle("firework dashing", MacecoreClient.clientConfig.rocketBoost, 1,
            "Right click with a weapon to use a hotbar firework rocket and swap back.",
            enabled -> MacecoreClient.clientConfig.rocketBoost = enabled);
        this.addSavedToggle("jump wind charge", MacecoreClient.clientConfig.jumpWindCharge, 2,
            "Jump and use a hotbar wind charge while looking down and holding use.",
            enabled -> MacecoreClient.clientConfig.jumpWindCharge = enabled);
        this.addSavedToggle("air pots", MacecoreClient.clientConfig.airPots, 3,
            "Follow an airborne splash potion with a hotbar wind charge.",
            enabled -> MacecoreClient.clientConfig.airPots = enabled);
        this.addBackButton();
    }

    private void buildSpearDoublingPage()
    {
        this.addSavedToggle("spear doubling", MacecoreClient.clientConfig.doublePop, 0,
            "Follow a falling spear engagement with a raw mace click and return to your spear.",
            enabled -> MacecoreClient.clientConfig.doublePop = enabled);
        this.addSavedToggle("dtap setup", MacecoreClient.clientConfig.spearAutoEngage, 1,
            "Right click your held spear automatically while falling.",
            enabled -> MacecoreClient.clientConfig.spearAutoEngage = enabled);
        // Whole-tick slider from 0 to 2; the setter casts the rounded value to int.
        this.addIntSlider("mace delay", MacecoreClient.clientConfig.spearMaceDelay, 0.0, 2.0, 2,
            "Ticks to wait before the mace follow-up.",
            value -> MacecoreClient.clientConfig.spearMaceDelay = (int)value);
        this.addBackButton();
    }

    private void buildTargetsPage()
    {
        this.addSavedToggle("combat players", MacecoreClient.clientConfig.combatPlayers, 0,
            "Allow Macecore combat swaps against players.", enabled -> MacecoreClient.clientConfig.combatPlayers = enabled);
        this.addSavedToggle("combat mobs", MacecoreClient.clientConfig.combatMobs, 1, "Allow Macecore combat swaps against mobs.",
            enabled -> MacecoreClient.clientConfig.combatMobs = enabled);
        this.addSavedToggle("aim players", MacecoreClient.clientConfig.aimPlayers, 2, "Allow aim assist to track players.",
            enabled -> MacecoreClient.clientConfig.aimPlayers = enabled);
        this.addSavedToggle("aim mobs", MacecoreClient.clientConfig.aimMobs, 3, "Allow aim assist to track mobs.",
            enabled -> MacecoreClient.clientConfig.aimMobs = enabled);
        this.addBackButton();
    }

    private void buildShieldOptionsPage()
    {
        // Shares shieldReturnSlot and shieldReturnDelay with the timing page, so a change made on
        // either page shows on the other the next time it is built.
        this.addIntSlider("mace attack max delay", MacecoreClient.clientConfig.shieldSlamAttackMaxDelay, 0.0, 2.0, 0,
            "Maximum ticks after the mace swap before attacking, shortened to stay airborne.",
            value -> MacecoreClient.clientConfig.shieldSlamAttackMaxDelay = (int)value);
        this.addSavedToggle("return slot", MacecoreClient.clientConfig.shieldReturnSlot, 1,
            "Return to your starting hotbar slot after a shield slam.",
            enabled -> MacecoreClient.clientConfig.shieldReturnSlot = enabled);
        this.addIntSlider("no mace return delay", MacecoreClient.clientConfig.shieldReturnDelay, 1.0, 10.0, 2,
            "Ticks before returning after a shield break without a mace.",
            value -> MacecoreClient.clientConfig.shieldReturnDelay = (int)value);
        this.addBackButton();
    }

    private void buildTimingPage()
    {
        this.addIntSlider("swap return delay", MacecoreClient.clientConfig.returnSlotDelay, 0.0, 5.0, 0,
            "Extra ticks before returning from a mace swap; zero keeps Macecore timing.",
            value -> MacecoreClient.clientConfig.returnSlotDelay = (int)value);
        this.addIntSlider("axe to mace delay", MacecoreClient.clientConfig.shieldSlamDelay, 0.0, 3.0, 1,
            "Extra ticks before the shield-slam mace follow-up.",
            value -> MacecoreClient.clientConfig.shieldSlamDelay = (int)value);
        this.addSavedToggle("shield return slot", MacecoreClient.clientConfig.shieldReturnSlot, 2,
            "Return to your starting hotbar slot after a shield slam.",
            enabled -> MacecoreClient.clientConfig.shieldReturnSlot = enabled);
        this.addIntSlider("shield return delay", MacecoreClient.clientConfig.shieldReturnDelay, 1.0, 10.0, 3,
            "Ticks before returning after a shield break without a mace.",
            value -> MacecoreClient.clientConfig.shieldReturnDelay = (int)value);
        // The label uses the enum's string form directly rather than enumLabel.
        this.addRenderableWidget(this.actionButton("mace preference: " + MacecoreClient.clientConfig.macePreference, this.width / 2 - 110, this.rowY(4),
            220, () -> {
                macecoreConfig.MacePreference[] preferences = macecoreConfig.MacePreference.values();
                MacecoreClient.clientConfig.macePreference = preferences[(MacecoreClient.clientConfig.macePreference.ordinal() + 1) % preferences.length];
                MacecoreClient.clientConfig.save();
                this.rebuildWidgets();
            }, "Auto chooses density while falling and breach otherwise."));
        this.addBackButton();
    }

    private void buildPearlOptionsPage()
    {
        this.addIntSlider("catch delay", MacecoreClient.clientConfig.pearlCatchDelay, 0.0, 5.0, 0,
            "Extra ticks before the wind charge; zero keeps Macecore timing.",
            value -> MacecoreClient.clientConfig.pearlCatchDelay = (int)value);
        this.addIntSlider("catch angle", MacecoreClient.clientConfig.pearlCatchAngle, 0.0, 90.0, 1,
            "Aim angle for the catch; zero keeps Macecore prediction.",
            value -> MacecoreClient.clientConfig.pearlCatchAngle = (int)value);
        this.addSavedToggle("return angle", MacecoreClient.clientConfig.pearlRestoreAngle, 2,
            "Return to your selected pitch after catching a pearl.",
            enabled -> MacecoreClient.clientConfig.pearlRestoreAngle = enabled);
        // The pitch slider spans -90 to 90; position 0.25 maps to round(-90 + 45) = -45.
        this.addIntSlider("return pitch", MacecoreClient.clientConfig.pearlReturnAngle, -90.0, 90.0, 3,
            "Pitch to use after a pearl catch.",
            value -> MacecoreClient.clientConfig.pearlReturnAngle = (int)value);
        this.addSavedToggle("return slot", MacecoreClient.clientConfig.pearlReturnPrevious, 4,
            "Return to your original hotbar slot after the catch.",
            enabled -> MacecoreClient.clientConfig.pearlReturnPrevious = enabled);
        this.addBackButton();
    }

    /**
     * Adds a whole-number slider between the given bounds and saves the config on change.
     */
    private void addIntSlider(String labelText, double current, double minValue, double maxValue, int row, String tooltipText, DoubleConsumer setter)
    {
        // The start position is (current - minValue) / (maxValue - minValue), clamped to 0–1; e.g.
        // a shield return delay of 4 on 1 to 10 starts at 3/9 ≈ 0.33.
        AbstractSliderButton slider = new AbstractSliderButton(this.width / 2 - 110, this.rowY(row), 220, 20,
            Component.literal(formatLabel(labelText) + ": " + (int)current), Math.max(0.0, Math.min(1.0, (current - minValue) / (maxValue - minValue))))
        {
            private double roundedValue()
            {
                // Maps the position back into the range and rounds to a whole number; 0.33 on 1 to
                // 10 gives round(3.97) = 4.
                return Math.round(minValue + this.value * (maxValue - minValue));
            }

            @Override
            protected void updateMessage()
            {
                this.setMessage(Component.literal(formatLabel(labelText) + ": " + (int)this.roundedValue()));
            }

            @Override
            protected void applyValue()
            {
                // Saves on every position change, with no check for an unchanged value.
                setter.accept(this.roundedValue());
                MacecoreClient.clientConfig.save();
            }
        };
        slider.setTooltip(Tooltip.create(Component.literal(tooltipText)));
        this.addRenderableWidget(slider);
    }

    private void buildOtherPage()
    {
        int x = this.width / 2 - 110;
        this.addRenderableWidget(this.premiumToggleButton("Chat Logs \ue80b", MacecoreClient.clientConfig.chatLogs, x, this.rowY(0), 220,
            "Macecore premium is required to turn chat logs off.",
            enabled -> MacecoreClient.clientConfig.chatLogs = enabled));
        this.addRenderableWidget(this.toggleButton("Legacy Gliding FOV", MacecoreClient.clientConfig.legacyGlidingFov, x, this.rowY(1), 220,
            "Keeps legacy gliding FOV behavior.", enabled -> MacecoreClient.clientConfig.legacyGlidingFov = enabled));
        this.addRenderableWidget(this.toggleButton("Density Only", MacecoreClient.clientConfig.Extras.swordSwapDensityOnly, x, this.rowY(2), 220,
            "Only density-swaps while sword swapping is enabled.",
            enabled -> MacecoreClient.clientConfig.Extras.swordSwapDensityOnly = enabled));
        this.addRenderableWidget(this.toggleButton("Player Target Only", MacecoreClient.clientConfig.playerTargetOnly, x, this.rowY(3), 220,
            "Restricts Macecore target selection and automation to players. Manual vanilla clicks still work normally.",
            enabled -> MacecoreClient.clientConfig.playerTargetOnly = enabled));
        // Sets, saves, then reloads all resource packs; the other toggles on this page only set
        // their field.
        this.addRenderableWidget(this.toggleButton("Macecore(TM) Theme", MacecoreClient.clientConfig.macecoreTheme, x, this.rowY(4), 220,
            "Tints the colored parts of ender pearls, wind charges, maces, and tridents red. Reloads textures when changed.",
            enabled -> {
                MacecoreClient.clientConfig.macecoreTheme = enabled;
                MacecoreClient.clientConfig.save();
                Minecraft.getInstance().reloadResourcePacks();
            }));
        this.addRenderableWidget(this.actionButton("MORE FEATURES...", x, this.rowY(5), 220, () -> this.openPage(Page.FEATURES),
            "Boosts, spear doubling, target filters, and swap timing."));
        this.addBackButton();
    }

    private Button toggleButton(String labelText, boolean enabled, int x, int y, int buttonWidth, String tooltipText, Consumer<Boolean> setter)
    {
        // The first label comes from the passed flag; after that the state lives only in the label
        // text.
        return this.withTooltip(Button.builder(Component.literal(formatLabel(labelText) + ": " + (enabled ? "on" : "off")), button -> {
            // Reads the state back from the label: a label ending in "off" means this click turns
            // the option on, which lets repeated clicks flip it correctly without a rebuild.
            boolean turnOn = button.getMessage().getString().endsWith("off");
            setter.accept(turnOn);
            // The new label keeps formatLabel's case, so the next endsWith check still finds "on"
            // or "off".
            button.setMessage(Component.literal(formatLabel(labelText) + ": " + (turnOn ? "on" : "off")));
        }).bounds(x, y, buttonWidth, 20).build(), tooltipText);
    }

    private Button premiumToggleButton(String labelText, boolean enabled, int x, int y, int buttonWidth, String tooltipText, Consumer<Boolean> setter)
    {
        return this.withTooltip(Button.builder(Component.literal(formatLabel(labelText) + ": " + (enabled ? "on" : "off")), button -> {
            boolean turnOn = button.getMessage().getString().endsWith("off");
            // Without premium these options cannot be switched off
            if (!MacecoreClient.premiumEntitled() && !turnOn)
            {
                turnOn = true;
            }

            // The setter runs even when the request was overridden, so the field is written back
            // as true.
            setter.accept(turnOn);
            button.setMessage(Component.literal(formatLabel(labelText) + ": " + (turnOn ? "on" : "off")));
        }).bounds(x, y, buttonWidth, 20).build(), tooltipText);
    }

    private Button actionButton(String labelText, int x, int y, int buttonWidth, Runnable action, String tooltipText)
    {
        // Action buttons only run their callback; any saving or rebuilding is left to the action.
        return this.withTooltip(Button.builder(Component.literal(formatLabel(labelText)), button -> action.run()).bounds(x, y, buttonWidth, 20).build(), tooltipText);
    }

    private Button withTooltip(Button button, String tooltipText)
    {
        button.setTooltip(Tooltip.create(Component.literal(iconPrefix + tooltipText)));
        return button;
    }

    private void addBackButton()
    {
        // Labelled "back" so updateScroll leaves it fixed; from any sub-page it returns to MAIN,
        // not to the page that linked there.
        this.addRenderableWidget(Button.builder(Component.literal("back"), button -> this.openPage(Page.MAIN))
            .bounds(this.width / 2 - 55, this.height - 30, 110, 20)
            .build());
    }

    /**
     * Switches pages, remembering the scroll offset of each page.
     */
    private void openPage(Page target)
    {
        // The offset is stored before the page changes, and page must be set before the rebuild
        // because init switches on it; updateScroll then clamps the restored value.
        this.pageScrollOffsets.put(this.page, this.scrollOffset);
        this.scrollOffset = this.pageScrollOffsets.getOrDefault(target, 0.0).doubleValue();
        this.page = target;
        this.rebuildWidgets();
    }

    private int rowY(int row)
    {
        // Rows are 20 px tall on a 26 px pitch, starting 12 px below scrollTop: row 0 at 54, row 4
        // at 158.
        return 54 + row * 26;
    }

    private String enumLabel(Enum<?> value)
    {
        // Null shows "Default"; otherwise every underscore in the constant's name becomes a space.
        return value == null ? "Default" : value.name().replace('_', ' ');
    }

    @Override
    public void onClose()
    {
        // Saves the settings, then returns to the parent screen instead of closing outright
        // when a client is attached.
        MacecoreClient.clientConfig.save();
        if (this.minecraft != null)
        {
            this.minecraft.setScreenAndShow(this.parent);
        }
    }

    /**
     * Pairs a scrollable widget with its unscrolled y.
     */
    private record ScrollEntry(AbstractWidget widget, int y)
    {
    }

    private record SectionLayout(int startX, int y, int cardWidth, int cardHeight, int gap)
    {
        int cardX(int index)
        {
            // Left edge of the card at index; with startX 14, width 197 and gap 10, card 1 starts
            // at 221.
            return this.startX + index * (this.cardWidth + this.gap);
        }

        boolean hitTest(int index, double mouseX, double mouseY)
        {
            int left = this.cardX(index);
            // Half-open bounds, so a point on the right or bottom edge belongs to no card and the
            // 10 px gaps hit nothing.
            return mouseX >= left && mouseX < left + this.cardWidth && mouseY >= this.y && mouseY < this.y + this.cardHeight;
        }
    }

    private record Section(String title, Identifier texture, Page page, int color)
    {
        /**
         * Builds the texture identifier from a short name, e.g. "aim_assist" gives
         * macecore:textures/gui/config/aim_assist.png.
         */
        Section(String title, String textureName, Page page, int color)
        {
            this(title, Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/" + textureName + ".png"), page, color);
        }
    }

    /**
     * Each constant needs a case in init; its title is its name with spaces unless
     * extractRenderState treats it specially.
     */
    private enum Page
    {
        MAIN,
        SWAPPING,
        SHIELD_SLAMMING,
        AIM,
        UTILITY,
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
}
