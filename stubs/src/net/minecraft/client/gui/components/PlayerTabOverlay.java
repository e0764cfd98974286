// Stand-in for Minecraft's PlayerTabOverlay (the TAB list): only the name of an entry, which a mod mixin decorates.
package net.minecraft.client.gui.components;

import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

public class PlayerTabOverlay {

    /** The entry's tab display name when the server set one, else its profile name. */
    public Component getNameForDisplay(PlayerInfo info) {
        Component name = info.getTabListDisplayName();
        return name != null ? name : Component.literal(info.getProfile().name());
    }
}
