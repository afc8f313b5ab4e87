/*
 * Stand-in for Minecraft's AbstractWidget (host not available here): only the members macecore
 * calls. A rectangle with a label; a visible, active widget takes left clicks inside it. Drawing
 * records whether the mouse is over it (isHovered) and lets the kind of widget draw itself.
 */
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget implements GuiEventListener {
    private int x;
    private int y;
    protected final int width;
    protected final int height;
    private Component message;
    public boolean visible = true;
    protected boolean active = true;
    protected float alpha = 1.0F;
    protected boolean isHovered;
    private boolean focused;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public final void extractRenderState(GuiGraphicsExtractor graphics) {
        if (!visible) return;
        isHovered = isMouseOver(graphics.mouseX(), graphics.mouseY());
        extractWidgetRenderState(graphics);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics);

    /** A left click inside the widget. */
    protected abstract void onClick(MouseButtonEvent event, boolean doubleClick);

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Unlike Minecraft's AbstractWidget, which plays the button click sound before calling
        // onClick, this stub plays no sound for an accepted click.
        if (!active || !visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isHovered() {
        return isHovered;
    }

    public boolean isFocused() {
        return focused;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * The tooltip is only kept for toString in this stub; Minecraft shows it while the widget is
     * hovered.
     */
    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[\"" + message.getString() + "\" " + x + "," + y + " " + width + "x" + height
                + (tooltip != null ? " tooltip \"" + tooltip + "\"" : "") + "]";
    }
}
