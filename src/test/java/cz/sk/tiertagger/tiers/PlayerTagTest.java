/*
 * Checks the fixed tag lookup. Looking up by nick ignores case and returns the same instance.
 * Looking up by rank has labels only for places 1 to 3 and gives null for 0 or 4.
 */
package cz.sk.tiertagger.tiers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class PlayerTagTest {

    @Test
    void ofIgnoresCaseAndByRankCoversOnlyTopThree() {
        PlayerTag author = PlayerTag.of("Vorlik_MAIN");
        assertSame(author, PlayerTag.of("vorlik_main"));
        assertEquals("Autor", author.label());
        assertNull(PlayerTag.of("Nikdo"));

        assertEquals("#1", PlayerTag.byRank(1).label());
        assertEquals("#3", PlayerTag.byRank(3).label());
        assertNull(PlayerTag.byRank(0));
        assertNull(PlayerTag.byRank(4));
    }
}
