// Stand-in for blaze3d's Window: a fixed size in GUI pixels and the GUI scale.
package com.mojang.blaze3d.platform;

public class Window {
    private final int guiScaledWidth;
    private final int guiScaledHeight;
    private final int guiScale;

    public Window(int guiScaledWidth, int guiScaledHeight, int guiScale) {
        this.guiScaledWidth = guiScaledWidth;
        this.guiScaledHeight = guiScaledHeight;
        this.guiScale = guiScale;
    }

    public int getGuiScaledWidth() {
        return guiScaledWidth;
    }

    public int getGuiScaledHeight() {
        return guiScaledHeight;
    }

    public int getGuiScale() {
        return guiScale;
    }
}
