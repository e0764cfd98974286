/*
 * Drives the mod through a test host. The entrypoint starts once against a temporary game
 * directory holding a one-player tier snapshot. The tests then check that the registered command,
 * the chat hook and the client tick each do their part.
 */
package cz.sk.tiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import cz.sk.tiertagger.gui.SettingsScreen;
import cz.sk.tiertagger.local.PlayerBook;

import java.nio.file.Path;
import java.util.UUID;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CzskTierTaggerTest {

    private static final String TIERS = """
            {"players":[{"nick":"Alfa_CZ","tiers":{"Sword":{"t":"HT3"}}}]}""";

    @TempDir
    static Path gameDir;

    @BeforeAll
    static void start() throws Exception {
        Main.start("Pepa_CZ", gameDir); // entrypoint z fabric.mod.json, jako hostitel
        SheetCache.save(TIERS, null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
    }

    @Test
    void commandRegisteredByTheEntrypointOpensSettings() throws Exception {
        Main.handle("/czsktiertagger -config");
        assertInstanceOf(SettingsScreen.class, Minecraft.getInstance().gui.screen());
    }

    @Test
    void gameMessagesGetTheBadgeButTheActionBarStays() {
        Component chat = Component.literal("<Alfa_CZ> ahoj alfa_cz");
        // Both the bracketed sender and the lower-case mention in the text get the suffix. Its
        // last glyph is the icon of the #1 rank tag, since this is the only player in the
        // snapshot.
        assertEquals("<Alfa_CZ | \uF002 HT3 | \uF021> ahoj alfa_cz | \uF002 HT3 | \uF021",
                ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(chat, false).getString());
        // With overlay set, the hook returns the very same object, so action bar text is
        // untouched.
        assertSame(chat, ClientReceiveMessageEvents.MODIFY_GAME.invoker().modifyReceivedGameMessage(chat, true));
    }

    /** Hrac, jak ho udela MixinPlayerEntity. */
    static final class TaggedPlayer extends RemotePlayer implements TierModifier {
        /**
         * Starts non-null so the test can see the tick overwrite it, even with null.
         */
        private Component suffix = Component.literal("stary");

        TaggedPlayer(String name) {
            super(Minecraft.getInstance().level, new GameProfile(UUID.randomUUID(), name));
        }

        @Override
        public Component getSuffixText() {
            return suffix;
        }

        @Override
        public void setSuffixText(Component suffixText) {
            suffix = suffixText;
        }
    }

    @Test
    void tickHandsEachPlayerItsSuffix() throws Exception {
        // Joining creates the level; without it, refreshDisplayedTiers returns before looking at
        // any player.
        Main.handle("join mc.example");
        TaggedPlayer alfa = new TaggedPlayer("Alfa_CZ");
        TaggedPlayer nobody = new TaggedPlayer("Nikdo");
        Minecraft.getInstance().level.players().add(alfa);
        Minecraft.getInstance().level.players().add(nobody);
        Main.handle("tick");
        assertEquals("\uF002 HT3 | \uF021", alfa.getSuffixText().getString());
        // A player absent from the snapshot gets its old suffix replaced with null rather than
        // kept.
        assertNull(nobody.getSuffixText());
    }

    @Test
    void favouritesOnlineAtJoinAreAnnounced() throws Exception {
        // Marked as a favourite before joining, so the name is already stored when the join lists
        // that player online.
        PlayerBook.setFavorite("Fanda", true);
        assertTrue(HostOutput.of("join mc.example Fanda", "tick 3")
                .contains("[CHAT] \u2605 Na mc.example hraji: Fanda"));
    }
}
