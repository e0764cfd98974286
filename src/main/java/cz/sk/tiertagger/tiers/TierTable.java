/*
 * Maps numeric tier scores to tier labels and RGB colours, and lower-case game-mode keys to
 * display names, icon strings and CSV column headers. Every table is filled once in the static
 * initializer and only read after that. Tier lookups work both ways: from a score to its name or
 * colour, and from a name back to its score. Mode lookups lower-case their argument first, so
 * callers may pass any case. The two arrays split the modes into two groups and are what isMode
 * and isSubtierMode check against.
 */
package cz.sk.tiertagger.tiers;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TierTable {

    private TierTable() {}

    /**
     * Main modes; together with SUBTIER_MODES these are the 20 keys that each mode map below is
     * filled with.
     */
    public static final String[] MODES = {
            "crystal", "axe", "sword", "uhc", "npot", "pot", "smp", "diasmp", "mace"
    };

    public static final String[] SUBTIER_MODES = {
            "speed", "ogv", "cart", "creeper", "diavanilla",
            "trident", "manhunt", "elytra", "bow", "bed", "debuff"
    };

    /**
     * Keyed only by the exact scores registered through put, so a score between two entries, such
     * as 4, is not found. Insertion order runs from highest score to lowest.
     */
    private static final Map<Integer, String> TIER_NAME = new LinkedHashMap<>();
    private static final Map<Integer, Integer> TIER_COLOR = new LinkedHashMap<>();
    private static final Map<String, String> MODE_NAME = new LinkedHashMap<>();
    private static final Map<String, String> MODE_ICON = new LinkedHashMap<>();
    private static final Map<String, String> CSV_COLUMN = new LinkedHashMap<>();

    /**
     * Registers one tier in both score maps at once, so TIER_NAME and TIER_COLOR always hold the
     * same set of scores.
     */
    private static void put(int score, String name, int color) {
        TIER_NAME.put(score, name);
        TIER_COLOR.put(score, color);
    }

    static {
        put(60, "HT1",  0xE8BA3A);
        // Some tiers share one colour with their neighbour, as RHT1 does with HT1, so a colour
        // alone does not identify a tier.
        put(54, "RHT1", 0xE8BA3A);
        put(48, "LT1",  0xD5B355);
        put(43, "RLT1", 0xD5B355);
        put(32, "HT2",  0xC4D3E7);
        put(29, "RHT2", 0xC4D3E7);
        put(24, "LT2",  0xA0A7B2);
        put(22, "RLT2", 0xA0A7B2);
        put(16, "HT3",  0xF89F5A);
        put(10, "LT3",  0xC67B42);
        put(5,  "HT4",  0x81749A);
        put(3,  "LT4",  0x655B79);
        put(2,  "HT5",  0x8F82A8);
        put(1,  "LT5",  0x655B79);

        MODE_NAME.put("crystal",    "CPVP");
        MODE_NAME.put("axe",        "Axe");
        MODE_NAME.put("sword",      "Sword");
        MODE_NAME.put("uhc",        "UHC");
        MODE_NAME.put("npot",       "NPot");
        MODE_NAME.put("pot",        "Pot");
        MODE_NAME.put("smp",        "SMP");
        MODE_NAME.put("diasmp",     "DiaSMP");
        MODE_NAME.put("mace",       "Mace");
        MODE_NAME.put("speed",      "Speed");
        MODE_NAME.put("ogv",        "OGV");
        MODE_NAME.put("cart",       "Cart");
        MODE_NAME.put("creeper",    "Creeper");
        MODE_NAME.put("diavanilla", "DiaVanilla");
        MODE_NAME.put("trident",    "Trident");
        MODE_NAME.put("manhunt",    "Manhunt");
        MODE_NAME.put("elytra",     "Elytra");
        MODE_NAME.put("bow",        "Bow");
        MODE_NAME.put("bed",        "Bed");
        MODE_NAME.put("debuff",     "Debuff");

        // Each mode maps to its own single private-use character. modeIcon returns it as is.
        MODE_ICON.put("crystal",    "\uF000");
        MODE_ICON.put("axe",        "\uF001");
        MODE_ICON.put("sword",      "\uF002");
        MODE_ICON.put("uhc",        "\uF003");
        MODE_ICON.put("npot",       "\uF004");
        MODE_ICON.put("pot",        "\uF005");
        MODE_ICON.put("smp",        "\uF006");
        MODE_ICON.put("diasmp",     "\uF007");
        MODE_ICON.put("mace",       "\uF008");
        MODE_ICON.put("speed",      "\uF010");
        MODE_ICON.put("ogv",        "\uF011");
        MODE_ICON.put("cart",       "\uF012");
        MODE_ICON.put("creeper",    "\uF013");
        MODE_ICON.put("diavanilla", "\uF014");
        MODE_ICON.put("trident",    "\uF015");
        MODE_ICON.put("manhunt",    "\uF016");
        MODE_ICON.put("elytra",     "\uF017");
        MODE_ICON.put("bow",        "\uF018");
        MODE_ICON.put("bed",        "\uF019");
        MODE_ICON.put("debuff",     "\uF01A");

        CSV_COLUMN.put("crystal",    "Crystal");
        CSV_COLUMN.put("axe",        "Axe");
        CSV_COLUMN.put("sword",      "Sword");
        CSV_COLUMN.put("uhc",        "UHC");
        CSV_COLUMN.put("npot",       "Npot");
        CSV_COLUMN.put("pot",        "Pot");
        CSV_COLUMN.put("smp",        "SMP");
        CSV_COLUMN.put("diasmp",     "DiaSMP");
        CSV_COLUMN.put("mace",       "Mace");
        CSV_COLUMN.put("speed",      "Speed");
        CSV_COLUMN.put("ogv",        "OGV");
        CSV_COLUMN.put("cart",       "Cart");
        CSV_COLUMN.put("creeper",    "Creeper");
        CSV_COLUMN.put("diavanilla", "DiaVanilla");
        CSV_COLUMN.put("trident",    "Trident");
        CSV_COLUMN.put("manhunt",    "Manhunt");
        CSV_COLUMN.put("elytra",     "Elytra");
        CSV_COLUMN.put("bow",        "Bow");
        CSV_COLUMN.put("bed",        "Bed");
        CSV_COLUMN.put("debuff",     "Debuff");
    }

    /**
     * Returns null for any score that was not registered, including 0, which scoreOfTier returns
     * for unknown names.
     */
    public static String tierName(int score) {
        return TIER_NAME.get(score);
    }

    public static int tierColor(int score) {
        Integer c = TIER_COLOR.get(score);
        // Scores not in the table, such as 4, get this fixed fallback colour instead of null.
        return c == null ? 0xFFAA00 : c;
    }

    /**
     * Reverse of tierName. It scans the names from the highest score down, and because every name
     * is unique the order does not change the result. For example, " rht2 " is trimmed to "RHT2"
     * and matches score 29. Null or unmatched input returns 0.
     */
    public static int scoreOfTier(String tier) {
        if (tier == null) return 0;
        String t = tier.trim().toUpperCase();
        for (Map.Entry<Integer, String> e : TIER_NAME.entrySet()) {
            if (e.getValue().equalsIgnoreCase(t)) return e.getKey();
        }
        return 0;
    }

    public static String modeName(String mode) {
        if (mode == null) return "";
        // An unknown mode falls back to the argument exactly as passed, with its case unchanged. A
        // known mode returns the table's label.
        return MODE_NAME.getOrDefault(mode.toLowerCase(), mode);
    }

    public static String modeIcon(String mode) {
        if (mode == null) return "";
        // Unlike modeName and csvColumn, an unknown mode gives an empty string here, not the
        // input.
        return MODE_ICON.getOrDefault(mode.toLowerCase(), "");
    }

    public static String csvColumn(String mode) {
        if (mode == null) return "";
        return CSV_COLUMN.getOrDefault(mode.toLowerCase(), mode);
    }

    public static boolean isMode(String m) {
        if (m == null) return false;
        // The argument is lower-cased but not trimmed, so " axe" does not count as a mode.
        String k = m.toLowerCase();
        for (String x : MODES) if (x.equals(k)) return true;
        return false;
    }

    /**
     * Works the same way as isMode, but checks SUBTIER_MODES. No key appears in both arrays, so at
     * most one of the two checks returns true.
     */
    public static boolean isSubtierMode(String m) {
        if (m == null) return false;
        String k = m.toLowerCase();
        for (String x : SUBTIER_MODES) if (x.equals(k)) return true;
        return false;
    }
}
