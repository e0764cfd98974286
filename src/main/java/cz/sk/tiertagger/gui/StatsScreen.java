/*
 * Shows tier or subtier statistics for every known player: `collect()` fills the counters, and the
 * draw methods read them on every frame. `init()` works out the panel layout and the row height
 * from the screen size, and the draw pass fits as many rows as that height allows. The toggle
 * button flips `subtiers`, recollects the counters, restarts the bar animation and clears
 * `testsCollected`. `tick()` recollects whenever `DataFetcher` reports a new data version.
 * Test-history lists are read once, on the first frame after `TestHistory` has loaded.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.TestHistory;
import cz.sk.tiertagger.tiers.TierTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Layout and counter fields are plain screen state, rewritten by `init()` and `collect()` and read
 * by the draw methods each frame.
 */
public class StatsScreen extends Screen {

    private int listWidth;
    private int villagerWidth;
    private int panelWidth;
    private static final int MIN_VILLAGER_WIDTH = 96;
    private int margin;
    private int edgeTop;
    private int edgeBottom;
    private static final int MARGIN_PERCENT = 9;
    private static final int EDGE_PERCENT = 14;
    private static final int MARGIN_MIN = 8;
    private static final int MARGIN_MAX = 118;
    private static final int EDGE_MIN = 20;
    private static final int EDGE_MIN_TIGHT = 10;
    private static final int EDGE_MAX = 118;

    /**
     * Bounds the value to [min, max], with min taking priority if the two overlap.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The larger of the two mode lists, so the layout reserves enough rows for either mode.
     */
    private static int maxKits() {
        return Math.max(TierTable.MODES.length, TierTable.SUBTIER_MODES.length);
    }

    /**
     * Starts at the full row height; `init()` may shrink it to as low as `ROW_HEIGHT_MIN` on short
     * screens.
     */
    private int rowHeight = 13;

    private static final int PADDING = 14;
    private static final int HEADER_HEIGHT = 44;
    private static final int FOOTER_HEIGHT = 40;
    private static final int ROW_HEIGHT = 13;
    private static final int ROW_HEIGHT_MIN = 10;
    private static final int COLUMN_GAP = 12;
    private static final int LEVELS = 5;

    private static final int COLOR_SCRIM = 0x90000000;
    private static final int COLOR_PANEL_TOP = 0x9C1A1D26;
    private static final int COLOR_PANEL_BOTTOM = 0x9C0D0F14;
    private static final int COLOR_TEXT = 0xFFE8E8EC;
    private static final int COLOR_MUTED = 0xFF8A8D99;
    private static final int COLOR_TIERS = 0xFFE8BA3A;
    private static final int COLOR_SUBTIERS = 0xFFB07BE8;
    private static final int BAR_TIERS = 0x80E8BA3A;
    private static final int BAR_SUBTIERS = 0x80B07BE8;

    private final Screen parent;

    private int panelX, panelY, panelHeight;
    // how many players fall in each tier level 1..5
    private final int[] levels = new int[LEVELS];
    private int players;
    /**
     * The share denominator for the percentages beside tier and kit bars: `withTiers` or
     * `withSubtiers`, depending on the active mode.
     */
    private int counted;
    private int withTiers;
    private int withSubtiers;
    // total points across all players, for the average
    private int pointsTotal;
    private static final int TEST_ROWS = 5;
    /**
     * Empty until the test history loads; filled once per mode switch from the draw pass.
     */
    private List<TestHistory.Count> mostTested = List.of();
    private List<TestHistory.Count> perMonth = List.of();
    /**
     * Guards the test-count gathering in `extractRenderState` so it runs once per load, not on
     * every frame.
     */
    private boolean testsCollected;
    private int dataVersion; // the data version the counts come from
    private PlayerInfo best;

    private final GuideVillager guide = new GuideVillager();
    private boolean subtiers;
    private long openedAt;
    // bars grow from zero over this time
    private static final long FILL_MS = 2000;
    // how many players hold each kit
    private record Kit(String mode, int count) {}
    private List<Kit> kits = List.of();

    public StatsScreen(Screen parent) {
        super(Component.literal("CZSK Tiery - statistiky"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        collect();
        // Minecraft calls `init()` again on resize, so the start time is kept and the fill
        // animation only restarts from the toggle button.
        if (openedAt == 0) openedAt = System.currentTimeMillis();

        // About 9 % of the width per side, kept between 8 and 118; at width 854 that is 854*9/100
        // = 76.
        margin = clamp(width * MARGIN_PERCENT / 100, MARGIN_MIN, MARGIN_MAX);
        // estimate the body at full row height to find the edge that keeps it on screen
        int wantRows = Math.max(TEST_ROWS, maxKits());
        int want = HEADER_HEIGHT + 12 + wantRows * ROW_HEIGHT + 6 + FOOTER_HEIGHT;
        int idealEdge = clamp(height * EDGE_PERCENT / 100, EDGE_MIN, EDGE_MAX);
        int edgeThatFits = (height - want) / 2;
        // For example, with eight rows and height 200: want = 44+12+104+6+40 = 206, idealEdge =
        // 28, edgeThatFits = -3 → raised to 10, so edgeTop = min(28, 10) = 10.
        edgeTop = clamp(Math.min(idealEdge, Math.max(edgeThatFits, EDGE_MIN_TIGHT)), EDGE_MIN_TIGHT, EDGE_MAX);
        edgeBottom = edgeTop;
        panelWidth = Math.max(240, width - margin * 2);
        // The villager strip takes 30 % of the panel but never less than 96; the glass list gets
        // the rest.
        villagerWidth = Math.max(MIN_VILLAGER_WIDTH, panelWidth * 30 / 100);
        listWidth = panelWidth - villagerWidth;
        panelY = edgeTop;
        panelHeight = Math.max(120, height - edgeTop - edgeBottom);
        // give whatever room is left to the rows
        int forRows = panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT - 12 - 6;
        // Only shrinks rows when they do not fit. Continuing the example: panelHeight 180 gives
        // forRows = 180-44-40-18 = 78, and 78/8 = 9 is lifted to the minimum of 10.
        rowHeight = wantRows > 0 && forRows < wantRows * ROW_HEIGHT
                ? clamp(forRows / wantRows, ROW_HEIGHT_MIN, ROW_HEIGHT) : ROW_HEIGHT;

        // villager sits at the glass's left edge, so center the group together
        panelX = (width - panelWidth) / 2 + villagerWidth;

        // The toggle recollects before clearing `testsCollected`, so the next frame reloads the
        // test lists for the new mode.
        addRenderableWidget(Button.builder(switchLabel(), button -> {
            subtiers = !subtiers;
            openedAt = System.currentTimeMillis(); // replay the fill animation
            collect();
            testsCollected = false; // re-gather the matching test counts
            button.setMessage(switchLabel());
        }).bounds(width - 105, 5, 100, 18).build());
        addRenderableWidget(Button.builder(Component.literal("Zavrit"), button -> onClose())
                .bounds(5, 5, 62, 18).build());
        // Placed 4 + 24 pixels left of the switch button, which starts at width - 105.
        addRenderableWidget(Notice.button(width - 105 - 4 - 24, 5));
        // refresh the test history; it loads in the background
        TestHistory.request();
    }

    private Component switchLabel() {
        // the colour shows the mode being switched to
        return Component.literal(subtiers ? "Tiery" : "Subtiery")
                .withStyle(s -> s.withColor(subtiers ? COLOR_TIERS : COLOR_SUBTIERS).withBold(true));
    }

    private static final int TINT_TIERS_TOP = 0x644A3308;
    private static final int TINT_TIERS_BOTTOM = 0x90261A03;
    private static final int TINT_SUBTIERS_TOP = 0x6412294D;
    private static final int TINT_SUBTIERS_BOTTOM = 0x900A1730;

    @Override
    public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        super.extractBackground(extractor, mouseX, mouseY, delta);
        // tint the whole screen in the active mode's colour
        extractor.fillGradient(0, 0, width, height,
                subtiers ? TINT_SUBTIERS_TOP : TINT_TIERS_TOP,
                subtiers ? TINT_SUBTIERS_BOTTOM : TINT_TIERS_BOTTOM);
        Stripes.draw(extractor, 0, 0, width, height);
    }

    @Override
    public void tick() {
        // the data may arrive after the screen opened
        if (dataVersion != DataFetcher.getDataVersion()) collect();
    }

    @Override
    public void onClose() {
        guide.forget();
        minecraft.setScreenAndShow(parent);
    }

    /**
     * Rebuilds all counters from scratch for the active mode. The data version is recorded first,
     * so `tick()` compares against the data that this pass read.
     */
    private void collect() {
        String[] modes = subtiers ? TierTable.SUBTIER_MODES : TierTable.MODES;
        int[] kitCounts = new int[modes.length];
        players = 0;
        withTiers = 0;
        withSubtiers = 0;
        pointsTotal = 0;
        best = null;
        Arrays.fill(levels, 0);
        dataVersion = DataFetcher.getDataVersion();

        for (PlayerInfo player : DataFetcher.allPlayers()) {
            players++;
            if (player.hasTiers()) withTiers++;
            if (player.hasSubtiers()) withSubtiers++;

            int total = subtiers ? player.getSubtierTotal() : player.getTierTotal();
            pointsTotal += total;
            // Starts from -1, so the first player wins even with 0 points. After that a strictly
            // higher total is needed, so ties keep the earlier player.
            int bestTotal = best == null ? -1
                    : (subtiers ? best.getSubtierTotal() : best.getTierTotal());
            if (total > bestTotal) best = player;

            int bestScore = subtiers ? player.getBestSubtierScore() : player.getBestScore();
            // Each player lands in one level bucket, taken from the tier name of their best score;
            // names that do not end in 1–5 are not counted.
            int level = level(TierTable.tierName(bestScore));
            if (level > 0) levels[level - 1]++;

            for (int i = 0; i < modes.length; i++) {
                int score = subtiers ? player.getSubtierScore(modes[i]) : player.getScore(modes[i]);
                // A kit counts a player only if their score in it is positive.
                if (score > 0) kitCounts[i]++;
            }
        }
        // compare against the players who actually hold the active rank
        counted = subtiers ? withSubtiers : withTiers;

        // busiest kit first
        List<Kit> list = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) list.add(new Kit(modes[i], kitCounts[i]));
        // `List.sort` is stable, so kits with equal counts keep their order from the mode list.
        list.sort(Comparator.comparingInt(Kit::count).reversed());
        kits = list;
    }

    // last character of a tier name is its level: LT5 -> 5, HT2 -> 2
    private static int level(String tierName) {
        // Returns 0 for null, empty, or any name whose last character is not a digit from 1 to 5.
        if (tierName == null || tierName.isEmpty()) return 0;
        char last = tierName.charAt(tierName.length() - 1);
        return (last >= '1' && last <= '5') ? last - '0' : 0;
    }

    // gold for tiers, violet for subtiers
    private int accent() {
        return subtiers ? COLOR_SUBTIERS : COLOR_TIERS;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractor.fill(0, 0, width, height, COLOR_SCRIM);
        extractor.fillGradient(panelX, panelY, panelX + listWidth, panelY + panelHeight,
                COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
        GlassEdge.draw(extractor, panelX, panelY, listWidth, panelHeight, accent());
        // use most of the strip, but keep the whole model inside it
        int guideSize = Math.min(villagerWidth * 8 / 15, GuideVillager.maxSize(panelHeight - 20));
        // villager stands centred in the strip left of the glass
        guide.draw(extractor, panelX - villagerWidth / 2,
                Math.max(panelY + GuideVillager.frameHeight(guideSize) + PADDING, panelY + panelHeight - 20),
                guideSize, mouseX, mouseY);

        header(extractor);

        // gather the test counts once the history has loaded
        if (!testsCollected && TestHistory.isLoaded()) {
            mostTested = TestHistory.mostTested(TEST_ROWS, subtiers);
            perMonth = TestHistory.perMonth(TEST_ROWS, subtiers);
            testsCollected = true;
        }

        // Two equal columns inside the padding, with `COLUMN_GAP` between them.
        int columnWidth = (listWidth - PADDING * 2 - COLUMN_GAP) / 2;
        int bodyY = panelY + HEADER_HEIGHT + 6;
        int leftX = panelX + PADDING;
        int rightX = leftX + columnWidth + COLUMN_GAP;

        // anchor the test sections to the footer and give the rest of the height to the charts,
        // cut to the greatest number of rows that still fit; hide them only where none fit
        int bottom = panelY + panelHeight - FOOTER_HEIGHT;
        int tiersBottom = bodyY + 12 + LEVELS * rowHeight;
        int room = bottom - tiersBottom - 8;
        // Example with rowHeight 13 and panelHeight 206: bottom sits 166 below panelY and
        // tiersBottom 127 below it, so room = 31 and testRows = (31-12)/13 = 1. The section then
        // starts 141 below panelY and the charts stop at 133.
        int testRows = room >= 12 ? clamp((room - 12) / rowHeight, 0, TEST_ROWS) : 0;
        int section = testRows > 0 ? 12 + testRows * rowHeight : 0;
        int sectionY = bottom - section;
        // charts stop above the sections when they are shown, otherwise at the footer
        int columnMaxY = testRows > 0 ? sectionY - 8 : bottom;
        tiers(extractor, leftX, bodyY, columnWidth, columnMaxY);
        kits(extractor, rightX, bodyY, columnWidth, columnMaxY);

        if (testRows > 0) {
            counts(extractor, leftX, sectionY, columnWidth, "NEJCASTEJI TESTOVANI", accent(), mostTested, bottom);
            counts(extractor, rightX, sectionY, columnWidth, "TESTU ZA MESIC", accent(), perMonth, bottom);
        }
        footer(extractor);

        // Called last so the buttons draw over the panel.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void header(GuiGraphicsExtractor extractor) {
        int accent = accent();
        extractor.text(font,
                Component.literal(subtiers ? "STATISTIKY SUBTIERU" : "STATISTIKY TIERU")
                        .withStyle(s -> s.withBold(true)),
                panelX + PADDING, panelY + PADDING, accent, true);
        extractor.text(font,
                Component.literal(players + " hracu - " + counted + (subtiers ? " se subtierem" : " s tierem")),
                panelX + PADDING, panelY + PADDING + 13, COLOR_MUTED, true);
    }

    // a row is only drawn if it fits above maxY, so nothing spills out
    private void tiers(GuiGraphicsExtractor extractor, int x, int y, int width, int maxY) {
        extractor.text(font, Component.literal(subtiers ? "ROZLOZENI SUBTIERU" : "ROZLOZENI TIERU"),
                x, y, accent(), true);
        // Starting at 1 keeps the `count / max` ratio in `bar` from dividing by zero when every
        // bucket is empty.
        int max = 1;
        for (int count : levels) max = Math.max(max, count);
        int rowY = y + 12;
        for (int i = 0; i < LEVELS && rowY + rowHeight <= maxY; i++, rowY += rowHeight) {
            bar(extractor, x, rowY, width, "Tier " + (i + 1), levels[i], max, counted);
        }
    }

    private void kits(GuiGraphicsExtractor extractor, int x, int y, int width, int maxY) {
        extractor.text(font, Component.literal("NEJHRANEJSI KITY"), x, y, accent(), true);
        // The list is sorted by count, descending, so the first kit holds the largest count.
        int max = kits.isEmpty() ? 1 : Math.max(1, kits.get(0).count());
        int rowY = y + 12;
        for (Kit kit : kits) {
            if (rowY + rowHeight > maxY) break;
            bar(extractor, x, rowY, width, TierTable.modeName(kit.mode()),
                    kit.count(), max, counted);
            Component icon = ShowedTier.icon(kit.mode());
            // The icon is drawn 11 pixels left of the column, in the panel padding.
            if (icon != null) extractor.text(font, icon, x - 11, rowY, COLOR_TEXT, true);
            rowY += rowHeight;
        }
    }

    // narrowest the bar's track may get
    private static final int BAR_TRACK_MIN = 10;

    private void counts(GuiGraphicsExtractor extractor, int x, int y, int width,
                        String title, int color, List<TestHistory.Count> rows, int maxY) {
        extractor.text(font, Component.literal(title), x, y, color, true);
        // Before loading finishes the text reads "nacitam...". Once loaded, an empty list means
        // there are no tests for this mode.
        if (rows.isEmpty()) {
            extractor.text(font, Component.literal(TestHistory.isLoaded() ? "zadne testy" : "nacitam..."),
                    x, y + 12, COLOR_MUTED, true);
            return;
        }
        int max = 1;
        for (TestHistory.Count row : rows) max = Math.max(max, row.count());
        int rowY = y + 12;
        for (TestHistory.Count row : rows) {
            if (rowY + rowHeight > maxY) break;
            // Passing 0 as `of` shows the bare count with no percentage.
            bar(extractor, x, rowY, width, row.label(), row.count(), max, 0);
            rowY += rowHeight;
        }
    }

    private void bar(GuiGraphicsExtractor extractor, int x, int y, int width, String label, int count,
                     int max, int of) {
        // fill animation, from zero to full over FILL_MS
        float progress = Math.min(1f, (System.currentTimeMillis() - openedAt) / (float) FILL_MS);
        // `progress` runs from 0 to 1 over two seconds after `openedAt`, then stays at 1, so both
        // the bar and the number climb together.
        int shown = Math.round(count * progress);

        // room for the count and its percentage beside the bar
        int valueWidth = 62;
        // 62 pixels are reserved for the value text; narrow columns still get a 10-pixel track.
        int trackWidth = Math.max(BAR_TRACK_MIN, width - valueWidth);
        // For example, count 30, max 60 and width 140 give a 78 track, so the finished bar is 39
        // wide.
        int barWidth = Math.round(trackWidth * ((float) count / max) * progress);
        extractor.fill(x - 2, y - 2, x - 2 + barWidth, y + rowHeight - 4,
                subtiers ? BAR_SUBTIERS : BAR_TIERS);
        extractor.text(font, Component.literal(label), x, y, COLOR_TEXT, true);

        // right-aligned, so the percent column lines up under every row
        String value = of > 0 ? shown + " (" + Math.round(shown * 100f / of) + " %)" : String.valueOf(shown);
        Component text = Component.literal(value);
        extractor.text(font, text, x + width - font.width(text), y, COLOR_MUTED, true);
    }

    private void footer(GuiGraphicsExtractor extractor) {
        int lineY = panelY + panelHeight - FOOTER_HEIGHT;
        // Integer average with remainder dropped; 0 when there are no players.
        int average = players == 0 ? 0 : pointsTotal / players;
        // average left, best player right, so they sit at the two extremes
        extractor.text(font, Component.literal("Prumer: " + average + " b"),
                panelX + PADDING, lineY + 6, COLOR_MUTED, true);
        if (best != null) {
            Component text = Component.literal("Nejvic bodu: "
                    + best.getNick() + " (" + (subtiers ? best.getSubtierTotal() : best.getTierTotal()) + " b)");
            // Right-aligned to the glass's inner edge, measured with the font so longer nicks move
            // left.
            extractor.text(font, text, panelX + listWidth - PADDING - font.width(text),
                    lineY + 6, COLOR_MUTED, true);
        }
    }
}
