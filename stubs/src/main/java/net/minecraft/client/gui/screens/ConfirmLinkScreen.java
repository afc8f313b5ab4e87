/*
 * Stand-in for Minecraft's ConfirmLinkScreen (host not available here): only the members macecore
 * calls. Asks before opening a link: "open" opens it (Blaze3D.openUri), and either button returns
 * to the screen it came from.
 */
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.Blaze3D;

import java.net.URI;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final Screen lastScreen;
    private final URI uri;

    private ConfirmLinkScreen(Screen lastScreen, URI uri) {
        super(Component.translatable("chat.link.confirm"));
        this.lastScreen = lastScreen;
        this.uri = uri;
    }

    public static void confirmLinkNow(Screen lastScreen, URI uri) {
        Minecraft.getInstance().setScreenAndShow(new ConfirmLinkScreen(lastScreen, uri));
    }

    /**
     * Only open and cancel buttons are added here; Minecraft's link screen also offers a button
     * that copies the link to the clipboard.
     */
    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("chat.link.open"), button -> {
            Blaze3D.openUri(uri);
            onClose();
        }).bounds(width / 2 - 155, height / 2 + 20, 150, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), button -> onClose())
                .bounds(width / 2 + 5, height / 2 + 20, 150, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics) {
        graphics.centeredText(font, title, width / 2, height / 2 - 30, 0xFFFFFFFF);
        graphics.centeredText(font, Component.literal(uri.toString()), width / 2, height / 2 - 10, 0xFFFFFFFF);
        super.extractRenderState(graphics);
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(lastScreen);
    }
}
