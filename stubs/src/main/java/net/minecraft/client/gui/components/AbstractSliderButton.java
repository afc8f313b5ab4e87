/*
 * Stand-in for Minecraft's AbstractSliderButton (host not available here): only the members
 * macecore calls. value runs from 0 to 1 across the slider; a click moves it to the mouse, then
 * applyValue and updateMessage run when it changed.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        double clicked = Math.clamp((event.x() - (getX() + 4)) / (double) (width - 8), 0.0, 1.0);
        if (clicked != value) {
            value = clicked;
            applyValue();
        }
        updateMessage();
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF202020);
        int handleX = getX() + (int) (value * (width - 8));
        graphics.fill(handleX, getY(), handleX + 8, getY() + height, isHovered ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }
}
