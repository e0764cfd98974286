// Stand-in for Minecraft's client GUI state: the open screen, the overlay (never one here) and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    /** A loading overlay over the screen; the stand-in never shows one. */
    public Overlay overlay() {
        return null;
    }
}
