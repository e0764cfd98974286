/*
 * Works out, once for a collection of PlayerInfo, the places by tier total, by subtier total and
 * by each mode in TierTable.MODES and SUBTIER_MODES. build does all the sorting; after that every
 * query is a map read keyed by the lowercase nick, and anyone not ranked gets 0. Nothing changes
 * the maps after construction.
 */
package cz.sk.tiertagger.tiers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Poradi hracu, spocitane jednou pri kazdem nacteni dat (nemenne).
 * Poradi je od 1 podle bodu sestupne, pri shode podle nicku (jako radi TierlistScreen);
 * 0 = hrac bez bodu nebo null.
 */
public final class Leaderboards {

    /**
     * Shared instance in which every lookup gives 0 and both totals are 0.
     */
    private static final Leaderboards EMPTY = new Leaderboards(Map.of(), Map.of(), Map.of());

    // klic je nick malymi pismeny
    private final Map<String, Integer> tierRanks;
    private final Map<String, Integer> subtierRanks;
    /**
     * Mode key mapped to nick-to-place, with tier and subtier modes held in one map.
     */
    private final Map<String, Map<String, Integer>> modeRanks;

    private Leaderboards(Map<String, Integer> tierRanks, Map<String, Integer> subtierRanks,
            Map<String, Map<String, Integer>> modeRanks) {
        this.tierRanks = tierRanks;
        this.subtierRanks = subtierRanks;
        this.modeRanks = modeRanks;
    }

    public static Leaderboards empty() { return EMPTY; }

    public static Leaderboards build(Collection<PlayerInfo> players) {
        Map<String, Map<String, Integer>> modes = new HashMap<>();
        for (String mode : TierTable.MODES) modes.put(mode, places(players, p -> p.getScore(mode)));
        for (String mode : TierTable.SUBTIER_MODES) modes.put(mode, places(players, p -> p.getSubtierScore(mode)));
        return new Leaderboards(places(players, PlayerInfo::getTierTotal),
                places(players, PlayerInfo::getSubtierTotal), modes);
    }

    public int tierRank(PlayerInfo info) { return rank(tierRanks, info); }

    public int subtierRank(PlayerInfo info) { return rank(subtierRanks, info); }

    /** Pocet hracu v celkovem poradi tieru. */
    public int tierTotal() { return tierRanks.size(); }

    public int subtierTotal() { return subtierRanks.size(); }

    /** Poradi podle bodu v jednom modu (tierovem i subtierovem). */
    public int rankInMode(String mode, PlayerInfo info) {
        // An unknown mode reads from an empty map, so the result is 0.
        return rank(modeRanks.getOrDefault(mode, Map.of()), info);
    }

    private static int rank(Map<String, Integer> ranks, PlayerInfo info) {
        if (info == null || info.getNick() == null) return 0;
        // Lowercased with the root locale so the key matches the ones written in places.
        return ranks.getOrDefault(info.getNick().toLowerCase(Locale.ROOT), 0);
    }

    private static Map<String, Integer> places(Collection<PlayerInfo> players, ToIntFunction<PlayerInfo> points) {
        List<PlayerInfo> ranked = new ArrayList<>();
        for (PlayerInfo p : players) {
            // Players with a null nick or no positive points are left out, so they get rank 0 and
            // do not count in tierTotal or subtierTotal.
            if (p.getNick() != null && points.applyAsInt(p) > 0) ranked.add(p);
        }
        // Points descending, then nick ignoring case, so tied players still get distinct places.
        // With b=60, Ann=45 and carl=45 the places are b 1, Ann 2, carl 3.
        ranked.sort(Comparator.comparingInt(points).reversed()
                .thenComparing(PlayerInfo::getNick, String.CASE_INSENSITIVE_ORDER));
        Map<String, Integer> places = new HashMap<>();
        for (int i = 0; i < ranked.size(); i++) {
            // If two nicks differ only in case, the later one overwrites the key, so the worse
            // place remains.
            places.put(ranked.get(i).getNick().toLowerCase(Locale.ROOT), i + 1);
        }
        return places;
    }
}
