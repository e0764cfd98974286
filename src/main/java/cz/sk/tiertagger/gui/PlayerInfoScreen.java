package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.Redacted;
import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.local.PlayerBook;
import cz.sk.tiertagger.skin.BodyService;
import cz.sk.tiertagger.skin.SkinService;
import cz.sk.tiertagger.tiers.Leaderboards;
import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.TestHistory;
import cz.sk.tiertagger.tiers.TierTable;

import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;

/**
 * The player's complete info, split into two full-height columns - the
 * tiers on the left, the subtiers on the right. A data freshness status
 * tells the user how old the data is.
 */
public class PlayerInfoScreen extends Screen {

    /** The inset of the panel from the screen edge (a percentage of the gui width). */
    private int margin;
    /** The vertical margin (a percentage of the gui height); top and bottom are equal. */
    private int edgeTop;
    private int edgeBottom;

    /** Percentage insets from the gui size. */
    private static final int MARGIN_PERCENT = 9;
    private static final int EDGE_PERCENT = 14;
    private static final int MARGIN_MIN = 8, MARGIN_MAX = 118;
    private static final int EDGE_MIN = 20, EDGE_MIN_TIGHT = 10, EDGE_MAX = 118;
    //inner padding and the fixed heights of sections
    private static final int PADDING = 12;
    private static final int HEADER_HEIGHT = 66;
    //the height of the column row, full size, and shrunk if it does not fit
    private static final int ROW_HEIGHT = 13, ROW_HEIGHT_MIN = 10;
    private int rowHeight = ROW_HEIGHT;
    private static final int FOOTER_HEIGHT = 40;

    /** The width of the panel. */
    private int panelWidth;
    /** The body width of the player - proportional to the table height, shrunk if it does not fit. */
    private int bodyWidth;
    /** Height of the body, calculated together with width from table height. */
    private int bodyHeight;
    /** The horizontal distance between the body and the content, a percentage of the gui width. */
    private int bodyGap;

    //--- reveal animation ---
    /** The rows appear one after another, this far apart. */
    private static final long ROW_STAGGER_MS = 70;
    /** Random duration of the number roll on the row (in ms). */
    private static final long ROLL_MIN_MS = 500, ROLL_MAX_MS = 1000;
    /** How long one tier number appears in one roll. */
    private static final long ROLL_TICK_MS = 55;
    /** The pool of decreasing scores the roller passes through. */
    private static final int[] ROLL_SCORES = {60, 48, 32, 24, 16, 10, 5, 3, 2, 1};

    //the fallback 2D head drawn from the skin
    private static final int HEAD_SCALE = 6;
    //the square frame of the fallback head or bust
    private static final int HEAD_FRAME = 48;

    //the two data columns
    private static final int COLUMN_GAP = 10;
    //the width of the icon of the tier game mode
    private static final int ICON_WIDTH = 9;

    //the scale of the small text - ranks, dates and the old tier in history
    private static final float SMALL_SCALE = 0.75f;

    private static final int COLOR_SCRIM = 0xC0000000;
    private static final int COLOR_BORDER = 0xFF3A3D4A;
    private static final int COLOR_ROW_ALT = 0x1AFFFFFF;
    private static final int COLOR_TEXT = 0xFFE8E8EC;
    private static final int COLOR_MUTED = 0xFF8A8D99;
    private static final int COLOR_RANK = 0xFFE8C34A;
    private static final int COLOR_FAVORITE = 0xFFE8BA3A;
    private static final int COLOR_SEPARATOR = 0xFF4A4D59;
    //each column has its own accent color - tiers cyan, subtiers magenta
    private static final int COLOR_TIERS = 0xFF5BC8F5;
    private static final int COLOR_SUBTIERS = 0xFFD07BE8;
    //line when the mode has no data
    private static final int COLOR_MISSING = 0xFF55585F;
    //error line and expired data
    private static final int COLOR_ERROR = 0xFFE06C6C;
    private static final int COLOR_STALE = 0xFFD9A441;
    //internal panel background gradient
    private static final int COLOR_PANEL_TOP = 0xF424262F;
    private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
    //gradient of the top field for the player
    private static final int COLOR_HEADER_TOP = 0xFF2D3040;
    private static final int COLOR_HEADER_BOTTOM = 0xFF20222B;
    private static final int COLOR_GLOW_TOP = 0xFF5BC8F5;
    private static final int COLOR_GLOW_BOTTOM = 0xFF2B5F78;
    private static final int COLOR_GLOW_SOFT = 0x385BC8F5;

    private final String requestedName;
    private PlayerInfo info;
    private UUID uuid;

    //evaluated rows with a rolling duration, computed in init
    private List<Row> tierRows = List.of();
    private List<Row> subtierRows = List.of();

    //the top left corner and height of the panel, calculated with the vertical margin
    private int panelX, panelY, panelHeight;

    private Button favoriteButton;

    /** History of tests instead of the tier table - toggle. */
    private boolean showHistory;
    private int historyScroll;

    /** When the screen opened - the reference point for the column roll. */
    private long openedAt;

    //the mode and score of one row
    private record Row(String mode, int score, long rollMs) {
    }

    /** The screen to return to on close; may be null. */
    private final Screen parent;

    public PlayerInfoScreen(String requestedName) {
        this(requestedName, null);
    }

    public PlayerInfoScreen(String requestedName, Screen parent) {
        super(Component.literal("CZSK Tiery"));
        this.requestedName = requestedName;
        this.parent = parent;
    }

    @Override
    public void onClose() {
        if (parent != null) {
            minecraft.setScreenAndShow(parent);
            return;
        }
        super.onClose();
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is resized, so the zero check keeps the reveal
        // animation from restarting. Rows and lookups are still rebuilt each time.
        if (openedAt == 0) openedAt = System.currentTimeMillis();
        info = DataFetcher.lookup(requestedName);
        uuid = uuidFor(requestedName);
        if (info != null) {
            tierRows = buildRows(TierTable.MODES, info.getScores());
            subtierRows = buildRows(TierTable.SUBTIER_MODES, info.getSubtierScores());
        }
        // layout needs the row lists built above, because it sizes the panel by their length.
        // footer needs the sizes from layout, so this order must stay.
        layout();
        //--- top menu ---
        addRenderableWidget(Button.builder(Component.literal("< Zpet"),
                button -> onClose()).bounds(5, 5, 62, 18).build());
        addRenderableWidget(Notice.button(width - 24 - 5, 5));
        footer();
    }

    private void layout() {
        margin = clamp(width * MARGIN_PERCENT / 100, MARGIN_MIN, MARGIN_MAX);
        //the vertical margin is a percentage but yields to the content height,
        //so that long cards of a player with many modes fit into the screen -
        //but if even that does not make them fit, the rows of the tables shrink.
        int wantRows = Math.max(tierRows.size(), subtierRows.size());
        // This is the panel height needed at full row height. For 12 rows: 66 + 12 + 12*13 + 6 +
        // 40 = 280.
        int want = HEADER_HEIGHT + PADDING + wantRows * ROW_HEIGHT + 6 + FOOTER_HEIGHT;
        int idealEdge = clamp(height * EDGE_PERCENT / 100, EDGE_MIN, EDGE_MAX);
        int edgeThatFits = (height - want) / 2;
        // The edge is never larger than the ideal edge and never below the tight minimum. With
        // height 240 and 12 rows: ideal is 33, (240 - 280) / 2 = -20 is raised to 10, so edgeTop
        // is 10.
        edgeTop = clamp(Math.min(idealEdge, Math.max(edgeThatFits, EDGE_MIN_TIGHT)),
                EDGE_MIN_TIGHT, EDGE_MAX);
        edgeBottom = edgeTop;
        bodyGap = clamp(width * 8 / 100, 16, 80);
        // The panel is never narrower than 240. On narrower screens panelX goes negative and the
        // panel spills past both edges.
        panelWidth = Math.max(240, width - margin * 2);
        panelX = (width - panelWidth) / 2;
        panelY = edgeTop;
        // The panel is at least 120 tall, even if that runs past the screen.
        panelHeight = Math.max(120, height - edgeTop - edgeBottom);
        int forRows = panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT - PADDING - 6;
        // Rows shrink only when they do not fit, and never below ROW_HEIGHT_MIN. Continuing the
        // example: panelHeight 220 leaves 220 - 66 - 40 - 12 - 6 = 96. 96 / 12 = 8 is raised to
        // 10, so some rows may still be cut off in column(). The wantRows check also avoids
        // dividing by zero when there are no rows.
        rowHeight = wantRows <= 0 || forRows >= wantRows * ROW_HEIGHT ? ROW_HEIGHT
                : clamp(forRows / wantRows, ROW_HEIGHT_MIN, ROW_HEIGHT);
        //the height of the whole body is determined by the table height
        bodyHeight = tableHeight();
        //the body height is capped in real pixels, so that the low-resolution
        //skin does not blow up on large gui scales
        double guiScale = Math.max(1, Minecraft.getInstance().getWindow().getGuiScale());
        // guiScale is at least 1, so the cap never exceeds the native texture height.
        bodyHeight = Math.min(bodyHeight, (int) Math.floor(BodyService.NATIVE_HEIGHT / guiScale));
        // ASPECT is applied as width over height here and inverted below, so both lines must keep
        // the same meaning.
        bodyWidth = Math.round(bodyHeight * BodyService.ASPECT);
        //the body takes at most about a third of the panel width, so the tables keep their room
        int maxBodyWidth = Math.max(72, panelWidth * 34 / 100);
        if (bodyWidth > maxBodyWidth) {
            bodyWidth = maxBodyWidth;
            // Height is recomputed from the capped width to keep the aspect ratio.
            bodyHeight = Math.round(bodyWidth / BodyService.ASPECT);
        }
    }

    /** The X of the area with columns - to the right of the player's body. */
    private int contentX() {
        // footer() repeats this formula for its buttons, so the two must stay in step.
        return panelX + PADDING + bodyWidth + bodyGap;
    }

    /** The Y of the body, centered vertically with the column rows. */
    private int bodyY() {
        // Centered within the table area, but never placed above its top when the body is taller.
        return tableTop() + Math.max(0, (tableHeight() - bodyHeight) / 2);
    }

    private int tableTop() {
        return panelY + HEADER_HEIGHT + 2;
    }

    private int tableHeight() {
        return Math.max(40, panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT);
    }

    private void footer() {
        // The footer buttons sit 25 above the panel bottom, inside FOOTER_HEIGHT.
        int y = panelY + panelHeight - 25;
        int gap = 5;
        //--- NameMC ---
        var namemc = addRenderableWidget(Button.builder(Component.literal("NameMC"), button -> {
            if (uuid != null) {
                ConfirmLinkScreen.confirmLinkNow(this, URI.create("https://namemc.com/profile/" + uuid));
            }
        }).bounds(5, height - 23, 62, 18).build());
        namemc.setTooltip(Tooltip.create(Component.literal("Otevre profil hrace na NameMC")));
        //--- the bottom line: favorite under the body, compare, history and close beside it ---
        int favoriteWidth = (panelWidth - PADDING * 2) / 8;
        int bodyCenter = panelX + PADDING + bodyWidth / 2;
        favoriteButton = addRenderableWidget(Button.builder(favoriteLabel(), button -> {
            PlayerBook.toggleFavorite(displayName());
            // The new state is saved at once. header() reads the favorite flag every frame, so the
            // name color follows without extra work.
            PlayerBook.save();
            button.setMessage(favoriteLabel());
        }).bounds(bodyCenter - favoriteWidth / 2, y, favoriteWidth, 20).build());
        int contentX = panelX + PADDING + bodyWidth + bodyGap;
        int available = panelX + panelWidth - PADDING - contentX;
        //the width beside the body is divided into three buttons, so that nothing sticks out
        int width = (available - gap * 2) / 3;
        int x = contentX;
        //opens the comparison of the local player with this one
        addRenderableWidget(Button.builder(Component.literal("Porovnat"), button ->
                minecraft.setScreenAndShow(new ComparisonScreen(me(), displayName()))
        ).bounds(x, y, width, 20).build());
        x += width + gap;
        addRenderableWidget(Button.builder(historyLabel(), button -> {
            showHistory = !showHistory;
            //fetch the test history when it is shown
            if (showHistory) TestHistory.request();
            historyScroll = 0;
            button.setMessage(historyLabel());
        }).bounds(x, y, width, 20).build());
        x += width + gap;
        addRenderableWidget(Button.builder(Component.literal("Zavrit"), button -> onClose())
                .bounds(x, y, width, 20).build());
    }

    private Component historyLabel() {
        return Component.literal(showHistory ? "Tiery" : "Historie");
    }

    /** The local player's name - for comparison. */
    private String me() {
        if (minecraft == null || minecraft.player == null) {
            // Without a local player, the comparison gets an empty name.
            return "";
        }
        return minecraft.player.getGameProfile().name();
    }

    private Component favoriteLabel() {
        boolean favorite = PlayerBook.isFavorite(displayName());
        return Component.literal(favorite ? "★ Oblibeny" : "Pridat k oblibenym");
    }

    /** Creates a row for each mode; the positive scores lead, with a rolling duration. */
    private static List<Row> buildRows(String[] modes, Map<String, Integer> scores) {
        List<Row> scored = new ArrayList<>();
        List<Row> empty = new ArrayList<>();
        Random random = new Random();
        for (String mode : modes) {
            // A mode missing from the map counts as 0. Zero and negative scores both go to the
            // empty group.
            int score = scores.getOrDefault(mode, 0);
            // The roll duration is 500 to 1000 ms inclusive, since nextInt gets 501.
            long roll = ROLL_MIN_MS + random.nextInt((int) (ROLL_MAX_MS - ROLL_MIN_MS + 1));
            (score > 0 ? scored : empty).add(new Row(mode, score, roll));
        }
        //positive scores from the best to the worst; then the empty at the end
        scored.sort((a, b) -> Integer.compare(b.score(), a.score()));
        // Empty modes keep their TierTable order after all scored ones.
        scored.addAll(empty);
        return scored;
    }

    /** The UUID of the player - from tierlist if present, otherwise we resolve the name. */
    private UUID uuidFor(String name) {
        if (info != null && info.getUuid() != null) {
            try {
                // A malformed tierlist UUID falls through to resolving by name.
                return UUID.fromString(info.getUuid());
            } catch (IllegalArgumentException ignored) {
            }
        }
        UUID real = SkinService.uuidByName(name);
        if (real != null) {
            return real;
        }
        //unknown name -> the standard offline UUID
        return SkinService.isNameMissing(name)
                ? UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes())
                : null;
    }

    private String displayName() {
        String name = info != null && info.getNick() != null ? info.getNick() : requestedName;
        // This canonical form is the key for favorites, test history and the redaction checks.
        return Redacted.canonical(name);
    }

    /** Adds the full opacity to the RGB color - otherwise the text disappears. */
    private static int opaque(int rgb) {
        // Any alpha already in the value is overridden to full.
        return 0xFF000000 | rgb;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    //--- rendering ---

    /** The text drawn in the smaller size, for ranks, dates and the previous tier. */
    private void drawScaled(GuiGraphicsExtractor extractor, Component text, int x, int y, int color) {
        extractor.pose().pushMatrix();
        // Translate comes before scale, so x and y stay in unscaled gui coordinates and only the
        // text shrinks.
        extractor.pose().translate(x, y);
        extractor.pose().scale(SMALL_SCALE, SMALL_SCALE);
        extractor.text(font, text, 0, 0, color, true);
        // Every push needs this pop, or the scale would leak into everything drawn afterwards.
        extractor.pose().popMatrix();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        //the UUID may be resolved later, so we keep trying
        if (uuid == null) {
            // This may query SkinService on every frame until a UUID comes back.
            uuid = uuidFor(requestedName);
        }

        panel(extractor);
        header(extractor);
        // Redacted players get the panel even without tierlist data.
        if (info != null || Redacted.is(displayName())) {
            int bodyY = tableTop() + 4;
            int contentX = contentX();
            int contentWidth = panelX + panelWidth - PADDING - contentX;
            int columnWidth = (contentWidth - COLUMN_GAP) / 2;

            //the glass frame around the table area
            GlassEdge.draw(extractor, contentX - 6, tableTop(), contentWidth + 12,
                    tableHeight(), COLOR_TIERS);
            //--- data freshness ---
            status(extractor, contentX + contentWidth, bodyY - 12);
            // The redaction check must come first. info may be null here, and the column branch
            // reads it directly.
            if (Redacted.is(displayName())) {
                extractor.centeredText(font, Component.literal(Redacted.DENIED),
                        contentX + contentWidth / 2, tableTop() + tableHeight() / 2 - 4, Redacted.COLOR_DENIED);
            } else if (showHistory) {
                //instead of the table, the history of the player's tests
                history(extractor, contentX, bodyY, contentWidth);
            } else {
                //--- two columns - tiers on the left, subtiers on the right ---
                column(extractor, contentX, bodyY, columnWidth, "TIERY", COLOR_TIERS, tierRows);
                columnTotal(extractor, contentX, bodyY, columnWidth, info.getTierTotal(), COLOR_TIERS);
                int rightX = contentX + columnWidth + COLUMN_GAP;
                column(extractor, rightX, bodyY, columnWidth, "SUBTIERY", COLOR_SUBTIERS, subtierRows);
                columnTotal(extractor, rightX, bodyY, columnWidth, info.getSubtierTotal(), COLOR_SUBTIERS);
            }
        } else {
            notFound(extractor);
        }
        // Widgets are drawn last, so the buttons sit on top of the panel content.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void panel(GuiGraphicsExtractor extractor) {
        //nothing is drawn; the background comes from extractBackground
    }

    private void header(GuiGraphicsExtractor extractor) {
        //--- player body ---
        int bodyX = panelX + PADDING;
        drawBody(extractor, bodyX, bodyY());

        //--- Player name: yellow if favorite, otherwise neutral white ---
        boolean favorite = PlayerBook.isFavorite(displayName());
        MutableComponent tag = Component.literal(favorite ? "★ " + displayName() : displayName())
                .withStyle(style -> style.withColor(favorite ? COLOR_FAVORITE : COLOR_TEXT));
        Component best = bestTierText();
        if (best != null) {
            tag = tag.append(Component.literal(" | ")
                    .withStyle(style -> style.withColor(COLOR_SEPARATOR)))
                    .append(best);
        }
        extractor.centeredText(font, tag, bodyX + bodyWidth / 2, bodyY() - 12, COLOR_TEXT);
        if (info != null || Redacted.is(displayName())) {
            //the rank on the leaderboards by tiers and by subtiers - small, above the columns
            drawScaled(extractor, rankText(), contentX(), tableTop() - 13, COLOR_MUTED);
        }
    }

    /** Body in the header: the full body render if available, otherwise the head or bust from the skin. */
    private void drawBody(GuiGraphicsExtractor extractor, int x, int y) {
        Identifier body = BodyService.get(uuid);
        if (body != null) {
            SkinRenderer.drawFull(extractor, body, x, y, bodyWidth, bodyHeight);
            return;
        }
        SkinService.Skin skin = SkinService.getSkin(uuid);
        int centerX = x + bodyWidth / 2;
        int centerY = y + bodyHeight / 2;
        if (skin == null) {
            // "bez postavy" shows once the body has failed for this UUID; until then it is still
            // loading.
            extractor.centeredText(font, Component.literal(BodyService.failed(uuid) ? "bez postavy" : "nacitam..."),
                    centerX, centerY - 4, COLOR_MUTED);
            return;
        }
        //fallback: the head or bust from the loaded skin
        int frame = HEAD_FRAME;
        int headX = centerX - frame / 2;
        int headY = centerY - frame / 2;
        if (skin.bust()) {
            SkinRenderer.drawBust(extractor, skin.texture(), headX, headY, frame);
        } else {
            SkinRenderer.draw(extractor, skin.texture(), headX, headY, HEAD_SCALE);
        }
    }

    private Component bestTierText() {
        //redacted - in the title we only write that access is denied, without tiers
        if (Redacted.is(displayName())) {
            return Component.literal(Redacted.DENIED).withStyle(style -> style.withColor(Redacted.COLOR_DENIED));
        }
        if (info == null) {
            return Component.literal("neni v tierlistu");
        }
        String bestMode = info.getBestMode();
        if (bestMode == null) {
            return Component.literal("bez tieru");
        }
        //the same badge as in the player list
        return ShowedTier.badge(bestMode, info.getScore(bestMode));
    }

    /**
     * Rank on the leaderboards by tiers and by subtiers, with the total count.
     * For redacted players the place is not revealed - “??”.
     */
    private Component rankText() {
        Leaderboards boards = DataFetcher.getLeaderboards();
        boolean hidden = Redacted.is(displayName());
        return Component.empty()
                .append(rankPart("Tiery", boards.tierRank(info), boards.tierTotal(), hidden))
                .append(Component.literal("    "))
                .append(rankPart("Subtiery", boards.subtierRank(info), boards.subtierTotal(), hidden));
    }

    private static Component rankPart(String label, int rank, int total, boolean hidden) {
        MutableComponent out = Component.literal(label + " ")
                .withStyle(style -> style.withColor(COLOR_MUTED));
        if (hidden) {
            return out.append(Component.literal(Redacted.MASK).withStyle(style -> style.withColor(COLOR_MUTED)))
                    .append(Component.literal(" z " + total).withStyle(style -> style.withColor(COLOR_MUTED)));
        }
        // A rank of zero or less means no place. Only a dash is shown, without the total.
        if (rank <= 0) {
            return out.append(Component.literal("-").withStyle(style -> style.withColor(COLOR_MUTED)));
        }
        return out.append(Component.literal("#" + rank).withStyle(style -> style.withColor(COLOR_RANK)))
                .append(Component.literal(" z " + total).withStyle(style -> style.withColor(COLOR_MUTED)));
    }

    /**
     * Draws one column - a header and the mode rows. Rows appear one after another;
     * scored rows roll through tiers before settling on the real one and its rank.
     */
    private void column(GuiGraphicsExtractor extractor, int x, int y, int width, String title, int titleColor,
                        List<Row> rows) {
        extractor.text(font, Component.literal(title), x, y, titleColor, true);
        int rowY = y + 12;
        long elapsed = System.currentTimeMillis() - openedAt;
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            //if the row does not fit - we end the column (the number of modes varies by player)
            if (rowY + rowHeight > panelY + panelHeight - FOOTER_HEIGHT) {
                break;
            }
            long appearAt = i * ROW_STAGGER_MS;
            // Rows appear strictly in order, so once one is not due yet, none after it are. Row 5
            // appears at 350 ms.
            if (elapsed < appearAt) break;
            // Even rows, counted from 0, get the faint stripe.
            if (i % 2 == 0) {
                extractor.fill(x - 3, rowY - 2, x + width, rowY + rowHeight - 3, COLOR_ROW_ALT);
            }
            //icon + mode
            int nameX = x;
            Component icon = ShowedTier.icon(row.mode());
            if (icon != null) {
                extractor.text(font, icon, x, rowY, COLOR_TEXT, true);
                nameX += ICON_WIDTH;
            }
            extractor.text(font, Component.literal(TierTable.modeName(row.mode())),
                    nameX, rowY, row.score() > 0 ? COLOR_TEXT : COLOR_MISSING, true);
            //the value on the right
            boolean rolling = row.score() > 0 && elapsed < appearAt + row.rollMs();
            Component value; int valueColor;
            if (rolling) {
                //while rolling, a changing tier from the pool is shown
                int score = rollingScore(elapsed - appearAt, i);
                String tierName = TierTable.tierName(score);
                // A score with no tier name falls back to the number itself.
                value = Component.literal(tierName != null ? tierName : String.valueOf(score));
                valueColor = opaque(TierTable.tierColor(score));
            } else if (row.score() > 0) {
                String tierName = TierTable.tierName(row.score());
                value = Component.literal(tierName != null ? tierName : String.valueOf(row.score()));
                valueColor = opaque(TierTable.tierColor(row.score()));
            } else {
                value = Component.literal("-");
                valueColor = COLOR_MISSING;
            }
            int valueWidth = font.width(value);
            int valueX = x + width - valueWidth - 3;
            extractor.text(font, value, valueX, rowY, valueColor, true);
            //the rank only on the settled row
            if (row.score() > 0 && !rolling) {
                // The rank is shown only once the row has settled, so the roll never reveals it
                // early.
                int rank = DataFetcher.getLeaderboards().rankInMode(row.mode(), info);
                if (rank > 0) {
                    Component rankText = Component.literal("#" + rank);
                    // Width is measured at full size and then scaled, to right-align the small
                    // text. The same is done for the arrow, the total and the status.
                    int rankWidth = Math.round(font.width(rankText) * SMALL_SCALE);
                    drawScaled(extractor, rankText, valueX - rankWidth - 4, rowY + 1, COLOR_MUTED);
                }
            }
            rowY += rowHeight;
        }
    }

    /** The player's test history - with a date and tier change. */
    private void history(GuiGraphicsExtractor extractor, int x, int y, int width) {
        List<TestHistory.Test> tests = TestHistory.forPlayer(displayName());
        extractor.text(font, Component.literal("HISTORIE TESTU"), x, y, COLOR_RANK, true);
        int top = y + 12;
        int bottom = panelY + panelHeight - FOOTER_HEIGHT;
        if (tests.isEmpty()) {
            String message = TestHistory.isLoading() ? "Nacitam historii..."
                    : TestHistory.error() != null ? TestHistory.error() : "Zadny test";
            extractor.text(font, Component.literal(message), x, top + 4, COLOR_MUTED, true);
            // This returns before the scissor is enabled, so there is nothing to undo.
            return;
        }
        // The scissor clips rows scrolled partly above the top or below the bottom. It must be
        // disabled again after the loop.
        extractor.enableScissor(x, top, x + width, bottom);
        int rowY = top - historyScroll;
        for (TestHistory.Test test : tests) {
            if (rowY >= bottom) {
                break;
            }
            // Rows entirely above the visible area are skipped but still advance rowY.
            if (rowY + rowHeight > top) {
                historyRow(extractor, test, x, rowY, width);
            }
            rowY += rowHeight;
        }
        extractor.disableScissor();
    }

    private void historyRow(GuiGraphicsExtractor extractor, TestHistory.Test test, int x, int y, int width) {
        //vertical bar on the left - tiers cyan, subtiers magenta
        extractor.fill(x - 3, y - 2, x - 1, y + rowHeight - 3, test.subtier() ? COLOR_SUBTIERS : COLOR_TIERS);
        //date
        LocalDate date = test.date();
        // The date shows day and month only, without the year; a missing date shows "?".
        drawScaled(extractor, Component.literal(date == null ? "?"
                : date.getDayOfMonth() + "." + date.getMonthValue() + "."), x + 2, y + 1, COLOR_MUTED);
        //mode with icon
        Component icon = ShowedTier.icon(test.mode());
        int kitX = x + 32;
        if (icon != null) {
            extractor.text(font, icon, kitX, y, COLOR_TEXT, true);
            kitX += ICON_WIDTH;
        }
        extractor.text(font, Component.literal(TierTable.modeName(test.mode())), kitX, y, COLOR_TEXT, true);
        //the new tier on the right, colored by its value
        Component tier = Component.literal(test.tier());
        int tierWidth = font.width(tier);
        int tierX = x + width - tierWidth - 3;
        // The tier text is turned back into a score only to pick its color.
        extractor.text(font, tier, tierX, y, opaque(TierTable.tierColor(TierTable.scoreOfTier(test.tier()))), true);
        //the old tier, smaller, before the new one
        if (test.oldTier() == null) {
            return;
        }
        Component arrow = Component.literal(test.oldTier() + " -> ");
        int arrowWidth = Math.round(font.width(arrow) * SMALL_SCALE);
        // The old tier is drawn to the left of the new one, 2 pixels apart.
        drawScaled(extractor, arrow, tierX - arrowWidth - 2, y + 1, COLOR_MISSING);
    }

    /**
     * The score shown by the roller at a given moment. Cycles through the pool;
     * the row offset keeps the rows from changing in unison.
     */
    private static int rollingScore(long sinceAppear, int row) {
        int steps = (int) (sinceAppear / ROLL_TICK_MS);
        // floorMod keeps the index non-negative. The row offset of 3 puts neighbouring rows on
        // different scores. For example, 170 ms into row 2: 170 / 55 = 3 steps, 3 + 6 = 9, which
        // picks the last entry.
        return ROLL_SCORES[Math.floorMod(steps + row * 3, ROLL_SCORES.length)];
    }

    /**
     * The column's total points - small, right-aligned on the title line,
     * so it takes no space from the rows.
     */
    private void columnTotal(GuiGraphicsExtractor extractor, int x, int y, int width, int total, int color) {
        Component text = Component.literal(total + " b");
        int textWidth = Math.round(font.width(text) * SMALL_SCALE);
        drawScaled(extractor, text, x + width - textWidth, y + 2, color);
    }

    /**
     * Freshness of data from tierlist - whether the data failed to load, are not
     * loaded yet, or how many minutes old they are.
     */
    private void status(GuiGraphicsExtractor extractor, int right, int y) {
        String error = DataFetcher.getLastError();
        long age = DataFetcher.getDataAgeMinutes();
        String message;
        int color;
        if (error != null) {
            message = "Chyba: " + error;
            color = COLOR_ERROR;
        } else if (age < 0) {
            message = "Data se jeste nenacetla";
            color = COLOR_STALE;
        } else {
            message = "Data " + ageText(age);
            // Data turns to the warning color once older than the configured cache time.
            color = age > ConfigManager.getConfig().cacheMinutes ? COLOR_STALE : COLOR_MUTED;
        }
        Component text = Component.literal(message);
        //right aligned
        int textWidth = Math.round(font.width(text) * SMALL_SCALE);
        drawScaled(extractor, text, right - textWidth, y, color);
    }

    private static String ageText(long minutes) {
        if (minutes < 1) {
            return "aktualni";
        }
        if (minutes < 60) {
            return "stara " + minutes + " min";
        }
        // Hours are truncated, so 119 minutes shows as 1 h.
        return "stara " + (minutes / 60) + " h";
    }

    private void notFound(GuiGraphicsExtractor extractor) {
        //if the data have not been loaded yet, the player may only seem missing
        Component message = DataFetcher.isDataLoaded()
                ? Component.literal("Hráč '" + requestedName + "' není v CZSK tierlistu.")
                : Component.literal("Data se ještě načítají, zkus to za chvíli.");
        extractor.centeredText(font, message, panelX + panelWidth / 2, panelY + HEADER_HEIGHT + PADDING, COLOR_MUTED);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        //the history scrolls its rows with the mouse wheel
        if (!showHistory) {
            return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
        }
        // This is the history area height: from bottom in history() up to tableTop() + 4 + 12,
        // which is HEADER_HEIGHT + 18 below panelY. It must stay equal to that area, or scrolling
        // will stop short or overshoot.
        int visible = panelY + panelHeight - FOOTER_HEIGHT - (panelY + HEADER_HEIGHT + 12 + 6);
        int total = TestHistory.forPlayer(displayName()).size() * rowHeight;
        int max = Math.max(0, total - visible);
        // One wheel notch moves one row, and wheeling up scrolls toward the start. For example, 20
        // tests at 13 with 150 visible clamp the scroll to between 0 and 110.
        historyScroll = Math.max(0, Math.min(max, historyScroll - (int) (vertical * rowHeight)));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen.
        return false;
    }

    /** The darkening gradient drawn over the standard background. */
    private static final int TINT_TOP = 0x6C000000, TINT_BOTTOM = 0xAC000000;

    @Override
    public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        super.extractBackground(extractor, mouseX, mouseY, delta); //the standard background
        // The tint goes over the standard background, and the stripes go over the tint.
        extractor.fillGradient(0, 0, width, height, TINT_TOP, TINT_BOTTOM); //the darkening tint
        Stripes.draw(extractor, 0, 0, width, height);               //diagonal stripes
    }
}
