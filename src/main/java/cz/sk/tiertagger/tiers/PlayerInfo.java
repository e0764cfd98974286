package cz.sk.tiertagger.tiers;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Hrac z tierlistu: jeho body v kazdem modu (tiery i subtiery).
 * Body jsou hodnoty z TierTable (HT1 = 60 ...), 0 = v modu nema tier.
 */
public class PlayerInfo {

    private final String uuid;
    private final String nick;
    private final Map<String, Integer> scores = new HashMap<>();
    private final Map<String, Integer> subtierScores = new HashMap<>();

    /** id ze snapshotu zatim nikdo nepotrebuje. */
    public PlayerInfo(String uuid, String id, String nick) {
        this.uuid = uuid;
        this.nick = nick;
    }

    /** UUID jako text ze snapshotu, muze byt null. */
    public String getUuid() { return uuid; }

    public String getNick() { return nick; }

    public void setScore(String mode, int points) { put(scores, mode, points); }

    public void setSubtierScore(String mode, int points) { put(subtierScores, mode, points); }

    public int getScore(String mode) { return scores.getOrDefault(mode, 0); }

    public int getSubtierScore(String mode) { return subtierScores.getOrDefault(mode, 0); }

    /** Mod -> body, jen mody s tierem. */
    public Map<String, Integer> getScores() { return Collections.unmodifiableMap(scores); }

    public Map<String, Integer> getSubtierScores() { return Collections.unmodifiableMap(subtierScores); }

    /** Mod s nejvyssimi body (pri shode driv v TierTable.MODES), null kdyz zadny. */
    public String getBestMode() { return best(scores, TierTable.MODES); }

    public String getBestSubtierMode() { return best(subtierScores, TierTable.SUBTIER_MODES); }

    public int getBestScore() { return getScore(getBestMode()); }

    public int getBestSubtierScore() { return getSubtierScore(getBestSubtierMode()); }

    public int getTierTotal() { return sum(scores); }

    public int getSubtierTotal() { return sum(subtierScores); }

    public boolean hasTiers() { return !scores.isEmpty(); }

    public boolean hasSubtiers() { return !subtierScores.isEmpty(); }

    private static void put(Map<String, Integer> map, String mode, int points) {
        if (points > 0) map.put(mode, points);
        else map.remove(mode);
    }

    private static String best(Map<String, Integer> map, String[] modes) {
        String best = null;
        for (String mode : modes) {
            int score = map.getOrDefault(mode, 0);
            if (score > 0 && (best == null || score > map.get(best))) best = mode;
        }
        return best;
    }

    private static int sum(Map<String, Integer> map) {
        int total = 0;
        for (int points : map.values()) total += points;
        return total;
    }
}
