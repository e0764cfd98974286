/*
 * Seeds an older history record with ten kits at 16 points, then loads current data where only
 * Sword has a tier. After joining and one tick it asks for at most eight changes. Every seeded kit
 * now differs, so the result has to be cut at the limit.
 */
package cz.sk.tiertagger.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TierHistoryTest {

    @Test
    void changesStopAtTheLimit(@TempDir Path gameDir) throws Exception {
        // deset modu se zmenilo mezi starsim zaznamem a aktualnimi daty
        Path history = Files.createDirectories(gameDir.resolve("config/czsk_tier_tagger")).resolve("history.json");
        // Nine tier kits plus the speed subtier make ten, and even Sword differs because 16 is HT3
        // while the sheet now says LT3.
        Files.writeString(history, "{\"pepa_cz\":[{\"time\":1760000000000,\"tiers\":{\"crystal\":16,\"axe\":16,\"sword\":16,"
                + "\"uhc\":16,\"npot\":16,\"pot\":16,\"smp\":16,\"diasmp\":16,\"mace\":16},\"subtiers\":{\"speed\":16}}]}");
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("{\"players\":[{\"nick\":\"Pepa_CZ\",\"tiers\":{\"Sword\":{\"t\":\"LT3\"}}}]}",
                null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        HostOutput.of("join mc.example", "tick");
        // Ten changes exist, so a size of 8 shows that the limit is applied.
        assertEquals(8, TierHistory.changes("Pepa_CZ", 8).size());
    }
}
