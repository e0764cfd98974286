/*
 * Saves a tier sheet and a subtier sheet through SheetCache and loads them back from disk. It then
 * checks the values derived from them: per-player totals, the best kit and its score, overall and
 * subtier places, and places within one kit.
 */
package cz.sk.tiertagger.tiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LeaderboardsTest {

    /**
     * Alfa's Axe entry gives points directly with no tier, and Delta has an empty tiers map.
     */
    private static final String TIERS = """
            {"players":[
              {"nick":"Alfa","uuid":"00000000-0000-0000-0000-00000000000a","tiers":{"Sword":{"t":"HT1"},"Axe":{"pts":10}}},
              {"nick":"Zeta","tiers":{"Mace":{"t":"HT2"}}},
              {"nick":"Beta","tiers":{"Crystal":{"t":"HT3"},"Axe":{"t":"HT3"}}},
              {"nick":"Delta","tiers":{}}
            ]}""";
    private static final String SUBTIERS = """
            {"players":[
              {"nick":"Alfa","tiers":{"Bow":{"t":"HT3"}}},
              {"nick":"Delta","tiers":{"Bow":{"t":"LT2"}}}
            ]}""";

    @Test
    void snapshotFromDiskGivesPlacesBestModesAndTotals(@TempDir Path gameDir) throws Exception {
        FabricLoader.launch(gameDir, "1.21.11"); // config dir pro SheetCache
        SheetCache.save(TIERS, SUBTIERS, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
        Leaderboards boards = DataFetcher.getLeaderboards();
        // The lookup ignores case, so ALFA and beta find the sheet nicks.
        PlayerInfo alfa = DataFetcher.lookup("ALFA");
        PlayerInfo beta = DataFetcher.lookup("beta");
        PlayerInfo zeta = DataFetcher.lookup("zeta");
        PlayerInfo delta = DataFetcher.lookup("delta");

        assertEquals("00000000-0000-0000-0000-00000000000a", alfa.getUuid());
        // The total is 70: Sword HT1 gives 60 and Axe's direct points add 10.
        assertEquals(70, alfa.getTierTotal());
        assertEquals("sword", alfa.getBestMode());
        // The best score is the best single kit (60), not the total.
        assertEquals(60, alfa.getBestScore());
        assertEquals("crystal", beta.getBestMode()); // shoda 16 a 16: prvni v TierTable.MODES
        // With no tier in any kit, Delta has no best kit.
        assertNull(delta.getBestMode());

        // Beta a Zeta maji 32 bodu: rozhoduje nick
        assertEquals(List.of(1, 2, 3, 0), List.of(boards.tierRank(alfa), boards.tierRank(beta),
                boards.tierRank(zeta), boards.tierRank(delta)));
        // Alfa's 70 leads and Beta's 16 + 16 ties Zeta's HT2 at 32; Delta gets place 0 and is not
        // counted in the total of three.
        assertEquals(3, boards.tierTotal());
        // Delta's Bow LT2 is placed above Alfa's Bow HT3, so LT2 outranks HT3.
        assertEquals(List.of(1, 2), List.of(boards.subtierRank(delta), boards.subtierRank(alfa)));
        assertEquals(2, boards.subtierTotal());
        // In Axe, Beta's HT3 (16) beats Alfa's 10 points; Zeta has no Axe and gets 0.
        assertEquals(List.of(1, 2, 0), List.of(boards.rankInMode("axe", beta), boards.rankInMode("axe", alfa),
                boards.rankInMode("axe", zeta)));
        assertEquals(List.of(1, 2), List.of(boards.rankInMode("bow", delta), boards.rankInMode("bow", alfa)));
        // A null player gets place 0.
        assertEquals(0, boards.tierRank(null));
    }
}
