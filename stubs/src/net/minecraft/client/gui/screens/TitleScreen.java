// Stand-in for Minecraft's TitleScreen: an empty screen shown when no screen is open outside a world.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title"));
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return false;
    }
}
