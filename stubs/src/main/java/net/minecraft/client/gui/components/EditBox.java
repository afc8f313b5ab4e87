/*
 * Stand-in for Minecraft's EditBox (host not available here): only the members macecore calls. A
 * text field: setValue keeps at most maxLength characters and tells the responder of a change; a
 * click focuses it. It draws its text, or its hint while empty.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setValue(String text) {
        String kept = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (kept.equals(value)) return;
        value = kept;
        if (responder != null) responder.accept(value);
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + width - 1, getY() + height - 1, 0xFF000000);
        if (value.isEmpty() && hint != null) graphics.text(font, hint, getX() + 4, getY() + (height - 8) / 2, 0xFF808080, true);
        else graphics.text(font, value, getX() + 4, getY() + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
