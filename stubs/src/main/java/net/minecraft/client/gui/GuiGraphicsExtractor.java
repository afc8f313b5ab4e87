/*
 * Stand-in for Minecraft's GuiGraphicsExtractor (host not available here): only the members
 * macecore calls. Nothing is rendered: each draw call is recorded as a line of text (calls), and
 * every texture or font a draw needs that the resources lack is recorded once (missing): a
 * texture id namespace:path stands for assets/<namespace>/<path>, a font id namespace:name for
 * assets/<namespace>/font/<name>.json. A requested cursor is kept in requestedCursor.
 */
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.cursor.CursorType;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceProvider;

public class GuiGraphicsExtractor {
    private final ResourceProvider resources;
    private final int mouseX;
    private final int mouseY;
    private final float partialTicks;
    public final List<String> calls = new ArrayList<>();
    public final Set<Identifier> missing = new LinkedHashSet<>();
    public CursorType requestedCursor;

    public GuiGraphicsExtractor(ResourceProvider resources, int mouseX, int mouseY, float partialTicks) {
        this.resources = resources;
        this.mouseX = mouseX;
        this.mouseY = mouseY;
        this.partialTicks = partialTicks;
    }

    public int mouseX() {
        return mouseX;
    }

    public int mouseY() {
        return mouseY;
    }

    public float partialTicks() {
        return partialTicks;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        calls.add("fill " + x0 + "," + y0 + " " + x1 + "," + y1 + " #" + Integer.toHexString(color));
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        calls.add("text \"" + text + "\" " + x + "," + y + " #" + Integer.toHexString(color));
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        checkFonts(text);
        text(font, text.getString(), x, y, color, shadow);
    }

    /** Text centred on x. */
    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** Draws the part u0..u1, v0..v1 (0 to 1) of the texture stretched over the rectangle. */
    public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
        if (resources.getResource(texture).isEmpty()) missing.add(texture);
        calls.add("blit " + texture + " " + x0 + "," + y0 + " " + x1 + "," + y1);
    }

    public void requestCursor(CursorType cursor) {
        requestedCursor = cursor;
    }

    private void checkFonts(Component text) {
        if (text.getStyle().getFont() instanceof FontDescription.Resource font) {
            Identifier file = Identifier.fromNamespaceAndPath(font.id().getNamespace(), "font/" + font.id().getPath() + ".json");
            if (resources.getResource(file).isEmpty()) missing.add(file);
        }
        for (Component sibling : text.getSiblings()) checkFonts(sibling);
    }
}
