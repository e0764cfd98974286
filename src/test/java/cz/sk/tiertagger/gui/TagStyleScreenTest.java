/*
 * Edits the tag template and the separator on the appearance screen. It clicks fields at fixed
 * coordinates, deletes the default text and types new values, then checks that a chat badge uses
 * the new format. Pressing the defaults button must bring back the stock badge on the second chat
 * line.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TagStyleScreenTest {

    @TempDir
    static Path gameDir;

    /** Klik do pole na X,Y, smazani puvodni hodnoty (Backspace) a napsani nove. */
    private static void rewrite(int x, int y, int length, String text) throws Exception {
        Main.handle("click " + x + " " + y);
        // The number of deletions must equal the length of the current value; fewer would leave
        // old characters in front of the new text.
        for (int i = 0; i < length; i++) Main.handle("key 42");
        Main.handle("type " + text);
    }

    @Test
    void editedTemplateAndSeparatorReachChatUntilDefaultsAreBack() throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("""
                {"players":[{"nick":"Alfa_CZ","tiers":{"Sword":{"t":"HT3"}}}]}""", null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        Main.handle("/czsktiertagger -config");
        Main.handle("press Vzhled");
        Main.handle("press Upravit");
        // "{icon} {tier}" has 13 characters, so 13 deletions empty the template field before
        // "{kit}:{tier}" is typed.
        rewrite(170, 140, "{icon} {tier}".length(), "{kit}:{tier}"); // Sablona
        // " | " is 3 characters long, and it is replaced by the single character ~.
        rewrite(170, 176, " | ".length(), "~"); // Oddelovac
        // With the template {kit}:{tier}, the badge shows Sword:HT3 and no icon.
        String edited = HostOutput.of("press Done", "chat <Alfa_CZ> a");
        String reset = HostOutput.of("press Upravit", "press Vychozi", "press Done", "chat <Alfa_CZ> b");

        // oddelovac je i mezi tierem a stitkem #1
        assertEquals(List.of("[CHAT] <Alfa_CZ~Sword:HT3~\uF021> a", "[CHAT] <Alfa_CZ | \uF002 HT3 | \uF021> b"),
                (edited + reset).lines().filter(line -> line.startsWith("[CHAT]")).toList(), edited + reset);
    }
}
