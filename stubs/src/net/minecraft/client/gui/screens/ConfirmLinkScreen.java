// Stand-in for Minecraft's ConfirmLinkScreen: no dialog, the link "opens" at once as "[LINK] url" on stdout.
package net.minecraft.client.gui.screens;

import java.net.URI;

public class ConfirmLinkScreen {
    private ConfirmLinkScreen() {
    }

    public static void confirmLinkNow(Screen parent, URI uri) {
        System.out.println("[LINK] " + uri);
    }
}
