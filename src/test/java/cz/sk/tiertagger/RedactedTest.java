/*
 * Checks that a nick listed in the redacted players config is masked. Its player screen shows
 * ACCESS DENIED instead of tier columns and hides its place in the counts. In the tier list it
 * comes after the ranked players, with ?? in place of rank and points.
 */
package cz.sk.tiertagger;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RedactedTest {

    private static final String TIERS = """
            {"players":[{"nick":"Alfa","tiers":{"Sword":{"t":"HT1"}}},{"nick":"Beta","tiers":{"Axe":{"t":"LT2"}}}]}""";
    private static final String SUBTIERS = """
            {"players":[{"nick":"Alfa","tiers":{"Bow":{"t":"HT3"}}}]}""";

    @Test
    void listedNickIsMaskedOnPlayerScreenAndInTierList(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save(TIERS, SUBTIERS, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
        // Set after the data is loaded; the masked nick is in neither snapshot.
        ConfigManager.getConfig().redactedPlayers = List.of("Agent_X");

        Main.handle("/czsktiertagger search agent_x");
        String player = HostOutput.of("screen");
        assertTrue(player.contains("\"Agent_X | ACCESS DENIED\""), player);
        // The totals 2 and 1 are the two tier players and the one subtier player from the
        // snapshots.
        assertTrue(player.contains("\"Tiery ?? z 2    Subtiery ?? z 1\""), player);
        assertTrue(player.contains("\"ACCESS DENIED\""), player);
        assertFalse(player.contains("TIERY"), player); // zadne sloupce s tiery

        Main.handle("/czsktiertagger gui");
        String list = HostOutput.of("screen");
        // radek Agent_X: misto poradi a bodu "??", za Alfou a Betou
        assertTrue(list.matches("(?s).*\"#1\".*\"Alfa\".*\"#2\".*\"Beta\".*\"\\?\\?\".*\"Agent_X\".*\"\\?\\?\".*"), list);
        assertTrue(list.contains("\"3 hracu\""), list);
        // Focuses the search field. The typed text then filters the list, and the masked nick
        // drops out.
        Main.handle("click 100 275"); // pole hledani pod villagerem
        String found = HostOutput.of("type bet", "screen");
        assertTrue(found.contains("\"Beta\"") && !found.contains("Agent_X"), found);
    }
}
