/*
 * The settings screen as ModMenu opens it (the "modmenu" entry point's factory, with a parent
 * screen), driven by clicks at its widgets, keys and the wheel: pages, toggles, premium toggles,
 * sliders, cycling buttons, key capture, the theme, done (which saves), presets and the premium
 * checkout.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.platform.InputConstants;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.net.ServerSocket;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

/**
 * Opens the settings screen the way ModMenu would: the entry class is built reflectively, its
 * factory gets a throwaway parent, and the screen is shown. Widgets are found by visible label and
 * clicked through real mouse events at computed points, so each click goes through the screen's
 * own hit-testing. title() renders a frame, fails on any missing resource and reads the page title
 * from the first drawn text. Settings are checked on the live config and on macecoreConfig.load(),
 * telling saving on click apart from saving on done.
 */
class MacecoreScreenTest {
    private Minecraft mc;
    private Screen parent;
    private macecoreConfig config;

    private Screen open() throws ReflectiveOperationException {
        mc = TestClient.fresh();
        config = MacecoreClient.clientConfig;
        // The empty anonymous body gives a distinct screen to return to; done is checked against
        // this very instance.
        parent = new Screen(Component.literal("parent")) {
        };
        ModMenuApi entry = (ModMenuApi) Class.forName("ralvavo.macecore.MacecoreModMenu").getDeclaredConstructor().newInstance();
        mc.setScreenAndShow(entry.getModConfigScreenFactory().create(parent));
        return mc.gui.screen();
    }

    /** The first widget whose label, without formatting codes and in lower case, contains text. */
    private AbstractWidget widget(String text) {
        // Children are searched in order and the first label containing the text wins, so "aim
        // assist:" picks the toggle while "aim assist..." picks the card button.
        for (GuiEventListener child : mc.gui.screen().children()) {
            if (child instanceof AbstractWidget widget && label(widget).contains(text)) return widget;
        }
        throw new AssertionError("no \"" + text + "\" in " + mc.gui.screen().children());
    }

    private static String label(AbstractWidget widget) {
        // "§." drops each section sign with the character after it, so a label "§lAxe Swapping:
        // ON" becomes "axe swapping: on".
        return widget.getMessage().getString().replaceAll("§.", "").toLowerCase(Locale.ROOT);
    }

    private void click(String text) {
        click(widget(text), 0.5, 0);
    }

    /** A click at the fraction `at` of the widget's track (a slider's 0-1 value), half way down. */
    private void click(AbstractWidget widget, double at, int button) {
        // x runs from 4 px inside the left edge to 4 px inside the right: a widget at x 100, 200
        // wide, clicked at 0.3 is hit at 100 + 4 + 192 × 0.3 = 161.6; y is the vertical middle.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(widget.getX() + 4 + (widget.getWidth() - 8) * at,
                widget.getY() + widget.getHeight() / 2.0, new MouseButtonInfo(button, 0)), false);
    }

    /** Draws a frame, checks that nothing it drew is missing, and gives the page title. */
    private String title() {
        mc.renderFrame(true);
        assertEquals(Set.of(), mc.lastFrame.missing);
        // Formatting stays in the result: a drawn call quoting §lAIM yields §lAIM, hence the §l
        // prefix in the page asserts.
        return mc.lastFrame.calls.stream().filter(call -> call.startsWith("text ")).findFirst().orElseThrow().split("\"")[1];
    }

    private void tickUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep and a tick, about five seconds; the assert after the
        // loop turns a timeout into a failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            mc.tick();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    void everyPageOpensDrawsItsResourcesAndGoesBack() throws Exception {
        open();
        // Each row is the expected title, then the labels clicked from the main page to reach it;
        // nested pages go through their parent cards.
        String[][] pages = {{"SWAPPING", "sword swapping..."}, {"SHIELD SLAMMING", "shield slamming..."}, {"AIM", "aim assist..."},
            {"UTILITY", "utility..."}, {"OTHER", "other..."}, {"AUTO TRIGGER", "auto trigger..."}, {"FEATURES", "other...", "more features..."},
            {"BOOSTS", "other...", "more features...", "boosts..."}, {"SPEAR DOUBLING", "other...", "more features...", "spear doubling..."},
            {"FILTER OUT", "other...", "more features...", "filter out..."}, {"TIMING", "other...", "more features...", "swap timing..."},
            {"PEARL OPTIONS", "other...", "more features...", "pearl catch..."},
            {"SHIELD OPTIONS", "shield slamming...", "shield options..."}};
        for (String[] page : pages) {
            assertEquals("§lMACECORE", title());
            for (int i = 1; i < page.length; i++) click(page[i]);
            assertEquals("§l" + page[0], title());
            // The next round's first assert expects the main title again, so one back returns to
            // the main page even from a nested page such as BOOSTS.
            click("back");
        }
        // A right click anywhere on a card, above its button, opens its section too.
        mc.gui.screen().mouseClicked(new MouseButtonEvent(widget("aim assist...").getX(), 80, new MouseButtonInfo(1, 0)), false);
        assertEquals("§lAIM", title());
    }

    @Test
    void togglesFlipTheirSetting() throws Exception {
        open();
        click("sword swapping...");
        click("axe swapping: on");
        assertFalse(config.axeSwapping);
        click("axe swapping: off");
        assertTrue(config.axeSwapping);
        click("back");
        click("auto trigger...");
        click("auto trigger: off");
        assertTrue(config.smartR);
        // load() reads the saved file, so this toggle was written at once.
        assertTrue(macecoreConfig.load().smartR);
        widget("auto trigger: on");
    }

    @Test
    void premiumTogglesSwitchOnButNotOffWithoutPremium() throws Exception {
        open();
        click("sound effects");
        assertTrue(config.soundEffects);
        assertTrue(label(widget("sound effects")).endsWith(": on"));
        // Only with premium set does the second click switch sound effects off; premium is cleared
        // again before the shield toggle, which still turns on without it.
        TestClient.setPremium(true);
        click("sound effects");
        assertFalse(config.soundEffects);
        TestClient.setPremium(false);
        click("shield slamming...");
        click("shield draining");
        assertTrue(config.shieldDraining);
        assertTrue(label(widget("shield draining")).endsWith(": on"));
    }

    @Test
    void slidersSetTheirValue() throws Exception {
        open();
        click("shield slamming...");
        click(widget("shreds per tick"), 0.5, 0);
        // Track fractions land on each slider's own scale: 0.5 gives 73 here, 0.3 gives range 9.5
        // shown as 9.50, and 0.6 gives a return delay of 3.
        assertEquals(73, config.shieldDrainingRate);
        assertEquals(73, macecoreConfig.load().shieldDrainingRate);
        widget("shreds per tick: 73");
        click("back");
        click("aim assist...");
        click(widget("range"), 0.3, 0);
        assertEquals(9.5, config.aimAssistRangeInBlocks);
        widget("range: 9.50");
        click("back");
        click("other...");
        click("more features...");
        click("swap timing...");
        click(widget("swap return delay"), 0.6, 0);
        assertEquals(3, config.returnSlotDelay);
        widget("swap return delay: 3");
    }

    @Test
    void cyclingButtonsStep() throws Exception {
        open();
        click("aim assist...");
        click("viewpoint: head");
        assertEquals(macecoreConfig.MySection.AAViewpoint.MIDSECTION, config.Extras.mode);
        // A stored target is set first so the switch from mob to player mode can be seen to clear
        // it.
        MacecoreClient.targetMob = mc.crosshairPickEntity;
        click("mode: mob");
        assertEquals(macecoreConfig.AutoTargetMode.PLAYER, config.getAutoTargetMode());
        assertNull(MacecoreClient.targetMob);
        widget("mode: player");
        click("back");
        click("utility...");
        click("ely swap length: 8");
        click("ely swap length: 5");
        // Two clicks take the length from 8 to 5 and from 5 to 6, so it steps up by one and wraps
        // after 8; the result is saved at once.
        assertEquals(6, config.Extras.elySwapLength);
        assertEquals(6, macecoreConfig.load().Extras.elySwapLength);
        click("pearl tightening: rclick++");
        assertEquals(macecoreConfig.PearlTighteningMode.OFF, config.getPearlTighteningMode());
        widget("pearl tightening: off");
    }

    @Test
    void autoTriggerKeyIsCapturedFromTheNextKeyOrMouseButton() throws Exception {
        Screen screen = open();
        KeyMapping key = KeyBindings.getRightClickKey();
        try {
            click("auto trigger...");
            // The button label shows the saved key; clicking it starts capture, which relabels it
            // with the prompt.
            click("key: key.keyboard.21");
            widget("press a key or mouse button...");
            screen.keyPressed(new KeyEvent('G', 0, 0));
            assertEquals("key.keyboard.g", mc.options.savedKeys.get("key.maceutils.rightclick"));
            KeyMapping.click(InputConstants.Type.KEYBOARD.getOrCreate('G'));
            // Pressing G afterwards registers a click on the mapping, so the new binding works at
            // once.
            assertTrue(key.consumeClick());
            // A left click on a toggle while capturing binds the left button and presses nothing.
            click("key: key.keyboard.g");
            click("auto trigger: off");
            assertEquals("key.mouse.left", key.saveString());
            assertFalse(config.smartR);
            // Escape cancels without closing the screen.
            click("key: key.mouse.left");
            screen.keyPressed(new KeyEvent(256, 0, 0));
            assertSame(screen, mc.gui.screen());
            assertEquals("key.mouse.left", key.saveString());
            widget("key: key.mouse.left");
        } finally {
            // Key 21 is put back and the lookup rebuilt, since key mappings outlive the test.
            key.setKey(InputConstants.Type.KEYBOARD.getOrCreate(21));
            KeyMapping.resetMapping();
        }
    }

    @Test
    void themeToggleSavesAndReloadsTheThemedTextures() throws Exception {
        open();
        click("other...");
        click("macecore(tm) theme: off");
        // Turning the theme on is saved at once, puts the theme's pearl texture in the item atlas
        // and recolours entity textures; turning it off removes the atlas entry and brings back
        // other pixels.
        assertTrue(macecoreConfig.load().macecoreTheme);
        Identifier pearl = Identifier.withDefaultNamespace("item/ender_pearl");
        assertTrue(mc.itemAtlas.get(pearl).toString().endsWith("assets/mace-utils/textures/theme/ender_pearl.png"));
        assertEquals(0xFFC01818, pixel("projectiles/wind_charge"));
        assertEquals(0xFFC01818, pixel("trident/trident"));
        click("macecore(tm) theme: on");
        assertFalse(macecoreConfig.load().macecoreTheme);
        assertNull(mc.itemAtlas.get(pearl));
        assertEquals(0xFF3060C0, pixel("projectiles/wind_charge"));
    }

    private int pixel(String texture) {
        // Top-left pixel of textures/entity/<texture>.png as loaded; a texture that is not loaded
        // makes get() return null and the call fail.
        return mc.loadedTextures.get(Identifier.withDefaultNamespace("textures/entity/" + texture + ".png")).image().getPixel(0, 0);
    }

    @Test
    void doneSavesReturnsToTheParentAndCommunityOpensThePresetBrowser() throws Exception {
        Screen screen = open();
        // Saving first makes the file match the live config, so the load() below shows only what
        // the toggle wrote.
        config.save();
        click("other...");
        click("player target only: off");
        // Unlike the toggles above, this one is not on disk after the click; done writes it.
        assertFalse(macecoreConfig.load().playerTargetOnly);
        click("back");
        click("done");
        assertSame(parent, mc.gui.screen());
        assertTrue(macecoreConfig.load().playerTargetOnly);
        mc.setScreenAndShow(screen);
        click("community...");
        assertInstanceOf(PresetBrowserScreen.class, mc.gui.screen());
    }

    @Test
    void aTallPageScrollsKeepsBackInPlaceAndRemembersItsOffset() throws Exception {
        Screen screen = open();
        // A 240-tall window is too short for the aim page, so the range slider starts hidden.
        screen.init(640, 240);
        click("aim assist...");
        assertFalse(widget("range").isVisible());
        screen.mouseScrolled(320, 100, 0, -1);
        assertFalse(widget("aim assist:").isVisible());
        // Ten more notches leave range at y 180 and back at 210, 30 above the bottom, so back
        // stays put while the list moves.
        screen.mouseScrolled(320, 100, 0, -10);
        assertEquals(180, widget("range").getY());
        assertTrue(widget("range").isVisible());
        assertEquals(210, widget("back").getY());
        click("back");
        click("aim assist...");
        assertEquals(180, widget("range").getY());
    }

    @Test
    void enablePremiumOpensTheCheckoutLink() throws Exception {
        open();
        // Cleared so URIs opened by earlier tests can't satisfy the wait below.
        Blaze3D.openedUris.clear();
        click("enable premium");
        // Polls with ticks until a URI appears, failing after about five seconds.
        tickUntil(() -> !Blaze3D.openedUris.isEmpty());
        assertTrue(Blaze3D.openedUris.get(0).toString().startsWith(
                "http://127.0.0.1:" + TestClient.service().port() + "/api/macecore/community/v1/premium/checkout/"));
    }

    @Test
    void enablePremiumSaysTryAgainWhenTheServiceFails() throws Exception {
        open();
        Blaze3D.openedUris.clear();
        String port = System.getProperty("macecore.community.localPort");
        // Binding port 0 gives a free port, and the try closes the socket, so the property names a
        // port with nothing listening.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("macecore.community.localPort", Integer.toString(socket.getLocalPort()));
        }
        try {
            // Kept before clicking because the label turns into "try again", which widget("enable
            // premium") would no longer find.
            AbstractWidget button = widget("enable premium");
            click("enable premium");
            tickUntil(() -> label(button).equals("try again"));
        } finally {
            System.setProperty("macecore.community.localPort", port);
        }
        assertTrue(Blaze3D.openedUris.isEmpty());
    }
}
