package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StatsScreenTest {

    @Test
    void tierDistributionAndMostPlayedKits(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        Main.handle("/czsktiertagger gui"); // statistiky otevrene jeste bez dat se po jejich prichodu prepocitaji
        Main.handle("press Staty");
        // Eta has no tiers: it counts among the 5 players but not the 4 with a tier.
        SheetCache.save("{\"players\":[{\"nick\":\"Alfa\",\"tiers\":{\"Crystal\":{\"t\":\"HT1\"},\"Sword\":{\"t\":\"LT3\"}}},"
                        + "{\"nick\":\"Beta\",\"tiers\":{\"Sword\":{\"t\":\"HT2\"},\"Axe\":{\"t\":\"LT2\"}}},"
                        + "{\"nick\":\"Gama\",\"tiers\":{\"Sword\":{\"t\":\"LT2\"}}},"
                        + "{\"nick\":\"Delta\",\"tiers\":{\"Axe\":{\"t\":\"HT3\"}}},{\"nick\":\"Eta\"}]}",
                "{\"players\":[{\"nick\":\"Eta\",\"tiers\":{\"Bow\":{\"t\":\"HT4\"}}},"
                        + "{\"nick\":\"Alfa\",\"tiers\":{\"Bow\":{\"t\":\"LT5\"}}}]}", System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        // nejlepsi tier: Alfa 1, Beta a Gama 2, Delta 3; procenta ze 4 hracu s tierem; kity od nejhranejsiho
        String shown = HostOutput.texts("tick 45", "screen"); // sloupce dorostou za 2 s
        assertTrue(shown.contains("5 hracu - 4 s tierem|"), shown);
        // nejvic bodu v tierech: Alfa 70 (subtier Bow se nepocita)
        assertTrue(shown.contains("|Nejvic bodu: Alfa (70 b)"), shown);
        // Percentages are taken from the 4 players with a tier. Sword is played by 3 of them, so
        // it shows 75 %.
        assertTrue(shown.contains("Tier 1|1 (25 %)|\uF002|Sword|3 (75 %)|Tier 2|2 (50 %)|\uF001|Axe|2 (50 %)|"
                + "Tier 3|1 (25 %)|\uF000|CPVP|1 (25 %)|Tier 4|0 (0 %)|"), shown);

        // subtiery: Eta HT4, Alfa LT5, oba hraji Bow
        Main.handle("press Subtiery");
        shown = HostOutput.texts("tick 45", "screen");
        assertTrue(shown.contains("5 hracu - 2 se subtierem|"), shown);
        // Subtier percentages are taken from the 2 players with a subtier, so each counts for 50
        // %.
        assertTrue(shown.contains("Tier 1|0 (0 %)|\uF018|Bow|2 (100 %)|"), shown);
        assertTrue(shown.contains("Tier 4|1 (50 %)|") && shown.contains("Tier 5|1 (50 %)|"), shown);
    }
}
