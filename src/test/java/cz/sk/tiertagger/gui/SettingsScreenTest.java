/*
 * Opens the config screen and, after each button press, sends a chat line from Alfa_CZ to see how
 * the name badge changes. Each button is labelled with its current setting, and a press moves it
 * to the next one: the source button cycles through both, tiers only and subtiers only, and the
 * kit button moves from All to a single kit. Only the [CHAT] lines of the combined output are
 * compared, in order.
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

class SettingsScreenTest {

    /**
     * The static directory is shared by the whole class and is set before Main.start reads it.
     */
    @TempDir
    static Path gameDir;

    @Test
    void modeAndShowButtonsChangeTheChatBadge() throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("""
                {"players":[{"nick":"Alfa_CZ","tiers":{"Sword":{"t":"HT3"},"Axe":{"t":"LT3"}}}]}""", """
                {"players":[{"nick":"Alfa_CZ","tiers":{"Bow":{"t":"LT2"}}}]}""", System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        String out = HostOutput.of("/czsktiertagger -config",
                "chat <Alfa_CZ> a", // All, oboje: subtier Bow LT2 je lepsi nez Sword HT3
                "press Tiery i subtiery", "chat <Alfa_CZ> b", // jen tiery
                "press Jen tiery", "chat <Alfa_CZ> c", // jen subtiery
                "press Jen subtiery", // zpet na oboje
                "press All", "chat <Alfa_CZ> d", // CPVP: bez tieru zbyva jen stitek #1
                "press CPVP", "chat <Alfa_CZ> e"); // Axe
        // Every line keeps the same trailing rank tag, even line d, where the chosen kit has no
        // tier.
        assertEquals(List.of(
                "[CHAT] <Alfa_CZ | \uF018 LT2 | \uF021> a",
                "[CHAT] <Alfa_CZ | \uF002 HT3 | \uF021> b",
                "[CHAT] <Alfa_CZ | \uF018 LT2 | \uF021> c",
                "[CHAT] <Alfa_CZ | \uF021> d",
                "[CHAT] <Alfa_CZ | \uF001 LT3 | \uF021> e"),
                out.lines().filter(line -> line.startsWith("[CHAT]")).toList(), out);
    }
}
