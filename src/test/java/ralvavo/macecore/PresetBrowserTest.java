/*
 * The community preset browser against the community service stand-in: browsing pages, using,
 * uploading, rating and removing presets through clicks, typing and the wheel, and the messages
 * the screen shows when the service is down or refuses.
 */
package ralvavo.macecore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;

import org.junit.jupiter.api.Test;

/**
 * Each test starts from TestClient.fresh() and drives a real PresetBrowserScreen only through its
 * input methods and ticks, then reads the outcome back from widget labels and from the text the
 * last frame drew. Because the screen's requests run while it is marked busy, every action that
 * reaches the service is followed by settle before anything is checked.
 */
class PresetBrowserTest {
    /**
     * System property holding the port that community requests go to; the failure test points it
     * elsewhere and must restore it in its finally block.
     */
    private static final String PORT = "macecore.community.localPort";
    /**
     * System property holding the port of the session server used to sign in; pointing it at a
     * refusing server makes sign-in fail.
     */
    private static final String SESSION_PORT = "macecore.community.sessionLocalPort";

    @Test
    void browsesPagesWithTheFeaturedCardScrollsIntoTheNextPageAndSelects() throws Exception {
        Minecraft mc = TestClient.fresh();
        // Fourteen uploads are more than the list shows at once, so twelve cards appear, newest
        // first: "browse 14" down to "browse 3".
        for (int i = 1; i <= 14; i++) upload("browse " + i, "{\"smartR\":true}");
        assertEquals("choose a preset to download", open(mc));
        assertTrue(widgets(mc).contains("featured: Aggressive mace"));
        List<String> cards = cards(mc);
        assertEquals(12, cards.size());
        assertEquals("browse 14  /  Player", cards.get(0));
        // The last row is already in view, so the wheel loads the page after it and moves one row.
        mc.gui.screen().mouseScrolled(300, 150, 0, -1);
        settle(mc);
        // The first card moving from "browse 14" to "browse 11" shows that a row holds three
        // cards.
        assertEquals("browse 11  /  Player", cards(mc).get(0));
        // "browse 2" was not among the first twelve cards, so seeing it proves the next page was
        // fetched.
        assertTrue(cards(mc).contains("browse 2  /  Player"));
        click(mc, 300, 345); // the scroll-up button
        // One row back restores the original first page.
        assertEquals("browse 14  /  Player", cards(mc).get(0));
        // The trailing separator keeps the prefix match from landing on a different card whose
        // title merely starts with the same text.
        clickWidget(mc, "browse 13  /  ");
        // Selecting a card puts "title by author" in the status line and adds the rating and
        // remove buttons.
        assertEquals("browse 13 by Player", status(mc));
        assertTrue(widgets(mc).containsAll(List.of("1 ★", "5 ★", "remove mine")));
    }

    @Test
    void useAppliesTheSelectedPresetWithSessionOnlyKeysOnlyForPremium() throws Exception {
        Minecraft mc = TestClient.fresh();
        // pearlCatchDelay 9 is outside the accepted range, which PresetCodecTest shows rejects the
        // whole preset.
        upload("broken", "{\"smartR\":false,\"pearlCatchDelay\":9}");
        // elySwap and shieldDrainingRate are the session-only keys, so without premium they cannot
        // be applied.
        upload("locked bits", "{\"smartR\":true,\"elySwap\":false,\"shieldDrainingRate\":20}");
        open(mc);
        macecoreConfig config = MacecoreClient.clientConfig;
        clickWidget(mc, "locked bits  /  ");
        clickWidget(mc, "USE");
        // Without premium, the two session-only keys are skipped and counted, and only smartR is
        // written. elySwap and shieldDrainingRate keep their earlier values, checked below.
        assertEquals("applied; skipped 2 locked or unavailable settings", settle(mc));
        assertTrue(config.smartR);
        assertTrue(config.elySwap);
        assertEquals(60, config.shieldDrainingRate);
        // With premium the same preset writes every key, so elySwap becomes false and the rate
        // becomes 20.
        TestClient.setPremium(true);
        clickWidget(mc, "USE");
        assertEquals("applied locked bits", settle(mc));
        assertFalse(config.elySwap);
        assertEquals(20, config.shieldDrainingRate);
        clickWidget(mc, "broken  /  ");
        clickWidget(mc, "USE");
        // The rejected preset leaves everything as it was: smartR is still true even though the
        // preset says false, and pearlCatchDelay stays 0.
        assertEquals("could not apply this preset", settle(mc));
        assertTrue(config.smartR);
        assertEquals(0, config.pearlCatchDelay);
    }

    @Test
    void downloadIsCountedOnlyWithACachedSession() throws Exception {
        Minecraft mc = TestClient.fresh();
        String counted = upload("counted", "{\"smartR\":true}");
        String locked = upload("locked only", "{\"elySwap\":false}");
        open(mc);
        clickWidget(mc, "locked only  /  ");
        clickWidget(mc, "USE");
        // Its only key is session-only, so nothing applies and no download is recorded for it, as
        // the 0 below confirms.
        assertEquals("no compatible settings applied", settle(mc));
        clickWidget(mc, "counted  /  ");
        clickWidget(mc, "USE");
        assertEquals("applied counted", settle(mc));
        assertEquals(0, TestClient.service().downloads(locked));
        assertEquals(1, TestClient.service().downloads(counted));
        // Clears the cached community sessions through reflection, so the next USE has no session
        // to count the download with.
        sessions().clear();
        clickWidget(mc, "USE");
        assertEquals("applied counted", settle(mc));
        // The count stays at 1 because applying does not sign in, and the assertion below confirms
        // no session was created.
        assertEquals(1, TestClient.service().downloads(counted));
        assertFalse(CommunityApi.hasSession(mc.getUser().getProfileId()));
    }

    @Test
    void uploadsUnderATypedNameWithAnonymousOffAndOn() throws Exception {
        Minecraft mc = TestClient.fresh();
        open(mc);
        String newest = cards(mc).get(0);
        // A name of only spaces counts as empty: the upload is refused and the newest card is
        // unchanged.
        type(mc, "   ");
        clickWidget(mc, "upload");
        assertEquals("give your preset a name first", settle(mc));
        assertEquals(newest, cards(mc).get(0));
        type(mc, "my preset");
        clickWidget(mc, "upload");
        assertEquals("uploaded my preset", settle(mc));
        assertEquals("my preset  /  Player", cards(mc).get(0));
        // The anonymous toggle makes later uploads show "anonymous" as the author instead of the
        // player name.
        clickWidget(mc, "anonymous: off");
        assertTrue(widgets(mc).contains("anonymous: on"));
        type(mc, "quiet preset");
        clickWidget(mc, "upload");
        assertEquals("uploaded quiet preset", settle(mc));
        assertEquals(List.of("quiet preset  /  anonymous", "my preset  /  Player"), cards(mc).subList(0, 2));
        // The uploaded settings are the client's own, as the service hands them back.
        JsonObject stored = CommunityApi.fetch(CommunityApi.presetPath(latest()));
        // The stored settings must equal the codec's export of the live config, field for field.
        assertEquals(PresetCodec.toPresetJson(MacecoreClient.clientConfig), stored.get("settings"));
    }

    @Test
    void ratesOneToFiveStarsAndTheCardShowsTheNewAverage() throws Exception {
        Minecraft mc = TestClient.fresh();
        open(mc);
        clickWidget(mc, "featured: "); // rated 5 once by someone else
        clickWidget(mc, "1 ★");
        assertEquals("rated 1 out of 5", settle(mc));
        // The average of the earlier 5 and this 1 is (5 + 1) / 2 = 3, so three full stars are
        // drawn.
        assertEquals(3, fullStarsOnFeaturedCard(mc));
        clickWidget(mc, "5 ★");
        assertEquals("rated 5 out of 5", settle(mc));
        // Five stars means the second rating replaced the player's first: (5 + 5) / 2 = 5, whereas
        // keeping both would give (5 + 1 + 5) / 3 ≈ 3.7.
        assertEquals(5, fullStarsOnFeaturedCard(mc));
        clickWidget(mc, "featured: ");
        assertEquals("Aggressive mace by macecore  5.0 ★", status(mc));
    }

    @Test
    void removesOnlyOnesOwnPresetOnTheSecondClick() throws Exception {
        Minecraft mc = TestClient.fresh();
        upload("mine", "{\"smartR\":true}");
        open(mc);
        clickWidget(mc, "featured: "); // someone else's
        clickWidget(mc, "remove mine");
        // Removal takes two clicks: the first only asks for confirmation.
        assertEquals("click remove mine again to confirm", status(mc));
        clickWidget(mc, "remove mine");
        // The service refuses to delete someone else's preset, and the screen reports the status
        // code.
        assertEquals("community request failed (403)", settle(mc));
        clickWidget(mc, "remove mine");
        clickWidget(mc, "mine  /  ");
        // Selecting another card resets the pending confirmation, so this click asks again instead
        // of removing.
        clickWidget(mc, "remove mine");
        assertEquals("click remove mine again to confirm", status(mc));
        // Until it is confirmed, the preset is still listed.
        assertEquals("mine  /  Player", cards(mc).get(0));
        clickWidget(mc, "remove mine");
        assertEquals("preset removed", settle(mc));
        assertFalse(cards(mc).contains("mine  /  Player"));
        // With its preset gone nothing is selected, so the remove button disappears.
        assertFalse(widgets(mc).contains("remove mine"));
        open(mc);
        // Reopening loads the list from the service again, which shows the deletion really
        // happened there and not only on screen.
        assertFalse(cards(mc).contains("mine  /  Player"));
    }

    @Test
    void serviceDownTooManyRequestsAndRefusalsShowTheirMessages() throws Exception {
        Minecraft mc = TestClient.fresh();
        int closed;
        // Binding port 0 and closing the socket straight away gives a loopback port whose listener
        // is gone, for the connection-failure case.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // The status code is held in an array so the handler lambda reads whatever the test sets
        // later, such as 401 below.
        int[] answer = {429};
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", exchange -> {
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(answer[0], -1);
            exchange.close();
        });
        refusing.start();
        // Saves the real service port so the finally block can restore both properties.
        String port = System.getProperty(PORT);
        try {
            System.setProperty(PORT, Integer.toString(closed));
            assertEquals("community unavailable; try again", open(mc));
            assertTrue(cards(mc).isEmpty());
            System.setProperty(PORT, Integer.toString(refusing.getAddress().getPort()));
            assertEquals("too many requests; try again shortly", open(mc));
            answer[0] = 401;
            // A 401 while browsing is shown with its code, like any other refusal.
            assertEquals("community request failed (401)", open(mc));
            // The session server refusing the join ends the sign-in a signed request needs.
            System.setProperty(PORT, port);
            System.setProperty(SESSION_PORT, Integer.toString(refusing.getAddress().getPort()));
            // Clearing the cached sessions forces the upload to sign in, which is where the
            // session server's refusal shows up.
            sessions().clear();
            open(mc);
            type(mc, "refused");
            clickWidget(mc, "upload");
            assertEquals("Minecraft could not verify this session", settle(mc));
        } finally {
            // Restores the saved port into both properties and stops the refusing server, even if
            // an assertion failed.
            System.setProperty(PORT, port);
            System.setProperty(SESSION_PORT, port);
            refusing.stop(0);
        }
    }

    /** Uploads a preset as the signed-in player, straight to the service; returns its id. */
    private static String upload(String title, String settings) throws Exception {
        User user = Minecraft.getInstance().getUser();
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("schema", 1);
        body.add("settings", JsonParser.parseString(settings));
        // Posts straight to the service with the player's name, profile id and access token,
        // bypassing the screen, and reads the new preset's id from the reply.
        return CommunityApi.signedPresetRequest(user.getName(), user.getProfileId(), user.getAccessToken(),
                "/presets", "POST", body).get("id").getAsString();
    }

    /**
     * Returns the first entry of the service's /presets listing, which the upload test relies on
     * being the newest one.
     */
    private static JsonObject latest() throws Exception {
        return CommunityApi.fetch("/presets").getAsJsonArray("presets").get(0).getAsJsonObject();
    }

    /** CommunityApi's cached community sessions. */
    @SuppressWarnings("unchecked")
    static Map<ResponseCache.CacheKey, String> sessions() throws ReflectiveOperationException {
        Field cache = CommunityApi.class.getDeclaredField("cache");
        cache.setAccessible(true);
        Field tokens = ResponseCache.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        return (Map<ResponseCache.CacheKey, String>) tokens.get(cache.get(null));
    }

    /** Opens a fresh browser (no parent) and waits for its first page. */
    private static String open(Minecraft mc) throws Exception {
        // A new screen each time, so no selection or page carries over from an earlier open.
        mc.setScreenAndShow(new PresetBrowserScreen(null));
        return settle(mc);
    }

    /** Ticks until the screen's request (and any follow-up) is done; gives the status text. */
    private static String settle(Minecraft mc) throws Exception {
        // busy is private, so it is read through reflection from whichever screen is current.
        Field busy = PresetBrowserScreen.class.getDeclaredField("busy");
        busy.setAccessible(true);
        // The deadline is 10 s in nanoseconds; a request still busy after that fails the test
        // instead of hanging it.
        long end = System.nanoTime() + 10_000_000_000L;
        // do-while runs at least one tick, so a request the last click only queued gets its chance
        // to start before busy is read.
        do {
            assertTrue(System.nanoTime() < end, "request still running");
            // The short sleep gives the request's background work time between ticks.
            Thread.sleep(2);
            TestClient.run(mc, 1);
        } while (busy.getBoolean(mc.gui.screen()));
        return status(mc);
    }

    /** The status text as the last frame drew it beside the title. */
    private static String status(Minecraft mc) {
        // Draws a fresh frame so the recorded calls reflect the current state.
        mc.renderFrame(true);
        // The status line is the text call ending in this position and colour; substring(6) strips
        // the leading text and quote, six characters.
        String end = "\" 180,10 #ffff6666";
        return mc.lastFrame.calls.stream().filter(call -> call.startsWith("text \"") && call.endsWith(end))
                .map(call -> call.substring(6, call.length() - end.length())).findFirst().orElseThrow();
    }

    private static int fullStarsOnFeaturedCard(Minecraft mc) {
        mc.renderFrame(true);
        // Counts full-star blits at y 77, the featured card's row; any x matches, so every full
        // star on that row is counted.
        return (int) mc.lastFrame.calls.stream()
                .filter(call -> call.matches("blit macecore:textures/gui/config/macecore-star-full.png \\d+,77 .*")).count();
    }

    private static List<AbstractWidget> children(Minecraft mc) {
        // Casts every child to AbstractWidget, so any child of another type would throw here.
        return mc.gui.screen().children().stream().map(AbstractWidget.class::cast).toList();
    }

    private static List<String> widgets(Minecraft mc) {
        return children(mc).stream().map(widget -> widget.getMessage().getString()).toList();
    }

    /** The list cards in view, in order, as "title  /  author". */
    private static List<String> cards(Minecraft mc) {
        return widgets(mc).stream().filter(label -> label.contains("  /  ")).toList();
    }

    /**
     * Sends a left-button press with no modifiers, not a double click, then runs one tick so the
     * screen can act on it.
     */
    private static void click(Minecraft mc, int x, int y) {
        mc.gui.screen().mouseClicked(new MouseButtonEvent(x, y, new MouseButtonInfo(0, 0)), false);
        TestClient.run(mc, 1);
    }

    /** Clicks the middle of the first widget whose label starts with the text. */
    private static void clickWidget(Minecraft mc, String label) {
        AbstractWidget widget = children(mc).stream().filter(w -> w.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError("no " + label + " in " + widgets(mc)));
        click(mc, widget.getX() + widget.getWidth() / 2, widget.getY() + widget.getHeight() / 2);
    }

    /** Clicks the name box and types the text into it. */
    private static void type(Minecraft mc, String text) {
        Screen screen = mc.gui.screen();
        EditBox box = children(mc).stream().filter(EditBox.class::isInstance).map(EditBox.class::cast)
                .findFirst().orElseThrow();
        // Clicking just inside the box focuses it, and the value is then set on the focused
        // widget. If the click did not focus the box, the cast below would fail.
        click(mc, box.getX() + 2, box.getY() + 2);
        ((EditBox) screen.getFocused()).setValue(text);
    }
}
