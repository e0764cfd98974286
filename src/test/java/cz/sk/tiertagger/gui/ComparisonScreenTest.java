/*
 * Drives a head-to-head comparison with scripted client input. A tier sheet is cached to disk and
 * loaded, a server is joined, and the search command opens the searched player, whose Porovnat
 * button compares them with the local player. After each step the test reads the rendered screen
 * text and checks the wins line and both point totals. It first retypes the right-hand field with
 * another nick and then empties the left one.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ComparisonScreenTest {

    /** Klik do pole a smazani celeho nicku. */
    private static void clearField(String click) throws Exception {
        // The click has to focus the field first so that the key presses that follow edit it.
        Main.handle(click);
        // Sixteen deletions are enough to empty a field that holds a nick of up to 16 characters.
        for (int i = 0; i < 16; i++) Main.handle("key 42");
    }

    @Test
    void winsAndTotalsThenRecompareButNotWithEmptyField(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("{\"players\":[{\"nick\":\"Pepa_CZ\",\"tiers\":{\"Crystal\":{\"t\":\"HT2\"},"
                + "\"Sword\":{\"t\":\"HT3\"},\"Axe\":{\"t\":\"LT3\"},\"Mace\":{\"t\":\"LT1\"}}},"
                + "{\"nick\":\"Soupel\",\"tiers\":{\"Crystal\":{\"t\":\"HT1\"},\"Sword\":{\"t\":\"LT4\"},"
                + "\"Axe\":{\"t\":\"LT3\"},\"Pot\":{\"t\":\"HT4\"},\"UHC\":{\"t\":\"HT5\"}}},"
                + "{\"nick\":\"Treti\",\"tiers\":{\"Axe\":{\"t\":\"HT1\"}}}]}", null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
        Main.handle("join mc.example");
        Main.handle("/czsktiertagger search Soupel");
        Main.handle("press Porovnat");

        // Pepa_CZ vyhrava Sword a Mace, Soupel CPVP, UHC a Pot, Axe je remiza; body 106 proti 80
        String shown = HostOutput.texts("screen");
        // A tie counts for neither player, so the wins add up to 5 of the 6 kits that either
        // player has.
        assertTrue(shown.contains("2 VS 3|TIERY|") && shown.contains("|106 b|celkem bodu|80 b"), shown);

        // prave pole (nad figurinou vpravo) -> Treti: Pepa_CZ vyhrava CPVP, Sword, Mace, Treti Axe
        clearField("click 500 85");
        Main.handle("type Treti");
        Main.handle("press Porovnat");
        shown = HostOutput.texts("screen");
        // Treti's only tier, Axe HT1, is worth 60, which is the right-hand total here.
        assertTrue(shown.contains("3 VS 1|TIERY|") && shown.contains("|106 b|celkem bodu|60 b"), shown);

        // prazdne leve pole: porovnani zustava
        clearField("click 40 85");
        Main.handle("press Porovnat");
        shown = HostOutput.texts("screen");
        // The expected text is the same as in the previous assertion, so pressing Porovnat with an
        // empty field must not replace the result already shown.
        assertTrue(shown.contains("3 VS 1|TIERY|") && shown.contains("|106 b|celkem bodu|60 b"), shown);
    }
}
