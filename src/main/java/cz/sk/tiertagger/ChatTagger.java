/*
 * Appends a separator and a tier suffix after each known player nick found in a chat component.
 * tag walks every styled part of the message, tagPart scans each part's plain text for name-like
 * tokens, and knownNames supplies the lookup set, rebuilding it only when DataFetcher's data
 * version changes. The message comes back unchanged when the mode is off, no names are known,
 * nothing matched or an exception is thrown.
 */
package cz.sk.tiertagger;

import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.PlayerTag;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Přidá za známý nick ve zprávě štítek. Šetří výkon tím, že zprávu pouze
 * navštíví (žádné regexy) a štítek vrací z {@link SuffixCache}; když se nic
 * nezmění, vrací originál.
 */
public final class ChatTagger {

    /** Kratší tokeny se nesrovnávají. */
    private static final int MIN_NAME_LENGTH = 4;

    /**
     * Cached nick set and the data version it was built from; knownNames replaces both together.
     */
    private static Set<String> names = Set.of();
    private static int namesVersion = -1;

    private ChatTagger() {}

    public static Component tag(Component message) {
        if (message == null) return message;
        if (ShowedTier.MODE_OFF.equals(ConfigManager.getConfig().gamemode)) return message;
        Set<String> names = knownNames();
        if (names.isEmpty()) return message;
        try {
            MutableComponent out = Component.empty();
            // A one-element array lets the visitor lambda and tagPart set the flag, since a
            // captured local must be effectively final.
            boolean[] changed = {false};
            message.visit((style, part) -> {
                out.append(tagPart(part, style, names, changed));
                // Returning empty keeps visit going through every part; the output is rebuilt
                // flat, each piece a literal carrying that part's resolved style.
                return Optional.empty();
            }, Style.EMPTY);
            return changed[0] ? out : message;
        } catch (Exception e) {
            CzskTierTagger.LOGGER.debug("[Chat] Stitek se nepovedl: {}", e.getMessage());
            return message;
        }
    }

    /** Projde jednu část; za každý známý nick připojí oddělovač a štítek. */
    private static MutableComponent tagPart(String text, Style style, Set<String> names, boolean[] changed) {
        MutableComponent out = Component.empty();
        int copiedTo = 0;
        int i = 0;
        while (i < text.length()) {
            if (!isNameChar(text.charAt(i))) { i++; continue; }
            int start = i;
            while (i < text.length() && isNameChar(text.charAt(i))) i++;
            String token = text.substring(start, i);
            // At this point i already stands past the token, so continue skips it whole. The set
            // lookup ignores case, but SuffixCache receives the token as typed. Example: in "hi
            // Steve123, gg" with steve123 known, "hi" is too short, "Steve123" matches, "hi
            // Steve123" is copied with the style, the separator and suffix follow, copiedTo
            // becomes 11, and ", gg" is appended after the loop.
            if (token.length() < MIN_NAME_LENGTH || !names.contains(token.toLowerCase())) continue;
            Component suffix = SuffixCache.get(token);
            if (suffix == null) continue; // viditelný tier není — token zůstane v plaintextu
            out.append(Component.literal(text.substring(copiedTo, i)).setStyle(style));
            out.append(ShowedTier.separator());
            out.append(suffix);
            copiedTo = i;
            changed[0] = true;
        }
        if (copiedTo < text.length()) {
            out.append(Component.literal(text.substring(copiedTo)).setStyle(style));
        }
        return out;
    }

    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
            || (c >= '0' && c <= '9') || c == '_';
    }

    /** Nicky, pro které v chatu hledat štítky: hráči z tierlisty plus nicky tagů. */
    private static Set<String> knownNames() {
        int version = DataFetcher.getDataVersion();
        if (version == namesVersion) return names;
        Set<String> fresh = new HashSet<>();
        for (PlayerInfo p : DataFetcher.allPlayers()) {
            String nick = p.getNick();
            if (nick != null && nick.length() >= MIN_NAME_LENGTH) fresh.add(nick.toLowerCase());
        }
        for (PlayerTag tag : PlayerTag.all()) {
            for (String nick : tag.nicks()) {
                if (nick.length() >= MIN_NAME_LENGTH) fresh.add(nick);
            }
        }
        names = fresh;
        namesVersion = version;
        return names;
    }
}
