/*
 * Shows community presets in a scrolling grid of cards fetched through CommunityApi. From it the
 * user can select a preset, apply it to the client config, rate it, remove it, or upload the
 * current config under a name. Every network action goes through runAsync, which sets busy, runs
 * the work off the client thread, and hands the JSON back on the client thread. layoutWidgets then
 * rebuilds every widget from the shared fields presets, featured, selectedPreset and scrollRow.
 * Cards are invisible buttons that only take clicks, and drawCards paints them after the other
 * widgets.
 */
package ralvavo.macecore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

final class PresetBrowserScreen extends Screen {
    private static final Identifier STAR_FULL_TEXTURE = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/macecore-star-full.png");
    private static final Identifier STAR_HALF_TEXTURE = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/macecore-star-half.png");
    private static final Identifier COMMUNITY_BOOK_TEXTURE = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/community-book.png");
    private static final Identifier FEATURED_BOOK_TEXTURE = Identifier.fromNamespaceAndPath("macecore", "textures/gui/config/community-featured-book.png");
    private static final URI DISCORD_URI = URI.create("https://discord.com/invite/example");
    private static final int CARD_HEIGHT = 36;
    private static final int GAP = 4;
    /**
     * Vertical pitch of one card row: a 36 px card plus a 4 px gap, so 40 px.
     */
    private static final int ROW_SPACING = CARD_HEIGHT + GAP;

    /**
     * Holds one laid-out card's preset and bounds, used both to place its invisible button and to
     * paint it in drawCard.
     */
    private record PresetCard(
            JsonObject preset,
            int cardX,
            int cardY,
            int cardWidth,
            boolean featured,
            Button button) {
    }

    private final Screen parentScreen;
    private final List<JsonObject> presets = new ArrayList<>();
    private final List<PresetCard> cards = new ArrayList<>();
    /**
     * Holds the same object that presets or featured hold, so changes made to it by ratePreset
     * show on the cards too.
     */
    private JsonObject selectedPreset;
    private JsonObject featured;
    private String uploadName = "";
    private String statusMessage = "browsing community presets";
    private boolean anonymous;
    /**
     * True while a runAsync job is in flight; every user action returns early while it is set.
     */
    private boolean busy;
    /**
     * init runs again on every resize, so this flag limits the first page load to one.
     */
    private boolean initialLoaded;
    /**
     * Set by removed() so completions that arrive after the screen closes are dropped.
     */
    private boolean removed;
    /**
     * Index of the first visible row, not of a preset; layoutWidgets clamps it to 0..maxScroll().
     */
    private int scrollRow;
    private int visibleRows;
    private int columns = 1;
    private int panelX;
    private int panelWidth;
    /**
     * The "next" value of the last page response; 0 means no further page is loaded on scroll.
     */
    private long nextCursor;
    private int listTop;
    private int listBottom;
    /**
     * Path armed by the first "remove mine" click; a second click on the same path confirms the
     * delete.
     */
    private String pendingRemovePath;

    PresetBrowserScreen(Screen parentScreen) {
        super(Component.literal("community presets"));
        this.parentScreen = parentScreen;
    }

    @Override
    protected void init() {
        // init runs each time the screen is shown, so the flag is cleared to let callbacks apply
        // again.
        removed = false;
        layoutWidgets();
        if (!initialLoaded) {
            initialLoaded = true;
            loadPresets(true);
        }
    }

    /**
     * Throws away and recreates all widgets and cards from the current fields, so every state
     * change ends with a call here instead of editing widgets in place.
     */
    private void layoutWidgets() {
        clearWidgets();
        cards.clear();
        // Panel width is clamped to 96..540, leaving 12 px each side when there is room; for
        // example, a width of 400 gives a 376 px panel.
        panelWidth = Math.max(96, Math.min(540, width - 24));
        panelX = (width - panelWidth) / 2;
        int x = panelX;
        int navButtonWidth = panelWidth / 3;
        addRenderableWidget(Button.builder(CommunityIcons.discordIcon(), button -> {
            if (!busy) {
                ConfirmLinkScreen.confirmLinkNow(this, DISCORD_URI);
            }
        }).bounds(panelX + panelWidth - 19 - 4, 3, 19 + 4, 19)
                .tooltip(Component.literal("Visit Harbor Hall on Discord")).build());
        int uploadBarButtonWidth = Math.min(104, panelWidth / 2);
        EditBox nameBox = new EditBox(font, x, 26, panelWidth - uploadBarButtonWidth - 4,
                CARD_HEIGHT / 2 + 1, Component.literal("preset name"));
        nameBox.setHint(Component.literal("name a preset to upload"));
        nameBox.setMaxLength(36);
        nameBox.setValue(uploadName);
        // Keeps uploadName current so setValue above can restore the typed text after each
        // rebuild.
        nameBox.setResponder(value -> uploadName = value);
        addRenderableWidget(nameBox);
        addActionButton("anonymous: " + (anonymous ? "on" : "off"),
                x + panelWidth - uploadBarButtonWidth, 26, uploadBarButtonWidth, () -> {
                    anonymous = !anonymous;
                    // The label is baked in at build time, so a rebuild is needed to show the new
                    // state.
                    layoutWidgets();
                });

        // Panels 460 px or wider get 3 columns, 245 px or wider get 2, and narrower ones get 1.
        columns = panelWidth >= 460 ? 3 : panelWidth >= 245 ? 2 : 1;
        // The featured card takes the row at y 50, so the list starts one row pitch plus 1 px
        // lower.
        listTop = featured == null ? 50 : 50 + ROW_SPACING + 1;
        listBottom = Math.max(listTop, height - (CARD_HEIGHT + 33));
        // GAP is added back because the last row needs no gap below it; for example, height 300
        // with no featured card gives listBottom 231 and (231 - 50 + 4) / 40 = 4 rows.
        visibleRows = Math.max(0, (listBottom - listTop + GAP) / ROW_SPACING);
        // The featured card is dropped when no list row would fit, unless there are no presets at
        // all; the list then reclaims its space from y 50.
        boolean renderFeatured = featured != null && (visibleRows > 0 || presets.isEmpty());
        if (featured != null && !renderFeatured) {
            listTop = 50;
            visibleRows = Math.max(0, (listBottom - listTop + GAP) / ROW_SPACING);
        }
        if (renderFeatured) {
            addPresetCard(featured, x, 50, panelWidth, true);
        }
        // Columns and visible rows may have changed with the size, so the scroll position is
        // clamped again before use.
        scrollRow = Math.max(0, Math.min(scrollRow, maxScroll()));
        // Leaves 8 px on the right for the scrollbar drawn in drawCards; at 540 px with 3 columns
        // each card is (540 - 8 - 8) / 3 = 174 px.
        int cardWidth = (panelWidth - 8 - GAP * (columns - 1)) / columns;
        int offset = scrollRow * columns;
        // Fills cards row by row from the first preset of scrollRow, stopping at the visible area
        // or the end of the list.
        for (int i = 0; i < visibleRows * columns && offset + i < presets.size(); i++) {
            JsonObject preset = presets.get(offset + i);
            int column = i % columns;
            int row = i / columns;
            int cardX = x + column * (cardWidth + GAP);
            int cardY = listTop + row * ROW_SPACING;
            addPresetCard(preset, cardX, cardY, cardWidth, false);
        }
        int actionY = height - 24;
        addActionButton("back", x, actionY, navButtonWidth - 2, this::onClose);
        addScrollButton(true, x + navButtonWidth, actionY, navButtonWidth - 2);
        addScrollButton(false, x + navButtonWidth * 2, actionY, panelWidth - navButtonWidth * 2);
        int lowerButtonY = height - 46;
        int halfWidth = panelWidth / 2;
        addActionButton("upload", x, lowerButtonY, halfWidth - 2, this::uploadPreset);
        addActionButton("USE", x + halfWidth + 2, lowerButtonY,
                panelWidth - halfWidth - 2, this::downloadPreset);
        if (selectedPreset != null) {
            // Splits the row into sevenths: five star buttons take five, and "remove mine" takes
            // the rest, for example 77 px each and 155 px at a 540 px panel.
            int buttonW = panelWidth / (GAP + 3);
            int rateY = height - 68;
            for (int value = 1; value <= 5; value++) {
                final int starCount = value;
                addActionButton(value + " ★", x + (value - 1) * buttonW, rateY, buttonW - 2,
                        () -> ratePreset(starCount));
            }
            addActionButton("remove mine", x + 5 * buttonW, rateY,
                    panelWidth - 5 * buttonW,
                    this::removeOwnPreset);
        }
    }

    /**
     * A preset without a title or author makes Gson's get return null, so getAsString throws here.
     */
    private void addPresetCard(JsonObject preset, int x, int y, int width, boolean featured) {
        String title = preset.get("title").getAsString();
        String author = preset.get("author").getAsString();
        Button button = Button.builder(Component.literal(featured
                        ? "featured: " + title
                        : title + "  /  " + author),
                clicked -> selectPreset(preset))
                .bounds(x, y, width, CARD_HEIGHT)
                .build();
        // The button is made fully transparent; drawCard paints the card in its place.
        button.setAlpha(0f);
        addRenderableWidget(button);
        cards.add(new PresetCard(preset, x, y, width, featured, button));
    }

    /**
     * Returns up to the first three string entries of "highlights", joined with " · ". Non-string
     * entries are skipped, so ["a", 5, "b", "c", "d"] gives "a · b · c". It returns "Community
     * preset" when the array is missing and "No highlighted changes" when it has no strings.
     */
    private static String summarizeHighlights(JsonObject preset) {
        if (!preset.has("highlights") || !preset.get("highlights").isJsonArray()) {
            return "Community preset";
        }
        List<String> highlights = new ArrayList<>();
        for (JsonElement value : preset.getAsJsonArray("highlights")) {
            if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
                highlights.add(value.getAsString());
            }
            if (highlights.size() == 3) {
                break;
            }
        }
        return highlights.isEmpty() ? "No highlighted changes" : String.join(" · ", highlights);
    }

    /**
     * Returns the text unchanged if it fits. Otherwise it clips to 7 px less and appends "…" into
     * the freed space. A non-positive width gives an empty string.
     */
    private String fitText(String value, int maxWidth) {
        if (maxWidth <= 0) {
            return "";
        }
        String fitted = clipToWidth(value, maxWidth);
        if (fitted.equals(value)) {
            return fitted;
        }
        return clipToWidth(value, Math.max(0, maxWidth - 7)) + "…";
    }

    /**
     * Total rows are the preset count divided by columns, rounded up, minus the visible rows, with
     * at least one row assumed visible; 10 presets in 3 columns with 2 visible rows give 4 - 2 =
     * 2.
     */
    private int maxScroll() {
        return Math.max(0, ((presets.size() + columns - 1) / columns) - Math.max(1, visibleRows));
    }

    /**
     * Uses Locale.ROOT so the decimal mark does not vary with the user's locale; an average of
     * 3.74 with a nonzero count gives "  3.7 ★".
     */
    private static String ratingSuffix(JsonObject preset) {
        return preset.get("count").getAsInt() == 0 ? "" : "  " + String.format(Locale.ROOT, "%.1f ★",
                preset.get("average").getAsDouble());
    }

    private String clipToWidth(String value, int maxWidth) {
        return font.plainSubstrByWidth(value, maxWidth);
    }

    private void addActionButton(String label, int x, int y, int width, Runnable action) {
        Button button = Button.builder(Component.literal(label), clicked -> action.run())
                .bounds(x, y, width, CARD_HEIGHT / 2 + 1)
                .build();
        addRenderableWidget(button);
    }

    /**
     * Ignored while a request runs, so the selection stays unchanged until it finishes.
     */
    private void selectPreset(JsonObject preset) {
        if (busy) {
            return;
        }
        selectedPreset = preset;
        statusMessage = preset.get("title").getAsString() + " by " + preset.get("author").getAsString() + ratingSuffix(preset);
        layoutWidgets();
    }

    /**
     * With replace set it fetches the first page and resets the list; otherwise it asks for
     * presets before the saved cursor and appends them. The cursor is read here, before the async
     * work, so the request uses the value from the time of the call.
     */
    private void loadPresets(boolean replace) {
        long offset = nextCursor;
        runAsync("loading presets", () -> CommunityApi.fetch(replace
                ? "/presets"
                : "/presets?before=" + offset), response -> {
            if (replace) {
                presets.clear();
                scrollRow = 0;
                selectedPreset = null;
            }
            response.getAsJsonArray("presets").forEach(
                    value -> presets.add(value.getAsJsonObject()));
            // A JSON null "next" is stored as 0, which turns off loading further pages.
            nextCursor = response.get("next").isJsonNull() ? 0 : response.get("next").getAsLong();
            featured = response.get("featured").isJsonNull()
                    ? null
                    : response.getAsJsonObject("featured");
            if (!replace) {
                // After an append the view moves down one row, where the newly loaded entries
                // begin.
                scrollRow = Math.min(scrollRow + 1, maxScroll());
            }
            statusMessage = presets.isEmpty() ? "no presets yet" : "choose a preset to download";
        });
    }

    /**
     * Does nothing when no row fits. Scrolling down at the last row with a nonzero cursor, and no
     * job running, loads the next page instead of moving.
     */
    private void scrollBy(int rows) {
        if (visibleRows == 0) {
            return;
        }
        int next = Math.max(0, Math.min(maxScroll(), scrollRow + rows));
        if (next != scrollRow) {
            scrollRow = next;
            layoutWidgets();
        } else if (rows > 0 && nextCursor != 0 && !busy) {
            loadPresets(false);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (verticalAmount != 0) {
            // Positive wheel amounts scroll up; each event moves exactly one row, whatever its
            // size.
            scrollBy(verticalAmount > 0 ? -1 : 1);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Reads the profile name, id and access token on the client thread before handing off.
     * signedPresetRequest then gets a community session for them and sends the request.
     */
    private void sendSignedRequest(String status, String path, String method,
                                   JsonObject body, Consumer<JsonObject> handler) {
        if (minecraft == null || busy) {
            return;
        }
        User session = minecraft.getUser();
        String name = session.getName();
        UUID profileId = session.getProfileId();
        String accessToken = session.getAccessToken();
        runAsync(status, () -> CommunityApi.signedPresetRequest(name, profileId, accessToken,
                path, method, body), handler);
    }

    private void addScrollButton(boolean up, int x, int y, int width) {
        Button button = Button.builder(up ? CommunityIcons.scrollUpIcon() : CommunityIcons.scrollDownIcon(),
                        clicked -> scrollBy(up ? -1 : 1))
                .bounds(x, y, width, CARD_HEIGHT / 2 + 1)
                .tooltip(Component.literal(up ? "Scroll up" : "Scroll down"))
                .build();
        addRenderableWidget(button);
    }

    /**
     * A blank name only sets a prompt. Otherwise it posts the title, the anonymous flag, schema 1
     * and the encoded client config, and inserts the server's returned preset at the top of the
     * list.
     */
    private void uploadPreset() {
        if (busy) {
            return;
        }
        if (uploadName.isBlank()) {
            statusMessage = "give your preset a name first";
            return;
        }
        JsonObject body = new JsonObject();
        body.addProperty("title", uploadName);
        body.addProperty("anonymous", anonymous);
        body.addProperty("schema", 1);
        body.add("settings", PresetCodec.toPresetJson(MacecoreClient.clientConfig));
        sendSignedRequest("uploading preset...", "/presets", "POST", body, uploaded -> {
            presets.add(0, uploaded);
            scrollRow = 0;
            // The name box is rebuilt from uploadName when runAsync calls layoutWidgets after this
            // handler, so the box empties too.
            uploadName = "";
            statusMessage = "uploaded " + uploaded.get("title").getAsString();
        });
    }

    /**
     * The selected preset and its path are captured now, so reselecting during the fetch does not
     * change what is applied.
     */
    private void downloadPreset() {
        if (busy || selectedPreset == null) {
            return;
        }
        JsonObject preset = selectedPreset;
        String path = CommunityApi.presetPath(preset);
        runAsync("downloading preset...", () -> CommunityApi.fetch(path), response -> {
            int skipped;
            try {
                skipped = PresetCodec.applyPreset(MacecoreClient.clientConfig, response,
                        MacecoreClient.premiumEntitled());
            } catch (RuntimeException exception) {
                statusMessage = "could not apply this preset";
                return;
            }
            // The message is chosen by comparing applyPreset's return with the number of entries
            // in the response's "settings" object. When they are equal, the download is not
            // counted.
            statusMessage = skipped == response.getAsJsonObject("settings").size()
                    ? "no compatible settings applied"
                    : skipped > 0
                    ? "applied; skipped " + skipped + " locked or unavailable settings"
                    : "applied " + preset.get("title").getAsString();
            if (skipped == response.getAsJsonObject("settings").size()) {
                return;
            }
            if (minecraft == null) {
                return;
            }
            // Only count the download when a community session is already cached.
            UUID profileId = minecraft.getUser().getProfileId();
            boolean cached = CommunityApi.hasSession(profileId);
            if (!cached) {
                return;
            }
            // busy was already cleared before this handler ran, so this follow-up request is
            // accepted. It passes the current message as its status, and a message starting with
            // "applied" makes runAsync report failures as local-only.
            runAsync(statusMessage,
                    () -> CommunityApi.downloadPreset(profileId, path),
                    downloadResponse -> {
                        if (downloadResponse == null && skipped == 0) {
                            statusMessage = "applied locally; download not counted";
                        }
                    });
        });
    }

    /**
     * The returned average and count are written into the selected preset object itself, which the
     * list or featured card also holds, so its stars update on the next rebuild.
     */
    private void ratePreset(int stars) {
        if (selectedPreset == null || busy) {
            return;
        }
        JsonObject preset = selectedPreset;
        JsonObject body = new JsonObject();
        body.addProperty("stars", stars);
        sendSignedRequest("saving rating...", CommunityApi.presetPath(preset) + "/rating", "PUT",
                body, result -> {
                    preset.add("average", result.get("average"));
                    preset.add("count", result.get("count"));
                    statusMessage = "rated " + stars + " out of 5";
                });
    }

    /**
     * Needs two clicks on the same preset: the first click stores its path, and the second click
     * with a matching path sends DELETE. A click on another preset arms that one instead.
     */
    private void removeOwnPreset() {
        if (selectedPreset == null || busy) {
            return;
        }
        String path = CommunityApi.presetPath(selectedPreset);
        if (!path.equals(pendingRemovePath)) {
            pendingRemovePath = path;
            statusMessage = "click remove mine again to confirm";
            return;
        }
        pendingRemovePath = null;
        sendSignedRequest("removing preset...", path, "DELETE", null, ignored -> {
            // Removes every entry with the deleted path, duplicates included; the later
            // layoutWidgets call clamps scrollRow to maxScroll() again.
            presets.removeIf(preset -> CommunityApi.presetPath(preset).equals(path));
            scrollRow = Math.max(0, Math.min(scrollRow, presets.size() - 1));
            if (featured != null && path.equals(CommunityApi.presetPath(featured))) {
                featured = null;
            }
            selectedPreset = null;
            statusMessage = "preset removed";
        });
    }

    /**
     * Refuses new work while busy, after removal, or without a client. The work runs on the common
     * pool, and checked exceptions are wrapped so the cause is still there when the result comes
     * back. Handling is posted back to the client thread with minecraft.execute.
     */
    private void runAsync(String status, Callable<JsonObject> work,
                          Consumer<JsonObject> handler) {
        if (busy || removed || minecraft == null) {
            return;
        }
        boolean local = status.startsWith("applied");
        Minecraft minecraft = this.minecraft;
        busy = true;
        statusMessage = status;
        CompletableFuture.supplyAsync(() -> {
            try {
                return work.call();
            } catch (Exception exception) {
                throw new CompletionException(exception);
            }
        }).whenComplete((response, failure) -> minecraft.execute(() -> {
            // If the screen was removed meanwhile, the result is dropped without clearing busy or
            // rebuilding.
            if (removed) {
                return;
            }
            busy = false;
            try {
                if (failure == null) {
                    handler.accept(response);
                } else if (failure.getCause() instanceof IOException io) {
                    // Only IOException messages with the known prefixes are shown verbatim. For
                    // example, "sign into Minecraft first" matches "sign in" and "too many
                    // requests; try again shortly" matches "too many"; any other message becomes
                    // the generic text.
                    String message = io.getMessage();
                    statusMessage = local
                            ? "applied locally; download not counted"
                            : message == null
                            || (!message.startsWith("community request failed")
                            && !message.startsWith("too many")
                            && !message.startsWith("sign in")
                            && !message.startsWith("Minecraft could"))
                            ? "community unavailable; try again"
                            : message;
                } else {
                    statusMessage = "community unavailable; try again";
                }
            } catch (RuntimeException exception) {
                statusMessage = "could not read the community response";
            }
            // Runs after success and failure alike, so widgets always match the new state.
            layoutWidgets();
        }));
    }

    /**
     * Draws the whole texture (UV 0..1) scaled into a size-by-size square.
     */
    private void drawIcon(GuiGraphicsExtractor guiGraphics, Identifier texture, int x, int y, int size) {
        guiGraphics.blit(texture, x, y, x + size, y + size, 0f, 1f, 0f, 1f);
    }

    /**
     * Paints the card frame, book icon, title, highlight summary and author line into the card's
     * bounds.
     */
    private void drawCard(GuiGraphicsExtractor guiGraphics, PresetCard card) {
        int x = card.cardX;
        int y = card.cardY;
        int rowWidth = card.cardWidth;
        JsonObject preset = card.preset;
        // Selection is compared by "id" value, not identity, so the featured card and a list card
        // with the same id both highlight.
        boolean selected = selectedPreset != null
                && selectedPreset.get("id").equals(preset.get("id"));
        boolean hovered = card.button.isHovered() || card.button.isFocused();
        int borderColor = selected
                ? 0xFFFF7070
                : card.featured
                ? 0xFFFF2020
                : hovered
                ? 0xFFFF4040
                : 0xFFFF0000;
        int bodyColor = card.featured
                ? 0xFF4A191D
                : hovered || selected
                ? 0xFF502025
                : 0xFF311416;
        // The second fill is inset 1 px, so the first fill shows as a one-pixel border.
        guiGraphics.fill(x, y, x + rowWidth, y + CARD_HEIGHT, borderColor);
        guiGraphics.fill(x + 1, y + 1, x + rowWidth - 1, y + CARD_HEIGHT - 1, bodyColor);
        int iconSize = 24;
        int iconX = x + 5;
        int iconY = y + GAP + 3;
        guiGraphics.fill(iconX, iconY, iconX + iconSize, iconY + iconSize, card.featured ? 0xFF61262B : 0xFF452024);
        drawIcon(guiGraphics, card.featured ? FEATURED_BOOK_TEXTURE : COMMUNITY_BOOK_TEXTURE, iconX + 4, iconY + 4, 16);
        int textX = x + 35;
        int textRight = x + rowWidth - GAP - 3;
        int maxTextWidth = textRight - textX;
        guiGraphics.text(this.font, Component.literal(fitText(preset.get("title").getAsString(), maxTextWidth)).withStyle(ChatFormatting.BOLD), textX, y + 5, 0xFFFFFFFF, true);
        guiGraphics.text(this.font, fitText(summarizeHighlights(preset), maxTextWidth), textX, y + 16, 0xFFD3DEEA, true);
        // The average is converted to half-star units and rounded: 3.7 becomes 7, which draws 4
        // icons with the last one half.
        int halfStars = preset.get("count").getAsInt() == 0
                ? 0
                : (int) Math.round(preset.get("average").getAsDouble() * 2);
        // Stars are skipped when there are no ratings or the card is narrower than 130 px; each
        // takes 9 px, which the author text gives up.
        int starCount = halfStars != 0 && rowWidth >= 130 ? (halfStars + 1) / 2 : 0;
        String authorPrefix = card.featured ? "WEEKLY PICK / " : "";
        guiGraphics.text(this.font, fitText(authorPrefix + preset.get("author").getAsString(), maxTextWidth - starCount * 9), textX, y + 26, card.featured ? 0xFFFFA7AF : 0xFF9AAFC5, true);
        int ratingX = textRight - starCount * 9;
        for (int i = 0; i < starCount; i++) {
            drawIcon(guiGraphics, halfStars == i * 2 + 1 ? STAR_HALF_TEXTURE : STAR_FULL_TEXTURE, ratingX + i * 9, y + 27, 8);
        }
    }

    private void drawCards(GuiGraphicsExtractor guiGraphics) {
        for (PresetCard card : cards) {
            drawCard(guiGraphics, card);
        }
        // The scrollbar appears only when more rows exist, either loaded or behind the cursor, and
        // the track is taller than 9 px.
        if (maxScroll() > 0 || nextCursor != 0) {
            int trackHeight = Math.max(0, listBottom - listTop);
            if (trackHeight > CARD_HEIGHT / 4) {
                int barX = panelX + panelWidth - 4;
                // Thumb height is the visible share of all rows, with one extra row counted while
                // another page exists, and at least 8 px.
                int thumbHeight = Math.max(8, trackHeight * Math.max(1, visibleRows) / Math.max(1,
                        ((presets.size() + columns - 1) / columns) + (nextCursor == 0 ? 0 : 1)));
                int travel = trackHeight - thumbHeight;
                // The thumb moves through the track in proportion to scrollRow over maxScroll().
                int thumbY = listTop + travel * scrollRow / Math.max(1, maxScroll());
                guiGraphics.fill(barX, listTop, barX + 3, listBottom, 0xFF4A2024);
                guiGraphics.fill(barX, thumbY, barX + 3, thumbY + thumbHeight, 0xFFFF5555);
            }
        }
    }

    @Override
    public void removed() {
        // Pending runAsync completions check this flag and drop their results.
        removed = true;
        super.removed();
    }

    @Override
    public void onClose() {
        if (minecraft != null) {
            minecraft.setScreenAndShow(parentScreen);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics) {
        // Paints the backdrop and header, then the widgets, then the cards over their transparent
        // buttons; the status text shows only on panels wider than 193 px.
        guiGraphics.fill(0, 0, width, height, 0xE52A0E10);
        guiGraphics.text(this.font, Component.literal("COMMUNITY PRESETS").withStyle(ChatFormatting.BOLD), panelX, 10, 0xFFFFFFFF, true);
        if (panelWidth > 193) {
            guiGraphics.text(this.font, fitText(statusMessage, panelWidth - 157), panelX + 130, 10, 0xFFFF6666, true);
        }
        super.extractRenderState(guiGraphics);
        drawCards(guiGraphics);
    }
}
