/*
 * Builds the settings header buttons for the official tierlist site and the mod's site; each one
 * opens its URI through the game's link confirmation dialog, shown over the given screen.
 */
package cz.sk.tiertagger.gui;

import java.net.URI;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Odkazy v hlavicce nastaveni: oficialni tierlist a stranka modu.
 */
public final class Links {

    private static final URI OFFICIAL = URI.create("https://tierlist.example");
    private static final URI UNOFFICIAL = URI.create("https://tiertagger.example");

    private Links() {
    }

    public static Button official(Screen screen, int x, int y, int width, int height) {
        return link(screen, "Oficialni web", OFFICIAL, x, y, width, height);
    }

    public static Button unofficial(Screen screen, int x, int y, int width, int height) {
        return link(screen, "Web modu", UNOFFICIAL, x, y, width, height);
    }

    /** Odkaz se otevira pres potvrzovaci dialog hry, stejne jako NameMC. */
    private static Button link(Screen screen, String label, URI uri, int x, int y, int width, int height) {
        // The screen argument is where the confirmation dialog goes back to once the player
        // answers it.
        return Button.builder(Component.literal(label), button -> ConfirmLinkScreen.confirmLinkNow(screen, uri))
                .bounds(x, y, width, height)
                .build();
    }
}
