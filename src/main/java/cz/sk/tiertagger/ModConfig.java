package cz.sk.tiertagger;

import java.util.ArrayList;
import java.util.List;

public class ModConfig {
    // Chosen kit/category: "All" = show best tier suffix, "Mod Off" = no suffix
    public String gamemode = "All";
    /**
     * What the "All" suffix shows: "tiers" (main tiers only), "subtiers", or
     * "both" (best of both).
     */
    public String show = SHOW_BOTH;
    public static final String SHOW_TIERS = "tiers", SHOW_SUBTIERS = "subtiers", SHOW_BOTH = "both";
    /** Highlight local-book favorites in the tab list (a small star prefix). */
    public boolean highlightFavorites = true;
    public boolean announceFavorites = true;
    /**
     * Tag format of the tab suffix: text with placeholders ({icon} {kit} {tier}
     * {points}). A blank format falls back to the default below.
     */
    public String tagFormat = DEFAULT_TAG_FORMAT;
    /** Rendered between the tier badge and the tag badge. */
    public String tagSeparator = DEFAULT_TAG_SEPARATOR;
    /** Colour the tier badge by its tier. */
    public boolean tierColors = true;
    /** Colour used when {@link #tierColors} is off: "#RRGGBB". */
    public String tagColor = DEFAULT_TAG_COLOR;
    public boolean conflictWarnings = true;
    public List<String> seenConflicts = new ArrayList<>();
    /** Nicknames treated as redacted players. */
    public List<String> redactedPlayers = new ArrayList<>();

    public static final String DEFAULT_TAG_FORMAT = "{icon} {tier}", DEFAULT_TAG_SEPARATOR = " | ",
            DEFAULT_TAG_COLOR = "#5BC8F5";

    /** Everything the tag style depends on, folded into one key for cache invalidation. */
    public String tagStyleKey() {
        return tagFormat + "\u0000" + tagSeparator + "\u0000" + tierColors
                + "\u0000" + tagColor;
    }

    // Remote data: tier list + subtiers snapshot URLs.
    public String tiersCsvUrl = DataFetcher.DEFAULT_TIERS_CSV_URL;
    public String subtiersCsvUrl = DataFetcher.DEFAULT_SUBTIERS_CSV_URL;
    public int cacheMinutes = DEFAULT_CACHE_MINUTES;
    public int configVersion = 0;

    // -- Feedback endpoint (Google Form). --
    /** The form's formResponse POST endpoint. */
    public String feedbackUrl = "https://docs.google.com/forms/d/e/FORM_ID_PLACEHOLDER/formResponse";
    /** Form entry id (entry.XXXX) of the message field. */
    public String feedbackFieldMessage = "entry.1889861342";
    /** Form entry id for the optional context line. */
    public String feedbackFieldContext = "entry.397370516";
    /** Form entry id of the type field. */
    public String feedbackFieldType = "entry.553848708";

    public static final int DEFAULT_CACHE_MINUTES = 5;

    private static final int CURRENT_VERSION = 3;
    /** The previous default cache time, migrated to the current default on upgrade. */
    private static final int LEGACY_CACHE_MINUTES = 15;

    /** Fill nulls/defaults (robust against old or hand-edited configs). */
    public ModConfig sanitized() {
        if (gamemode == null || gamemode.isBlank()) gamemode = "All";
        if (tiersCsvUrl == null || tiersCsvUrl.isBlank()) tiersCsvUrl = DataFetcher.DEFAULT_TIERS_CSV_URL;
        if (subtiersCsvUrl == null || subtiersCsvUrl.isBlank()) subtiersCsvUrl = DataFetcher.DEFAULT_SUBTIERS_CSV_URL;
        if (show == null || !(show.equals(SHOW_TIERS) || show.equals(SHOW_SUBTIERS) || show.equals(SHOW_BOTH))) show = SHOW_BOTH;
        if (tagFormat == null || tagFormat.isBlank()) tagFormat = DEFAULT_TAG_FORMAT;
        if (tagSeparator == null) tagSeparator = DEFAULT_TAG_SEPARATOR;
        if (tagColor == null || tagColor.isBlank()) tagColor = DEFAULT_TAG_COLOR;
        if (seenConflicts == null) seenConflicts = new ArrayList<>();
        if (redactedPlayers == null) redactedPlayers = new ArrayList<>();
        if (cacheMinutes < 1) cacheMinutes = DEFAULT_CACHE_MINUTES;
        if (configVersion < 1 && cacheMinutes == LEGACY_CACHE_MINUTES) cacheMinutes = DEFAULT_CACHE_MINUTES;
        if (!DataFetcher.isSnapshotUrl(tiersCsvUrl)) tiersCsvUrl = DataFetcher.DEFAULT_TIERS_CSV_URL;
        if (!DataFetcher.isSnapshotUrl(subtiersCsvUrl)) subtiersCsvUrl = DataFetcher.DEFAULT_SUBTIERS_CSV_URL;

        // Feedback fields: only null is replaced with the default; an emptied field stays empty.
        ModConfig defaults = null;
        if (feedbackUrl == null || feedbackFieldMessage == null
                || feedbackFieldContext == null || feedbackFieldType == null)
            defaults = new ModConfig();
        if (feedbackUrl == null) feedbackUrl = defaults.feedbackUrl;
        if (feedbackFieldMessage == null) feedbackFieldMessage = defaults.feedbackFieldMessage;
        if (feedbackFieldContext == null) feedbackFieldContext = defaults.feedbackFieldContext;
        if (feedbackFieldType == null) feedbackFieldType = defaults.feedbackFieldType;

        configVersion = CURRENT_VERSION;
        return this;
    }
}
