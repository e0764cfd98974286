// Stand-in for Minecraft's AbstractWidget: bounds, message, tooltip, active/visible/focused, and a left click
// inside an active visible widget goes to onClick. Drawing is recorded by GuiGraphicsExtractor.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    private Component message;
    private Tooltip tooltip;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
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

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // The game's widget also plays the click sound before onClick; this stub plays none.
        if (!active || click.button() != 0 || !isMouseOver(click.x(), click.y())) return false;
        onClick(click);
        return true;
    }

    protected void onClick(MouseButtonEvent click) {
    }

    public boolean keyPressed(KeyEvent input) {
        return false;
    }

    public boolean charTyped(CharacterEvent input) {
        return false;
    }

    public final void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // When drawn, the game's widget also updates its hovered state and shows its tooltip on
        // hover; this stub does neither.
        if (visible) extractWidgetRenderState(extractor, mouseX, mouseY, delta);
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta);

    /** The widget's size and flags for the recorded line, e.g. " 90x20 [inactive] tooltip "..."". */
    protected String details() {
        return " " + width + "x" + height + (active ? "" : " [inactive]") + (focused ? " [focused]" : "")
                + (tooltip == null ? "" : " tooltip " + GuiGraphicsExtractor.quote(tooltip.message().getString()));
    }
}
