/*
 * Exercises the tier list screen. The screen is opened before any data arrives and must rebuild
 * its rows on the next tick. Search, the kit filter, right-click favouriting and left-click detail
 * are then each checked through the rendered text. A second test loads forty players to check that
 * only the scrollbar strip, and not the empty space beside the panel, scrolls the list. All clicks
 * use fixed screen coordinates, so a layout change needs new numbers.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;
import cz.sk.tiertagger.local.PlayerBook;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TierlistScreenTest {

    @Test
    void searchKitFilterStarAndDetail(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        Main.handle("/czsktiertagger gui"); // otevreno jeste bez dat
        SheetCache.save("{\"players\":[{\"nick\":\"Alfa_CZ\",\"tiers\":{\"Sword\":{\"t\":\"HT3\"},\"Axe\":{\"t\":\"LT3\"}}},"
                + "{\"nick\":\"Beta_SK\",\"tiers\":{\"Crystal\":{\"t\":\"HT2\"}}},"
                + "{\"nick\":\"Gama\",\"tiers\":{\"Sword\":{\"t\":\"LT4\"}}}]}", null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
        // radky se prestavi, jakmile data dorazi
        String shown = HostOutput.texts("tick", "screen");
        // The count covers all three loaded players.
        assertTrue(shown.contains("|Alfa_CZ|") && shown.contains("|3 hracu"), shown);

        // vyhledavani kdekoli v nicku, bez ohledu na velikost pismen; pole je pod villagerem
        shown = HostOutput.of("/czsktiertagger gui", "click 130 277", "type FA_C", "screen");
        // Each later block reopens the screen with the command, and the third block expects all
        // players under its kit filter, so the search typed here does not carry over.
        assertTrue(shown.contains("\"Alfa_CZ\"") && shown.contains("\"1 hracu\""), shown);
        assertFalse(shown.contains("\"Beta_SK\"") || shown.contains("\"Gama\""), shown);

        // prvni kit v poradi je Crystal: ma ho jen Beta_SK
        shown = HostOutput.of("/czsktiertagger gui", "press Overall", "screen");
        // Beta_SK's Crystal HT2 is worth 32 points.
        assertTrue(shown.contains("\"Beta_SK\"") && shown.contains("\"32 b\""), shown);
        assertFalse(shown.contains("\"Alfa_CZ\"") || shown.contains("\"Gama\""), shown);

        // radky podle bodu: Beta_SK, Alfa_CZ, Gama; pravy klik na treti radek
        shown = HostOutput.of("/czsktiertagger gui", "click 400 180 1", "screen");
        // Alfa_CZ has 16 + 10 = 26 points and Gama's single LT4 is lower, so y 180 lands on Gama's
        // row; the trailing 1 is the right button.
        assertTrue(PlayerBook.isFavorite("Gama") && shown.contains("\"\u2605 Gama\""), shown);
        assertFalse(PlayerBook.isFavorite("Beta_SK") || PlayerBook.isFavorite("Alfa_CZ"));

        shown = HostOutput.of("click 400 150", "screen");
        // The screen is not reopened, so y 150 is the second row, Alfa_CZ, and a left click opens
        // its detail screen.
        assertTrue(shown.startsWith("PlayerInfoScreen") && shown.contains("Alfa_CZ"), shown);
        assertFalse(shown.contains("Gama") || shown.contains("Beta_SK"), shown);
    }

    @Test
    void onlyTheScrollbarStripGrabsTheScrollbar(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        StringBuilder players = new StringBuilder();
        // Forty rows are more than fit in the panel, so the list can scroll; every player gets the
        // same LT5 tier.
        for (int i = 0; i < 40; i++) {
            players.append(i == 0 ? "" : ",").append("{\"nick\":\"Hrac_").append(i).append("\",\"tiers\":{\"Sword\":{\"t\":\"LT5\"}}}");
        }
        SheetCache.save("{\"players\":[" + players + "]}", null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        // prazdne misto vpravo od panelu seznam neposune
        String shown = HostOutput.of("/czsktiertagger gui", "click 620 250", "screen");
        // x 620 lies right of the panel, while x 575 is on the scrollbar strip; y 250 is low on
        // the track.
        assertTrue(shown.contains("\"#1\"") && !shown.contains("\"#31\""), shown);
        // pruh posuvniku ano
        shown = HostOutput.of("click 575 250", "screen");
        // Grabbing the strip at that height moves the list far enough that #1 leaves the view and
        // #31 appears.
        assertTrue(shown.contains("\"#31\"") && !shown.contains("\"#1\""), shown);
    }
}
