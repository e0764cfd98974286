package cz.sk.tiertagger;

import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.PlayerTag;
import cz.sk.tiertagger.tiers.TierTable;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.Identifier;

public class ShowedTier {
    // Font holding the mode icon glyphs.
    private static final Identifier TIERS_FONT = Identifier.fromNamespaceAndPath("czsk_tier_tagger", "tiers");

    // Favorite star prefix and its colour.
    public static final int COLOR_FAVORITE = 0xE8BA3A;
    public static final String FAVORITE_STAR = "★";

    // Valid values of the "gamemode" config field.
    public static final String MODE_ALL = "All", MODE_OFF = "Mod Off";

    private static String separatorSource = null;
    private static Component separatorText = Component.empty();

    /**
     * Build the tier suffix {@link Component} for a player.
     *
     * <ul>
     *   <li>Gamemode "Mod Off" or player not found: no suffix
     *   <li>Specific kit chosen: shows the badge for that kit's score, or
     *       nothing without a score
     *   <li>"All": shows the player's best main tier or subtier suffix.
     * </ul>
     */
    public static Component showedTierText(PlayerInfo info) {
        ModConfig config = ConfigManager.getConfig();
        String gamemode = config.gamemode;
        if (info == null || MODE_OFF.equals(gamemode)) return null;

        if (MODE_ALL.equals(gamemode)) return bestBadges(info, config.show);

        // Subtier modes are checked before main modes, so a name valid as both resolves as a
        // subtier; an unknown gamemode gives no suffix.
        String mode = gamemode.toLowerCase();
        if (TierTable.isSubtierMode(mode)) {
            int score = info.getSubtierScore(mode);
            return score > 0 ? badge(mode, score) : null;
        }
        if (TierTable.isMode(mode)) {
            int score = info.getScore(mode);
            return score > 0 ? badge(mode, score) : null;
        }
        return null;
    }

    /**
     * "All" suffix: the player's best badges, filtered by {@link ModConfig#show}
     * — main tiers only, subtiers only, or the better of both.
     */
    private static Component bestBadges(PlayerInfo info, String show) {
        // A null mode scores 0, so with show = "subtiers" only the subtier can win, and with
        // "tiers" only the main tier.
        String mainMode = ModConfig.SHOW_SUBTIERS.equals(show) ? null : info.getBestMode();
        String subMode = ModConfig.SHOW_TIERS.equals(show) ? null : info.getBestSubtierMode();
        int mainScore = mainMode == null ? 0 : info.getScore(mainMode);
        int subScore = subMode == null ? 0 : info.getSubtierScore(subMode);
        if (mainScore <= 0 && subScore <= 0) return null;
        // Ties go to the main tier: subScore 3 against mainScore 3 shows the main badge.
        return subScore > mainScore
                ? badge(subMode, subScore)
                : badge(mainMode, mainScore);
    }

    /**
     * One "[icon] Tier" badge for a kit score, coloured and formatted per the
     * config; {@code null} when there is no tier.
     */
    public static Component badge(String mode, int score) {
        String tierName = TierTable.tierName(score);
        if (tierName == null) return null;
        ModConfig config = ConfigManager.getConfig();
        // With tier colours off, an unparsable tagColor still falls back to the tier's own colour.
        int color = config.tierColors
                ? TierTable.tierColor(score)
                : color(config.tagColor, TierTable.tierColor(score));
        return render(config.tagFormat, mode, score, tierName, color);
    }

    /**
     * Render the user's tag format into a component. Placeholders are
     * {icon} {kit} {tier} {points}; unknown text is kept as-is, so a typo shows
     * itself in-game. Modes without an icon render the kit name instead.
     */
    private static Component render(String template, String mode, int score, String tierName, int color) {
        MutableComponent out = Component.empty();
        StringBuilder plain = new StringBuilder();
        String icon = TierTable.modeIcon(mode);
        // Placeholder keys are case-insensitive: "{Points}pt" with score 12 renders "12pt". An
        // unknown key like "{foo}" is copied verbatim, and a '{' with no later '}' is copied as a
        // plain character.
        for (int i = 0; i < template.length(); i++) {
            char c = template.charAt(i);
            if (c == '{') {
                int end = template.indexOf('}', i);
                if (end >= 0) {
                    String key = template.substring(i + 1, end).toLowerCase(Locale.ROOT);
                    switch (key) {
                        case "icon" -> {
                            if (icon.isEmpty()) plain.append(TierTable.modeName(mode));
                            else {
                                // Pending text is flushed first so it stays before the icon, which
                                // is a separate component styled with the icon font.
                                flush(out, plain, color);
                                out.append(icon(mode));
                            }
                        }
                        case "kit" -> plain.append(TierTable.modeName(mode));
                        case "tier" -> plain.append(tierName);
                        case "points" -> plain.append(score);
                        default -> plain.append(template, i, end + 1);
                    }
                    // The loop's i++ then resumes just past the closing brace.
                    i = end;
                    continue;
                }
            }
            plain.append(c);
        }
        flush(out, plain, color);
        return out;
    }

    private static void flush(MutableComponent out, StringBuilder plain, int color) {
        // Empty runs are skipped so no empty literal components are appended.
        if (plain.length() == 0) return;
        String text = plain.toString();
        out.append(Component.literal(text).withStyle(style -> style.withColor(color)));
        plain.setLength(0);
    }

    private static int color(String hex, int fallback) {
        try {
            // "#5BC8F5" parses to 0x5BC8F5 with no alpha added; null, non-hex text, or values past
            // 0x7FFFFFFF such as "FFFFFFFF" throw and return the fallback.
            return Integer.parseInt(hex.startsWith("#") ? hex.substring(1) : hex, 16);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /**
     * The config's separator as a component, cached per config value.
     */
    public static Component separator() {
        String configured = ConfigManager.getConfig().tagSeparator;
        // The component is rebuilt only when the configured text changes; equal strings reuse the
        // cached one.
        if (!configured.equals(separatorSource)) {
            separatorSource = configured;
            separatorText = Component.literal(configured)
                    .withStyle(style -> style.withColor(ChatFormatting.DARK_GRAY));
        }
        return separatorText;
    }

    /** The icon glyph for a mode in the tiers font, or null when the mode has no icon. */
    public static Component icon(String mode) {
        String glyph = TierTable.modeIcon(mode);
        if (glyph.isEmpty()) return null;
        return Component.literal(glyph).setStyle(Style.EMPTY.withFont(new FontDescription.Resource(TIERS_FONT)));
    }

    // -- Tag badges --

    /** The player's fixed tag badge and rank badge, or null when neither exists. */
    public static Component tagBadges(String nick, PlayerInfo info) {
        Component fixed = badgeFor(PlayerTag.of(nick));
        Component rank = info == null ? null : badgeFor(
                PlayerTag.byRank(DataFetcher.getLeaderboards().tierRank(info)));
        // When both badges exist they are joined by a single space; either one alone is returned
        // as is.
        return fixed == null ? rank : rank == null ? fixed
                : Component.empty().append(fixed).append(Component.literal(" ")).append(rank);
    }

    /** The player's fixed tag badge, or null. */
    public static Component tagBadge(String nick) {
        return badgeFor(PlayerTag.of(nick));
    }

    /** One tag as a badge: icon glyph when it has one, label text otherwise. */
    private static Component badgeFor(PlayerTag tag) {
        if (tag == null) return null;
        // Forces full alpha: 0x5BC8F5 becomes 0xFF5BC8F5.
        int color = 0xff000000 | tag.color();
        if (tag.icon().isEmpty())
            return Component.literal(tag.label()).withStyle(style -> style.withColor(color));
        return Component.literal(tag.icon()).setStyle(Style.EMPTY
                .withFont(new FontDescription.Resource(TIERS_FONT))
                .withColor(color));
    }

    /** Tier suffix + tag badge, joined by the separator; null when both missing. */
    public static Component combine(Component tier, Component tag) {
        if (tier == null && tag == null) return null;
        if (tag == null) return tier;
        if (tier == null) return tag;
        return Component.empty().append(tier).append(separator()).append(tag);
    }

    /** Prefix a suffix with the favorite star; a lone star for players without a suffix. */
    public static Component withFavoriteStar(Component suffix) {
        Component star = Component.literal(FAVORITE_STAR).withStyle(style -> style.withColor(COLOR_FAVORITE));
        // A null suffix yields just the star.
        return suffix == null
                ? star
                : Component.empty().append(star).append(Component.literal(" ")).append(suffix);
    }

    /** Plain "kit tier" text, or empty when there is no tier. */
    public static String plain(String mode, int score) {
        String tierName = TierTable.tierName(score);
        if (tierName == null) return "";
        return TierTable.modeName(mode) + " " + tierName;
    }
}
