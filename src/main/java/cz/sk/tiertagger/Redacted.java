package cz.sk.tiertagger;

import cz.sk.tiertagger.tiers.PlayerInfo;

import java.util.List;
import java.util.Locale;

/**
 * The shared "redacted" check — one definition of who counts as a redacted
 * player.
 * <p>
 * The nick list is the config's {@code redactedPlayers} (user-editable);
 * comparisons are case-insensitive.
 */
public final class Redacted {

    /** Placeholder text for masked values. */
    public static final String MASK = "??";
    public static final String DENIED = "ACCESS DENIED";
    public static final int COLOR_DENIED = 0xFFE04040;

    private Redacted() {}

    /** The current nick list — always the live config, never a private copy. */
    private static List<String> nicks() {
        return ConfigManager.getConfig().redactedPlayers;
    }

    public static boolean is(String nick) {
        if (nick == null) return false;
        // Root locale keeps case folding the same under every system locale; null list entries are
        // skipped.
        String key = nick.toLowerCase(Locale.ROOT);
        for (String known : nicks())
            if (known != null && known.toLowerCase(Locale.ROOT).equals(key)) return true;
        return false;
    }

    /** Whether any nick is configured. */
    public static boolean any() {
        return !nicks().isEmpty();
    }

    /**
     * Maps a redacted nick to the first configured nick; any other nick is
     * returned unchanged.
     */
    public static String canonical(String nick) {
        // Every redacted nick collapses to the first list entry, so all of them share one
        // identity; a null first entry leaves the nick as given.
        if (!is(nick)) return nick;
        String first = nicks().get(0);
        return first == null ? nick : first;
    }

    /** A placeholder player named after the first configured nick. */
    public static PlayerInfo synthetic() {
        // Requires a non-empty list (check any() first), since get(0) throws on an empty one.
        return new PlayerInfo(null, null, nicks().get(0));
    }

    /**
     * Whether the query (null/empty = the whole list) matches any configured
     * nick.
     */
    public static boolean matches(String query) {
        if (!any()) return false;
        if (query == null || query.isEmpty()) return true;
        String q = query.toLowerCase(Locale.ROOT);
        for (String known : nicks())
            if (known != null && known.toLowerCase(Locale.ROOT).contains(q)) return true;
        return false;
    }
}
