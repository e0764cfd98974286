package cz.sk.tiertagger;

import cz.sk.tiertagger.tiers.TierTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;

/**
 * Standalone prepinac "co se ma ukazovat": "All" (vse), kazdy rezim tieru
 * i subtieru zvlast a "Mod Off" (nic). Uklada se jako "gamemode" v configu.
 */
public final class Gamemodes {
    private Gamemodes() {}

    /** Poradi v cyklu: All, rezimy tieru, rezimy subtieru, Mod Off. */
    public static final List<String> ALL = build();

    private static List<String> build() {
        List<String> modes = new ArrayList<>();
        modes.add("All");
        modes.addAll(List.of(TierTable.MODES));
        modes.addAll(List.of(TierTable.SUBTIER_MODES));
        modes.add("Mod Off");
        // The list is immutable and its order defines the cycle.
        return List.copyOf(modes);
    }

    /** Dalsi klic v cyklu (od kterehokoli aktualniho). */
    public static String next(String current) {
        int index = indexOf(current);
        // An unknown or null current value gives -1, so the cycle starts at "All". After "Mod Off"
        // it wraps back to "All".
        return ALL.get((index + 1) % ALL.size());
    }

    /** Index rezimu v ALL (presne nebo podle malych pismen), nebo -1. */
    public static int indexOf(String mode) {
        if (mode == null) return -1;
        int exact = ALL.indexOf(mode);
        if (exact >= 0) return exact;
        // The fallback matches lowercase mode keys. "All" and "Mod Off" match only exactly.
        return ALL.indexOf(mode.toLowerCase(Locale.ROOT));
    }

    /**
     * Prevede uzivatelsky vstup na cilovy rezim, nebo vrati null kdyz vstup
     * nic nerozpozna. Prijima "All", off/none, klic i citelny nazev
     * rezimu, bez ohledu na velikost pismen.
     */
    public static String parse(String input) {
        if (input == null || input.isBlank()) return null;
        String value = input.trim();
        // The special names are checked before mode keys and readable names.
        if (value.equalsIgnoreCase("All")) return "All";
        if (value.equalsIgnoreCase("off") || value.equalsIgnoreCase("none")
                || value.equalsIgnoreCase("Mod Off")
                || value.equalsIgnoreCase("ModOff")) return "Mod Off";

        String key = value.toLowerCase(Locale.ROOT);
        // A key match wins over a readable name match.
        for (String m : ALL) if (m.equals(key)) return m; // shoda podle klice
        for (String m : ALL) { // shoda podle citelneho nazvu
            if (TierTable.modeName(m).equalsIgnoreCase(value)) return m;
        }
        return null;
    }

    /** Co ukazovat: oba, jen tiery nebo jen subtiery. */
    public static final List<String> SHOW_MODES = List.of("both", "tiers", "subtiers");

    /** Rozpozna "both", "tiers"/"tier", "subtiers"/"subtier", jinak null. */
    public static String parseShow(String input) {
        if (input == null) return null;
        // Trims and lowercases, so " Tiers " is accepted.
        String value = input.trim().toLowerCase(Locale.ROOT);
        for (String m : SHOW_MODES) if (m.equals(value)) return m;
        if (value.equals("tier")) return "tiers";
        if (value.equals("subtier")) return "subtiers";
        return null;
    }

    /** Citelny nazev rezimu "co ukazovat" (do hlasek a tlacitka). */
    public static String showLabel(String show) {
        return switch (show) {
            case "tiers" -> "Jen tiery";
            case "subtiers" -> "Jen subtiery";
            // The default also covers any unrecognised value.
            default -> "Tiery i subtiery";
        };
    }

    /** Nastavi "co ukazovat" a prekresli suffixy. false u neznameho nazvu. */
    public static boolean applyShow(String input) {
        String show = parseShow(input);
        if (show == null) return false;
        ConfigManager.getConfig().show = show;
        // Save first, then clear the cached suffixes, so the redraw cannot reuse suffixes built
        // for the old setting.
        ConfigManager.save();
        SuffixCache.clear();
        CzskTierTagger.refreshDisplayedTiers(Minecraft.getInstance());
        return true;
    }

    /** Citelny nazev pro hlasku (nazev rezimu, u subtieru s priponou, "All", "Mod Off"). */
    public static String label(String mode) {
        if (mode == null) return "?";
        if ("All".equals(mode) || "Mod Off".equals(mode)) return mode;
        String name = TierTable.modeName(mode);
        // Subtierovy rezim pojmenuj, aby bylo jasne co prepinac ukaze
        return TierTable.isSubtierMode(mode) ? name + " (subtier)" : name;
    }

    /** Nastavi aktivni rezim a prekresli suffixy. false, kdyz vstup nic nerozpoznal. */
    public static boolean apply(String input) {
        String mode = parse(input);
        if (mode == null) return false;
        ConfigManager.getConfig().gamemode = mode;
        ConfigManager.save();
        // Cached suffixes are cleared before the redraw so it uses the new mode.
        SuffixCache.clear();
        CzskTierTagger.refreshDisplayedTiers(Minecraft.getInstance());
        return true;
    }
}
