package cz.sk.tiertagger;

import cz.sk.tiertagger.local.PlayerBook;
import cz.sk.tiertagger.tiers.PlayerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;

/**
 * Caches the rendered suffix Component per player so the tab list only does a
 * map lookup. Dropped when the data, gamemode, player book or tag style changes.
 */
public final class SuffixCache {

    /**
     * Sentinel stored for "no suffix", so players without one are not recomputed on every lookup;
     * a null from the map means not cached yet.
     */
    private static final Component NONE = Component.empty();
    private static final Map<String, Component> cache = new HashMap<>();
    private static int knownDataVersion = -1;
    private static String knownGamemode = null;
    private static int knownBookVersion = -1;
    private static String knownTagStyle = null;

    private SuffixCache() {}

    /**
     * The suffix Component for {@code playerName}, or {@code null} if no
     * suffix should be shown. The result is cached per player.
     */
    public static Component get(String playerName) {
        if (playerName == null || playerName.isEmpty()) return null;
        // Runs before the lookup so entries built for older data, gamemode, book or tag style are
        // never served.
        invalidateIfStale();

        // Keyed case-insensitively (Name and name are one player).
        String key = playerName.toLowerCase();
        Component cached = cache.get(key);
        if (cached != null) {
            return cached == NONE ? null : cached;
        }

        Component suffix;
        if (ShowedTier.MODE_OFF.equals(ConfigManager.getConfig().gamemode)) {
            suffix = null;
        } else {
            PlayerInfo info = DataFetcher.getPlayerInfo(playerName);
            suffix = ShowedTier.combine(
                    info == null ? null : ShowedTier.showedTierText(info),
                    ShowedTier.tagBadges(playerName, info));
        }
        // The star is added after the Mod Off check, so favorites still get a lone star with the
        // mod off.
        if (ConfigManager.getConfig().highlightFavorites
                && PlayerBook.isFavorite(playerName))
            suffix = ShowedTier.withFavoriteStar(suffix);
        cache.put(key, suffix == null ? NONE : suffix);
        return suffix;
    }

    private static void invalidateIfStale() {
        int version = DataFetcher.getDataVersion();
        String gamemode = ConfigManager.getConfig().gamemode;
        int bookVersion = PlayerBook.version();
        String tagStyle = ConfigManager.getConfig().tagStyleKey();
        if (version != knownDataVersion || !gamemode.equals(knownGamemode)
                || bookVersion != knownBookVersion || !tagStyle.equals(knownTagStyle)) {
            cache.clear();
            knownDataVersion = version;
            knownGamemode = gamemode;
            knownBookVersion = bookVersion;
            knownTagStyle = tagStyle;
        }
    }

    /**
     * Drop entries whose keys are not in {@code playerNames}. No-op while the
     * cache is no larger than the given set.
     */
    public static void retainOnly(Set<String> playerNames) {
        // Keys are lower-cased, so the set must hold lower-cased names or the matching entries are
        // dropped.
        if (cache.size() <= playerNames.size()) return;
        cache.keySet().retainAll(playerNames);
    }

    /** Clear the cache and forget the known state. */
    public static void clear() {
        cache.clear();
        knownDataVersion = -1;
        knownGamemode = null;
        knownBookVersion = -1;
        knownTagStyle = null;
    }
}
