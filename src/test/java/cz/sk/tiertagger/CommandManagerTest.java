/*
 * Checks command suggestions built from a four-nick snapshot saved in a temporary game directory.
 */
package cz.sk.tiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandManagerTest {

    @Test
    void searchSuggestsNicksStartingWithTheTextFirstThenContainingIt(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("{\"players\":[{\"nick\":\"Zeta_kA\"},{\"nick\":\"Kamil\"},{\"nick\":\"Beta\"},{\"nick\":\"Aska\"}]}",
                null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        // Matching ignores case. The nick that starts with ka comes first, then the two that
        // contain it elsewhere, and the nick without it is left out. An empty history argument
        // offers all four nicks.
        assertEquals("[SUGGEST] Kamil\n[SUGGEST] Aska\n[SUGGEST] Zeta_kA\n",
                HostOutput.of("suggest /czsktiertagger search ka"));
        assertEquals(4, HostOutput.of("suggest /czsktiertagger history ").lines().count());
    }
}
