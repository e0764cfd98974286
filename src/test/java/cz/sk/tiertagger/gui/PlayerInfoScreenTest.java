/*
 * Checks the player detail screen for the local player and for a searched player, using a sheet
 * with three tier players and two subtier players. It checks the place line, the order of kit rows
 * and the NameMC link built from the sheet UUID. It then presses the favourite button to see that
 * both the favourites store and the button label change.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;
import cz.sk.tiertagger.local.PlayerBook;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlayerInfoScreenTest {

    /**
     * These UUIDs are formatted into TIERS and must appear verbatim in the NameMC links.
     */
    private static final String PEPA = "00000000-0000-0000-0000-0000000000aa";
    private static final String BETA = "00000000-0000-0000-0000-0000000000bb";
    private static final String TIERS = """
            {"players":[
              {"nick":"Pepa_CZ","uuid":"%s","tiers":{"Crystal":{"t":"LT3"},"Axe":{"t":"HT2"},"Mace":{"t":"HT1"}}},
              {"nick":"Alfa","tiers":{"Sword":{"t":"HT1"},"Pot":{"t":"HT1"}}},
              {"nick":"Beta","uuid":"%s","tiers":{"Axe":{"t":"LT5"}}}
            ]}""".formatted(PEPA, BETA);
    private static final String SUBTIERS = """
            {"players":[{"nick":"Pepa_CZ","tiers":{"Bow":{"t":"LT2"}}},{"nick":"Beta","tiers":{"Bed":{"t":"LT5"}}}]}""";

    /** Casti jdou v textu po sobe. */
    private static boolean inOrder(String text, String... parts) {
        // Each search resumes at the start of the previous match, not after it, so a part equal to
        // the one before it matches the same place.
        int at = 0;
        for (String part : parts) {
            at = text.indexOf(part, at);
            if (at < 0) return false;
        }
        return true;
    }

    @Test
    void ownAndSearchedPlayerShowTiersPlacesFavouriteAndNameMc(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save(TIERS, SUBTIERS, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
        Main.handle("join mc.example");

        // Without an argument the command opens the local player's own screen.
        Main.handle("/czsktiertagger");
        String own = HostOutput.of("tick 30", "screen", "press NameMC"); // radky dotoci
        // Alfa's two HT1 tiers (120) beat Pepa_CZ's Mace HT1, Axe HT2 and Crystal LT3, and Beta's
        // LT5 is lower still, so Pepa_CZ is #2. In subtiers, Bow LT2 beats Beta's Bed LT5.
        assertTrue(own.contains("\"Tiery #2 z 3    Subtiery #1 z 2\""), own);
        // nejlepsi tier prvni, mody bez tieru az za nimi
        assertTrue(inOrder(own, "\"Mace\"", "\"HT1\"", "\"Axe\"", "\"HT2\"", "\"CPVP\"", "\"LT3\"", "\"Sword\""), own);
        assertTrue(own.contains("[LINK] https://namemc.com/profile/" + PEPA), own);

        // The lower-case nick still finds Beta.
        Main.handle("/czsktiertagger search beta");
        // The screen is dumped both before and after the favourite press, so the star label
        // assertion relies on the later dump.
        String beta = HostOutput.of("screen", "press NameMC", "press Pridat k oblibenym", "screen");
        // Beta's only tier, Axe LT5, puts it last of three, and its Bed LT5 subtier trails
        // Pepa_CZ's Bow LT2.
        assertTrue(beta.contains("\"Tiery #3 z 3    Subtiery #2 z 2\""), beta);
        assertTrue(beta.contains("[LINK] https://namemc.com/profile/" + BETA), beta);
        assertTrue(PlayerBook.isFavorite("Beta"));
        assertTrue(beta.contains("button \"\u2605 Oblibeny\""), beta);
    }
}
