/*
 * Seeds history.json with an older record where pepa_cz has UHC and Sword at 16 points each. It
 * then loads a sheet where both kits have other tiers and opens the progress screen through the
 * history command's Muj postup button. The screen must show one transition per changed kit, with
 * the old tier first.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProgressScreenTest {

    @Test
    void listsEveryChangeSinceTheOlderRecord(@TempDir Path gameDir) throws Exception {
        // starsi zaznam: UHC HT3 (16), Sword HT3 (16)
        Path history = Files.createDirectories(gameDir.resolve("config/czsk_tier_tagger")).resolve("history.json");
        // History keys are lower-case nick and kit names and the values are points; 16 is shown as
        // HT3 in the expected "HT3 ->" lines.
        Files.writeString(history, "{\"pepa_cz\":[{\"time\":1760000000000,\"tiers\":{\"uhc\":16,\"sword\":16}}]}");
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("{\"players\":[{\"nick\":\"Pepa_CZ\",\"tiers\":{\"UHC\":{\"t\":\"LT2\"},\"Sword\":{\"t\":\"LT3\"}}}]}",
                null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();

        // All steps run through a single HostOutput call, ending with the screen dump that is
        // checked.
        String shown = HostOutput.of("join mc.example", "tick", "/czsktiertagger history", "press Muj postup", "screen");
        assertTrue(shown.startsWith("ProgressScreen"), shown);
        assertTrue(shown.contains("\"HT3 -> LT2\"") && shown.contains("\"HT3 -> LT3\""), shown);
    }
}
