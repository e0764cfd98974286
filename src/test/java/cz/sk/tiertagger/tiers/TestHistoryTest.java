/*
 * Feeds raw tier and subtier test logs to TestHistory.store and checks parsing, per-player
 * ordering and the aggregate counts. It then checks that the history command lists the local
 * player's tests newest first, or shows a message when the nick has none. Nicks match regardless
 * of case, kit names come back in lower case, and an unreadable date becomes null.
 */
package cz.sk.tiertagger.tiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.HostOutput;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TestHistoryTest {

    /**
     * The rows cover a promotion, a demotion, an unchanged tier, an entry with no old tier and an
     * unreadable date, and a kit outside the table.
     */
    private static final String TIERS = """
            {"tests":[
              {"nick":"Pepa","kit":"Sword","t":"HT3","old":"LT3","date":"2026-10-02"},
              {"nick":"pepa","kit":"Axe","t":"LT4","old":"HT3","date":"2026-11-20"},
              {"nick":"Franta","kit":"Npot","t":"LT3","old":"LT3","date":"2026-11-25"},
              {"nick":"Pepa","kit":"Mace","t":"HT5","date":"zitra"},
              {"nick":"Pepa","kit":"Neznamy","t":"HT1","date":"2026-11-01"}
            ]}""";
    private static final String SUBTIERS = """
            {"tests":[{"nick":"Franta","kit":"Bow","t":"LT2","date":"2026-09-09"}]}""";

    @Test
    void parsesOrdersAndCounts() {
        TestHistory.store(TIERS, SUBTIERS);

        List<TestHistory.Test> pepa = TestHistory.forPlayer("PEPA");
        // The Neznamy kit is dropped, and the undated Mace entry comes after both dated ones.
        assertEquals(List.of("axe", "sword", "mace"), pepa.stream().map(TestHistory.Test::mode).toList());
        assertEquals(LocalDate.of(2026, 11, 20), pepa.get(0).date());
        // HT3 to LT4 is a demotion and LT3 to HT3 a promotion, so HT ranks above LT at the same
        // number.
        assertEquals("sesazeni", pepa.get(0).verdict());
        assertEquals("povyseni", pepa.get(1).verdict());
        assertNull(pepa.get(2).date());
        assertNull(pepa.get(2).oldTier());
        // With no old tier there is no verdict, only the empty string.
        assertEquals("", pepa.get(2).verdict());

        List<TestHistory.Test> franta = TestHistory.forPlayer("franta");
        // Old and new are both LT3, so the tier was defended.
        assertEquals("obhajeno", franta.get(0).verdict());
        // Bow's September date is older than Npot's November one, so the subtier test comes
        // second.
        assertEquals("bow", franta.get(1).mode());
        assertEquals(true, franta.get(1).subtier());

        // Pepa counts 3 because the unknown kit is left out; the expected name is the lower-case
        // spelling from one of the rows.
        assertEquals(List.of(new TestHistory.Count("pepa", 3), new TestHistory.Count("Franta", 1)),
                TestHistory.mostTested(5, false));
        // The undated test and the unknown kit are not counted: 2026-11 holds Axe and Npot, and
        // 2026-10 holds Sword.
        assertEquals(List.of(new TestHistory.Count("2026-11", 2), new TestHistory.Count("2026-10", 1)),
                TestHistory.perMonth(5, false));
        // The boolean selects the subtier log.
        assertEquals(List.of(new TestHistory.Count("2026-09", 1)), TestHistory.perMonth(5, true));
        // The first argument caps how many entries come back.
        assertEquals(1, TestHistory.mostTested(1, false).size());
    }

    @Test
    void historyCommandListsOwnTestsNewestFirstOrSaysThereAreNone(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa", gameDir);
        TestHistory.store(TIERS, SUBTIERS); // stazena data; request() pak uz nestahuje
        Main.handle("join mc.example");

        String mine = HostOutput.texts("/czsktiertagger history", "screen");
        // Dates are shown as day.month.year without leading zeros, and the undated Mace row starts
        // with ?.
        assertTrue(mine.contains("|3 testu - od nejnovejsiho|20.11.2026|\uF001 Axe|HT3|->|LT4|sesazeni|"
                + "2.10.2026|\uF002 Sword|LT3|->|HT3|povyseni|?|"), mine);

        String nobody = HostOutput.texts("/czsktiertagger history Nikdo", "screen");
        // A nick with no tests gets a message instead of a list.
        assertTrue(nobody.contains("Pro tohohle hrace v tabulce zadny test neni."), nobody);
    }
}
