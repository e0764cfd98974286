package cz.sk.tiertagger.tiers;

import java.util.List;
import java.util.Locale;

/**
 * Stitky modu: pevny stitek autoru a stitek za 1. az 3. misto v celkovem poradi tieru.
 * icon je glyf fontu "tiers" (prazdny = ukaze se label), color je RGB, nicks malymi pismeny.
 */
public record PlayerTag(String label, String icon, int color, List<String> nicks) {

    private static final PlayerTag AUTHOR = new PlayerTag("Autor", "\uF020", 0x5BC8F5, List.of("vorlik_main"));
    private static final List<PlayerTag> RANKS = List.of(
            new PlayerTag("#1", "\uF021", 0xFFD700, List.of()),
            new PlayerTag("#2", "\uF022", 0xC0C0C0, List.of()),
            new PlayerTag("#3", "\uF023", 0xCD7F32, List.of()));
    private static final List<PlayerTag> ALL = List.of(AUTHOR, RANKS.get(0), RANKS.get(1), RANKS.get(2));

    public static List<PlayerTag> all() { return ALL; }

    /** Pevny stitek nicku (bez ohledu na velikost pismen), nebo null. */
    public static PlayerTag of(String nick) {
        if (nick == null) return null;
        String key = nick.toLowerCase(Locale.ROOT);
        for (PlayerTag tag : ALL) {
            if (tag.nicks.contains(key)) return tag;
        }
        return null;
    }

    /** Stitek mista v celkovem poradi tieru (1-3), jinak null. */
    public static PlayerTag byRank(int rank) {
        return rank >= 1 && rank <= RANKS.size() ? RANKS.get(rank - 1) : null;
    }
}
