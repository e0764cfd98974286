/*
 * Shows the tierlist players as a scrolling, filterable list, with a villager column and a search
 * box on the left and controls in the header. `init` creates the widgets and builds the first
 * rows. Each frame, `extractRenderState` recomputes layout and widget positions from the window
 * size before drawing, so resizes take effect at once. `rebuild` turns `DataFetcher` players into
 * precomputed `Row`s using the shared filter state (board, mode, favorites, search text) and
 * resets the scroll; `tick` rebuilds again when the data version changes. The mouse handlers share
 * `scroll` and `draggingScroll` with the drawing code, so wheel, drag and click positions map onto
 * the same row geometry.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.FeedbackSender;
import cz.sk.tiertagger.Redacted;
import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.local.PlayerBook;
import cz.sk.tiertagger.skin.SkinService;
import cz.sk.tiertagger.tiers.Leaderboards;
import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.TierTable;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Seznam hracu z tierlistu s vyhledavanim, filtry a villagerem v levem sloupci.
 */
public class TierlistScreen extends Screen {

    /**
     * The two boards the screen can show. Each carries the switch-button text, the header title,
     * an accent colour for frames and highlights, and the two end colours of the per-letter title
     * gradient.
     */
    private enum Board {
        TIERS("Tiery", "CZ/SK TierList", 0xFFE8BA3A, 0xFFF5D97B, 0xFFB8892A),
        SUBTIERS("Subtiery", "CZ/SK SubTierList", 0xFFB07BE8, 0xFF8FB8F5, 0xFF6A4BA8);

        final String label, title;
        final int color, titleFrom, titleTo;       // gradient pres pismena nadpisu

        Board(String label, String title, int color, int titleFrom, int titleTo) {
            this.label = label; this.title = title; this.color = color;
            this.titleFrom = titleFrom; this.titleTo = titleTo;
        }
    }

    /**
     * Row orderings; `label` is the text for a sort control. The active one is read in
     * `comparator`.
     */
    private enum Sort {
        SCORE("Podle bodu"),
        NAME("Podle abecedy"),
        SEEN("Naposledy viden");

        final String label;
        Sort(String label) { this.label = label; }
    }

    /** Odznak = plna komponenta + jeji sirka, at se strip nevola font.width jeste pri kazdem kresleni. */
    private record Badge(Component text, int width) {}

    /**
     * One precomputed list entry, built in `rebuild` so drawing does no lookups or text measuring
     * per frame. `rank` 0 is drawn as "-". Both nick components are already cut to `NICK_W`
     * pixels, one of them with a star prefix for favourites.
     */
    private record Row(PlayerInfo player, int rank, int score, String mode, List<Badge> badges, UUID uuid,
                       Component nickPlain, Component nickFavorite) {}

    private Board board = Board.TIERS;
    /**
     * Mode key of the active filter, or null for the overall view. It must be a key of the current
     * board's mode array, which is why switching boards clears it.
     */
    private String modeFilter;
    private boolean favoritesOnly;
    private int tierLevel;            // 0 = vse, 1-5 = jen dany tier
    private Sort sort = Sort.SCORE;
    private final Screen parent;

    private EditBox search;
    private Button boardButton, modeButton, favoriteButton, statsButton, closeButton,
            bugButton, ideaButton, warningButton, notice;
    private String warningHint;
    private List<Row> rows = List.of();
    private int dataVersion;          // verze dat, ze kterych jsou radky
    /**
     * Pixel offset of the list's top edge into the full row column, kept within 0..`maxScroll()`
     * by every writer.
     */
    private int scroll;
    /**
     * Set in `layout`; `small` shrinks the villager column and hides its caption, and `tooSmall`
     * also stops the villager from being drawn.
     */
    private boolean small, tooSmall;

    // --- Rozlozeni (prepocita se z aktualni velikosti okna) ---
    private int marginTop, marginSide;
    /**
     * `panelW` spans the villager column plus the list. `villagerW` already includes
     * `villagerGap`, and `listW` is whatever remains.
     */
    private int panelW, villagerW, listW, villagerGap;

    private static final int SIDE_PERCENT = 9;
    private static final int TOP_PERCENT = 14;
    private static final int SIDE_MIN = 8;
    private static final int SIDE_MAX = 118;
    private static final int TOP_MIN = 20;
    private static final int TOP_MAX = 118;
    private static final int MIN_VILLAGER_W = 96;

    // --- Svisla hierarchie ---
    private static final int SMALL_WIDTH = 560,      SMALL_HEIGHT = 300;      // pod touto nestiha seznam
    private static final int TOO_SMALL_WIDTH = 380,  TOO_SMALL_HEIGHT = 200;  // pod touto se nekresli villager
    private static final int PAD = 14;
    private static final int HEADER_H = 58;
    private static final int FOOTER_H = 34;
    private static final int GAP = 8;

    private static final int BUTTON_H = 18;
    private static final int ICON_H = 20;
    private static final int SEARCH_W = 132, BOARD_W = 80, MODE_W = 104, CLOSE_W = 52, FAVORITE_W = 96,
            TIER_W = 110, SORT_W = 120, STATS_W = 42, NICK_W = 86;

    private static final int BADGE_GAP = 6;
    private static final Component BADGE_BAR = Component.literal("|");

    private static final int ROW_H = 30, BUST = 26;
    /**
     * The drawn bar is 4 px wide, but `overScrollbar` accepts clicks across `SCROLLBAR_GRAB` + 2
     * px at the list's right edge.
     */
    private static final int SCROLLBAR_W = 4, SCROLLBAR_GRAB = 14;        // kliknutelna sirka chyti, vykresleni je zuzene

    private boolean draggingScroll;
    private static final int HOVER = 0x2EFFFFFF;

    private static final int TEXT = 0xFFE8E8EC, MUTED = 0xFF8A8D99,
            FAINT = 0xFF55585F, SEPARATOR = 0xFF4A4D59, SCROLL = 0x66FFFFFF,
            STALE = 0xFFD9A441, FAVORITE = 0xFFE8BA3A;

    private final GuideVillager guide = new GuideVillager();

    public TierlistScreen(Screen parent) {
        super(Component.literal("CZSK Tierlist"));
        this.parent = parent;
    }

    /** Pocita vsechny plovouci rozmery z aktualni velikosti okna. */
    private void layout() {
        // Example for an 854x480 window: not small; marginSide 76, marginTop 67, gap 34, panelW
        // 702, villagerW 210+34=244, listW 458. In small mode villagerW is at most 96+40, so listW
        // stays at least 104.
        small = width < SMALL_WIDTH || height < SMALL_HEIGHT;
        tooSmall = width < TOO_SMALL_WIDTH || height < TOO_SMALL_HEIGHT;
        marginSide = clamp(width * SIDE_PERCENT / 100, SIDE_MIN, SIDE_MAX);
        marginTop = clamp(height * TOP_PERCENT / 100, TOP_MIN, TOP_MAX);
        villagerGap = clamp(width * 4 / 100, 6, 40); // mezera mezi villagerem a seznamem
        panelW = Math.max(240, width - marginSide * 2);
        villagerW = small ? MIN_VILLAGER_W : Math.max(MIN_VILLAGER_W, panelW * 30 / 100);
        villagerW += villagerGap;
        listW = panelW - villagerW;
    }

    @Override
    protected void init() {
        // Must run before any widget is built, because `reposition` and `rebuild` read `panelW`,
        // `villagerW` and `listW`.
        layout();

        // All widgets are created at 0,0 with placeholder sizes; `reposition` gives them their
        // real bounds at the end of `init` and again on every frame.
        boardButton = addRenderableWidget(Button.builder(switchLabel(), b -> {
                    // Jiny board ma jine mody, filtr modu se proto rusi.
                    board = board == Board.TIERS ? Board.SUBTIERS : Board.TIERS;
                    modeFilter = null; b.setMessage(switchLabel()); modeButton.setMessage(modeLabel()); rebuild();
                })
                .bounds(0, 0, BOARD_W + 24, BUTTON_H).build());

        search = new EditBox(font, 0, 0, SEARCH_W, BUTTON_H, Component.literal("Hledat"));
        search.setHint(Component.literal("Napis nick...").withStyle(s -> s.withColor(FAINT)));
        // Every keystroke refilters the full player set and sends the list back to the top.
        search.setResponder(t -> rebuild());
        addRenderableWidget(search);

        modeButton = addRenderableWidget(Button.builder(modeLabel(), b -> {
                    cycleMode(); b.setMessage(modeLabel()); rebuild();
                })
                .bounds(0, 0, MODE_W, BUTTON_H).build());

        favoriteButton = addRenderableWidget(Button.builder(favoriteLabel(), b -> {
                    favoritesOnly = !favoritesOnly; b.setMessage(favoriteLabel()); rebuild();
                })
                .bounds(0, 0, FAVORITE_W, BUTTON_H).build());

        statsButton = addRenderableWidget(Button.builder(Component.literal("Staty"),
                b -> minecraft.setScreenAndShow(new StatsScreen(this))).bounds(0, 0, STATS_W, BUTTON_H).build());

        closeButton = addRenderableWidget(Button.builder(Component.literal("Zavrit"), b -> onClose())
                .bounds(0, 0, CLOSE_W, BUTTON_H).build());

        // The report buttons exist only when feedback is configured. Otherwise `bugButton` and
        // `ideaButton` stay null, which `reposition` checks, and `footer` then lets the hint use
        // the full width.
        if (FeedbackSender.isConfigured()) {
            bugButton = addRenderableWidget(Button.builder(Component.literal("Chyba"),
                    b -> report("chyba")).bounds(0, 0, 60, BUTTON_H).build());
            ideaButton = addRenderableWidget(Button.builder(Component.literal("Napad"),
                    b -> report("napad")).bounds(0, 0, 60, BUTTON_H).build());
        }

        // Inactive button used only to carry a tooltip. Its glyph and text are replaced in
        // `reposition` according to the window size.
        warningButton = addRenderableWidget(Button.builder(Component.literal("\u2139"), b -> {})
                .bounds(0, 0, BUTTON_H + 2, ICON_H).build());
        warningButton.active = false;

        notice = addRenderableWidget(Notice.button(0, 0));

        reposition();
        rebuild();
    }

    /** Warning ikona se ukazuje jen v small modu. */
    private void reposition() {
        // `left` centres the whole panel in the window, and the list panel starts after the
        // villager column.
        int left = (width - panelW) / 2;
        int panelLeft = left + villagerW;
        int top = panelTop();

        boardButton.setX(5);
        boardButton.setY(5);

        // === WARNING bublina ===
        warningButton.visible = small;
        String hint = tooSmall
                ? "Okno je moc male (" + width + "x" + height + ").\n"
                  + "Sniz GUI scale v nastaveni, jinak se seznam\n"
                  + "necte. Doporuceno aspon " + SMALL_WIDTH + "x" + SMALL_HEIGHT + "."
                : "Okno je male (" + width + "x" + height + ").\n"
                  + "Se snizenym GUI scale se toho vejde vic.";
        // `reposition` runs on every frame, so the tooltip is rebuilt only when the text changes,
        // which in practice means when the window size changes.
        if (!hint.equals(warningHint)) {
            warningHint = hint;
            warningButton.setMessage(Component.literal(tooSmall ? "\u26a0" : "\u2139"));
            warningButton.setTooltip(Tooltip.create(Component.literal(hint)));
        }

        // The notice sits at the top-right corner, and the warning icon sits 25 px to its left.
        notice.setX(width - 24 - 5);
        notice.setY(5);
        warningButton.setX(width - 24 - 5 - 25);
        warningButton.setY(5);

        if (bugButton != null) {
            // The 60 px wide bug button ends at width-69, leaving 4 px before the idea button at
            // width-65. `footer` reserves 124+8 px for this pair.
            bugButton.setX(width - 129);
            bugButton.setY(height - BUTTON_H - 5);
            ideaButton.setX(width - 60 - 5);
            ideaButton.setY(height - BUTTON_H - 5);
        }

        // === SEARCH dole pod villagerem ===
        search.setX(left + (villagerW - villagerGap - SEARCH_W) / 2);
        search.setY(searchY());

        // === 4 TLACITKA v radku v hlavicce ===
        int buttonGap = GAP;
        int avail = listW - PAD * 2;
        // Example: listW 458 gives avail 430 and buttonW (430-24)/4 = 101. The buttons start at
        // x0, +109, +218 and +327, and the last one ends at 428, inside the 430 px available.
        int buttonW = (avail - buttonGap * 3) / 4;       // 4 buttony
        int x0 = panelLeft + PAD;
        // 26 px below the panel top the 18 px buttons end at 44, inside the 58 px header and below
        // the title drawn at +10.
        int y = top + 26;

        modeButton.setX(x0);                                                              modeButton.setY(y); modeButton.setWidth(buttonW);
        favoriteButton.setX(x0 + (buttonW + buttonGap));                                  favoriteButton.setY(y); favoriteButton.setWidth(buttonW);
        statsButton.setX(x0 + (buttonW + buttonGap) * 2);                                 statsButton.setY(y); statsButton.setWidth(buttonW);
        closeButton.setX(x0 + (buttonW + buttonGap) * 3);                                 closeButton.setY(y); closeButton.setWidth(buttonW);
    }

    /**
     * Builds the switch button text letter by letter in the target board's gradient, so the button
     * previews the board it will switch to.
     */
    private Component switchLabel() {
        // Popisek v barvach boardu, na ktery se prepne.
        Board target = board == Board.TIERS ? Board.SUBTIERS : Board.TIERS;
        String text = target.label;
        var out = Component.empty();
        for (int i = 0; i < text.length(); i++) {
            // A one-letter label uses t = 0 to avoid dividing by zero. For the 8-letter
            // "Subtiery", t steps by 1/7 from 0 to 1.
            float t = text.length() == 1 ? 0f : (float) i / (text.length() - 1);
            int color = blend(target.titleFrom, target.titleTo, t);
            out.append(Component.literal(String.valueOf(text.charAt(i))).withStyle(s -> s.withColor(color).withBold(true)));
        }
        return out;
    }

    private int searchY() {
        // Equals the list area's bottom (panelTop + panelHeight - FOOTER_H) minus `GAP`.
        return panelTop() + panelHeight() - FOOTER_H - GAP;
    }

    private void report(String kind) {
        minecraft.setScreenAndShow(new FeedbackScreen(this, kind));
    }

    /**
     * Recomputes every visible row from the current data and filters, then sorts them and sends
     * the view back to the top. Callers that want to keep the scroll position restore it
     * themselves, as `tick` does.
     */
    private void rebuild() {
        Leaderboards lb = DataFetcher.getLeaderboards();
        // An absent search box counts as an empty query, which matches every player.
        String query = search == null ? "" : search.getValue().trim().toLowerCase(Locale.ROOT);
        List<Row> fresh = new ArrayList<>();
        for (PlayerInfo p : DataFetcher.allPlayers()) {
            boolean nameMatches = query.isEmpty()
                    || (p.getNick() != null && p.getNick().toLowerCase(Locale.ROOT).contains(query));
            boolean favoriteMatches = !favoritesOnly || PlayerBook.isFavorite(p.getNick());
            if (!nameMatches || !favoriteMatches) continue;

            boolean filtered = modeFilter != null;
            // Under a mode filter the score and mode come from that mode on the current board;
            // otherwise they are the board total and the player's best mode.
            int score = filtered
                    ? (board == Board.TIERS ? p.getScore(modeFilter) : p.getSubtierScore(modeFilter))
                    : (board == Board.TIERS ? p.getTierTotal() : p.getSubtierTotal());
            String mode = filtered ? modeFilter : (board == Board.TIERS ? p.getBestMode() : p.getBestSubtierMode());
            // Players with no points in the chosen view are left out entirely, rather than being
            // listed at zero.
            if (score <= 0) continue;
            if (tierLevel > 0 && levelOf(p, score) != tierLevel) continue;

            // Ve filtru poradi v modu, jinak celkove poradi v boardu.
            int rank = filtered ? lb.rankInMode(modeFilter, p)
                    : board == Board.TIERS ? lb.tierRank(p) : lb.subtierRank(p);

            String nick = p.getNick();
            fresh.add(new Row(p, rank, score, mode, badges(p), uuidOf(p),
                    Component.literal(font.plainSubstrByWidth(nick, NICK_W)),
                    Component.literal(font.plainSubstrByWidth("\u2605 " + nick, NICK_W))));
        }
        // Skryty hrac se prida jen kdyz na nej sedi dotaz; nema body ani poradi.
        if (Redacted.matches(query)) {
            PlayerInfo s = Redacted.synthetic();
            String nick = s.getNick();
            if (!favoritesOnly || PlayerBook.isFavorite(nick)) {
                UUID uuid = SkinService.uuidByName(nick);
                fresh.add(new Row(s, 0, 0, null, List.of(), uuid,
                        Component.literal(font.plainSubstrByWidth(nick, NICK_W)),
                        Component.literal(font.plainSubstrByWidth("\u2605 " + nick, NICK_W))));
            }
        }
        // Must run before `rows` is swapped in, because drawing and clicks index `rows` directly.
        fresh.sort(comparator());
        rows = fresh;
        // Records which data generation these rows came from, so that `tick` can detect newer
        // data.
        dataVersion = DataFetcher.getDataVersion();
        scroll = 0;
    }

    @Override
    public void tick() {
        // data mohla dorazit az po otevreni; radky se prestavi, posun zustane
        if (dataVersion == DataFetcher.getDataVersion()) return;
        // `rebuild` zeroes `scroll`. The old offset is put back, clamped to the new row count, so
        // a background refresh does not jump the list to the top.
        int kept = scroll;
        rebuild();
        scroll = Math.min(kept, maxScroll());
    }

    /** Posledni videni z PlayerBook. 0 = nikdy. */
    private static long lastSeen(Row r) {
        // Players without a `PlayerBook` entry get 0, so they fall to the bottom of the descending
        // SEEN order.
        PlayerBook.Entry e = PlayerBook.get(r.player().getNick());
        return e == null ? 0L : e.lastSeen;
    }

    private Comparator<Row> comparator() {
        Comparator<Row> byName = Comparator
                .comparing(r -> r.player().getNick(), String.CASE_INSENSITIVE_ORDER);
        // Ties in the SCORE and SEEN orders fall back to the case-insensitive nick. The hidden
        // row, with score 0, sorts after all real players in SCORE order.
        return switch (sort) {
            case SCORE -> Comparator.comparingInt(Row::score).reversed().thenComparing(byName);
            case NAME -> byName;
            case SEEN -> Comparator.comparingLong(TierlistScreen::lastSeen).reversed().thenComparing(byName);
        };
    }

    /** Uroven tieru (1-5); ve filtru podle skore v modu, jinak podle nejlepsiho modu hrace. */
    private int levelOf(PlayerInfo p, int score) {
        // Under a mode filter the level comes from the passed mode score. Without one, the board
        // total is ignored and the best mode's own score is used instead. A player with no best
        // mode gets 0, which never equals a selected level of 1 to 5.
        if (modeFilter != null) return level(TierTable.tierName(score));
        String best = board == Board.TIERS ? p.getBestMode() : p.getBestSubtierMode();
        if (best == null) return 0;
        int bestScore = board == Board.TIERS ? p.getScore(best) : p.getSubtierScore(best);
        return level(TierTable.tierName(bestScore));
    }

    /** Cislo na konci jmena tieru, 0 kdyz tam neni 1-5. */
    private static int level(String tierName) {
        if (tierName == null || tierName.isEmpty()) return 0;
        // Only the last character is read: a tier name ending in "3" gives 3, while one ending in
        // "7" or in a letter gives 0.
        char d = tierName.charAt(tierName.length() - 1);
        return d >= '1' && d <= '5' ? d - '0' : 0;
    }

    private Component favoriteLabel() { return Component.literal(favoritesOnly ? "\u2605 Oblibeni" : "Vsichni hraci"); }
    private Component tierLabel() { return Component.literal(tierLevel == 0 ? "Vsechny tiery" : "Jen tier " + tierLevel); }
    private Component sortLabel() { return Component.literal(sort.label); }

    /**
     * Under a mode filter this returns an empty list, and `row` then draws the single filtered
     * mode instead.
     */
    private List<Badge> badges(PlayerInfo p) {
        // Ve filtru modu se odznaky neukazuji.
        if (modeFilter != null) return List.of();
        String[] modes = board == Board.TIERS ? TierTable.MODES : TierTable.SUBTIER_MODES;
        // (index modu, skore), serazeno sestupne podle skore.
        List<int[]> mine = new ArrayList<>();
        for (int i = 0; i < modes.length; i++) {
            int score = board == Board.TIERS ? p.getScore(modes[i]) : p.getSubtierScore(modes[i]);
            if (score > 0) mine.add(new int[]{i, score});
        }
        // The order is descending by score. `List.sort` is stable, so modes with equal scores keep
        // their order from the mode array.
        mine.sort(Comparator.comparingInt((int[] a) -> a[1]).reversed());
        List<Badge> out = new ArrayList<>(mine.size());
        for (int[] e : mine) {
            Component part = ShowedTier.badge(modes[e[0]], e[1]);
            // Modes for which `ShowedTier.badge` returns null are dropped. Each width is measured
            // once here so `strip` can fit badges without measuring on every frame.
            if (part != null) out.add(new Badge(part, font.width(part)));
        }
        return List.copyOf(out);
    }

    /**
     * Cycles null, then each mode in array order, then back to null. With three modes the sequence
     * is null, m0, m1, m2, null.
     */
    private void cycleMode() {
        String[] modes = board == Board.TIERS ? TierTable.MODES : TierTable.SUBTIER_MODES;
        if (modeFilter == null) {
            modeFilter = modes[0];
            return;
        }
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals(modeFilter)) {
                modeFilter = i + 1 < modes.length ? modes[i + 1] : null;
                return;
            }
        }
        // A filter value not found in the current board's modes resets to the overall view rather
        // than getting stuck.
        modeFilter = null;
    }

    private Component modeLabel() {
        if (modeFilter == null) return Component.literal("Overall").withStyle(s -> s.withColor(board.color));
        Component icon = ShowedTier.icon(modeFilter);            // ikona modu, muze chybet
        Component name = Component.literal(TierTable.modeName(modeFilter));
        return icon == null ? name : Component.empty().append(icon).append(Component.literal(" ")).append(name);
    }

    // --- Geometrie ---

    private int panelHeight() {
        // Takes equal top and bottom margins with a 120 px floor. Example: height 480 with
        // marginTop 67 gives 346, so `listHeight` is 346-58-34 = 254.
        return Math.max(120, height - panelTop() - marginTop);
    }

    private static int clamp(int v, int lo, int hi) { return Math.max(lo, Math.min(hi, v)); }

    /** Ram panelu v barve boardu. */
    private void glassEdge(GuiGraphicsExtractor gg, int x, int y, int w, int h) {
        GlassEdge.draw(gg, x, y, w, h, board.color);
    }

    private int panelTop() { return marginTop; }
    private int listTop() { return panelTop() + HEADER_H; }
    private int listHeight() { return panelHeight() - HEADER_H - FOOTER_H; }
    /**
     * Total row height minus the visible height, and never negative. With 20 rows the maximum is
     * 600-254 = 346.
     */
    private int maxScroll() { return Math.max(0, rows.size() * ROW_H - listHeight()); }

    @Override
    public void extractRenderState(GuiGraphicsExtractor gg, int mouseX, int mouseY, float partialTicks) {
        // Layout is recomputed on every frame, before any drawing, so that geometry and widget
        // positions always match the current window size.
        layout();
        reposition();

        int left = (width - panelW) / 2;
        int panelLeft = left + villagerW;
        int top = panelTop();
        int h = panelHeight();

        // Drawing order matters: scrim, panel body, header, the 2 px accent line at the header's
        // bottom, frame, header text, rows, villager and footer. `super` then draws the widgets on
        // top.
        gg.fill(0, 0, width, height, 0x3D000000);                                    // scrim
        gg.fillGradient(panelLeft, panelTop(), panelLeft + listW, panelTop() + panelHeight(), 0x9C1A1D26, 0x9C0D0F14);

        // Hlavicka, pod nadpisem linka v palete boardu.
        gg.fillGradient(panelLeft, top, panelLeft + listW, top + HEADER_H, 0xB4202430, 0xB4171A22);
        gg.fillGradient(panelLeft, top + HEADER_H - 2, panelLeft + listW, top + HEADER_H, board.titleFrom, board.titleTo);

        glassEdge(gg, panelLeft, top, listW, h);

        title(gg, panelLeft + PAD, top + 10);
        dataAge(gg, panelLeft + listW - PAD, top + 11);

        list(gg, panelLeft, mouseX, mouseY);

        // Vlevo villager.
        villagerColumn(gg, left, listTop(), listHeight(), mouseX, mouseY);

        footer(gg, panelLeft, top + panelHeight());

        super.extractRenderState(gg, mouseX, mouseY, partialTicks);
    }

    /**
     * Draws each letter in its own bold component with a colour interpolated along the title,
     * advancing by the width of the plain letter.
     */
    private void title(GuiGraphicsExtractor gg, int x, int y) {
        String text = board.title;          // interpolace pres pismena z titleFrom do titleTo
        int cx = x;
        for (int i = 0; i < text.length(); i++) {
            String ch = String.valueOf(text.charAt(i));
            float t = text.length() == 1 ? 0f : (float) i / (text.length() - 1);
            int color = blend(board.titleFrom, board.titleTo, t);
            gg.text(font, Component.literal(ch).withStyle(s -> s.withBold(true)), cx, y, color, true);
            cx += font.width(ch);
        }
    }

    /** Stari dat; po uplynuti cacheMinutes se zvyrazni. */
    private void dataAge(GuiGraphicsExtractor gg, int rightX, int y) {
        long minutes = DataFetcher.getDataAgeMinutes();
        // A negative age means no data yet. Since it is below any non-negative `cacheMinutes`, the
        // loading text stays muted.
        String text = minutes < 0 ? "data se nacitaji" : minutes < 1 ? "aktualni data" : "data stara " + minutes + " min";
        int color = minutes > ConfigManager.getConfig().cacheMinutes ? STALE : MUTED;
        Component c = Component.literal(text);
        gg.text(font, c, rightX - font.width(c), y, color, true);
    }

    /** Lerp dvou barev (0xAARRGGBB). */
    private static int blend(int a, int b, float t) {
        int aa = mix((a >> 24) & 0xFF, (b >> 24) & 0xFF, t);
        int r = mix((a >> 16) & 0xFF, (b >> 16) & 0xFF, t);
        int g = mix((a >> 8) & 0xFF, (b >> 8) & 0xFF, t);
        int bl = mix(a & 0xFF, b & 0xFF, t);
        return (aa << 24) | (r << 16) | (g << 8) | bl;
    }

    private static int mix(int x, int y, float t) {
        return Math.round(x + (y - x) * t);
    }

    private void list(GuiGraphicsExtractor gg, int left, int mouseX, int mouseY) {
        int top = listTop();
        int bot = top + listHeight();
        // With no rows, the message tells "still loading" apart from "nothing matched" using the
        // data-loaded flag.
        if (rows.isEmpty()) {
            gg.centeredText(font, Component.literal(DataFetcher.isDataLoaded() ? "Nic nenalezeno" : "Data se nacitaji..."), left + listW / 2, top + listHeight() / 2 - 4, MUTED);
            return;
        }
        // The scissor clips rows that are partly scrolled past either edge. The scrollbar is drawn
        // after it is turned off.
        gg.enableScissor(left, top, left + listW, bot);
        int start = Math.max(0, scroll / ROW_H);
        // Only visible rows are drawn. Example: scroll 45 with height 254 gives start 1 and end
        // (299/30)+1 = 10, so rows 1 to 9 are drawn, and row 1 starts 15 px above the list top.
        int end = Math.min(rows.size(), (scroll + listHeight()) / ROW_H + 1);
        for (int i = start; i < end; i++) row(gg, rows.get(i), left, top + i * ROW_H - scroll, i, mouseX, mouseY);
        gg.disableScissor();
        scrollbar(gg, left, top);
    }

    private void row(GuiGraphicsExtractor gg, Row r, int left, int y, int i, int mouseX, int mouseY) {
        // The hover test also requires the mouse to be inside the list area, so a row clipped at
        // an edge does not light up from outside the list.
        boolean hover = mouseX >= left && mouseX <= left + listW
                && mouseY >= y && mouseY < y + ROW_H
                && mouseY >= listTop() && mouseY < listTop() + listHeight();
        if (hover) {
            gg.fill(left, y, left + listW, y + ROW_H, HOVER);
            gg.fill(left, y, left + 2, y + ROW_H, board.color);                 // prouzek v barve boardu
        } else if (i % 2 == 0) {
            gg.fill(left, y, left + listW, y + ROW_H, 0x14FFFFFF);
        }

        boolean fav = PlayerBook.isFavorite(r.player().getNick());
        // Drawn after the hover fill, so a favourite's gold stripe covers the board-coloured hover
        // stripe.
        if (fav) {
            gg.fill(left, y, left + listW, y + ROW_H, 0x2AE8BA3A);                    // zvyrazneni oblibeneho
            gg.fill(left, y, left + 2, y + ROW_H, FAVORITE);                       // zlaty prouzek
        }

        int x = left + PAD;
        // === # rank (barva podle pozice v zebricku) ===
        boolean hiddenRow = Redacted.is(r.player().getNick());
        // The rank is drawn as "#n", or "-" when the rank is 0 or below; the hidden row always
        // shows the mask. Places 1 to 3 get their own colours.
        Component rankTxt = Component.literal(hiddenRow ? Redacted.MASK : (r.rank() > 0 ? "#" + r.rank() : "-"));
        int rankColor = hiddenRow ? MUTED : switch (r.rank()) {
            case 1 -> FAVORITE;
            case 2 -> 0xFFC4D3E7;
            case 3 -> 0xFFC67B42;
            default -> MUTED;
        };
        gg.text(font, rankTxt, x, y + (ROW_H - 8) / 2, rankColor, true);
        x += 34;

        SkinService.Skin skin = SkinService.getSkin(r.uuid());
        int bustY = y + (ROW_H - BUST) / 2;
        // A skin that reports a bust is drawn as a bust. Any other loaded skin is drawn with
        // `SkinRenderer.draw` at scale 2, offset 5 px. While no skin is available yet, a dimmed
        // placeholder square is drawn instead.
        if (skin != null && skin.bust()) {
            SkinRenderer.drawBust(gg, skin.texture(), x, bustY, BUST);
        } else if (skin != null) {
            SkinRenderer.draw(gg, skin.texture(), x + 5, bustY + 5, 2);
        } else {
            gg.fill(x, bustY, x + BUST, bustY + BUST, 0x14FFFFFF);
            gg.centeredText(font, Component.literal("..."), x + BUST / 2, bustY + BUST / 2 - 4, FAINT);
        }
        x += BUST + 10;

        gg.text(font, fav ? r.nickFavorite() : r.nickPlain(), x, y + (ROW_H - 8) / 2, fav ? FAVORITE : TEXT, true);
        x += NICK_W + 8;

        int textY = y + (ROW_H - 8) / 2;
        // The right edge leaves room for the scrollbar. The score text is right-aligned to it, and
        // badges must end 10 px before the score.
        int contentRight = left + listW - PAD - SCROLLBAR_W;
        Component totalText = Component.literal(hiddenRow ? Redacted.MASK : r.score() + " b");
        gg.text(font, totalText, contentRight - font.width(totalText), textY, MUTED, true);
        int stripRight = contentRight - font.width(totalText) - 10;

        if (!r.badges().isEmpty()) {
            strip(gg, r, x, textY, stripRight);
        } else if (r.mode() != null) {
            // Bez odznaku (filtr modu) se ukaze jen odznak daneho modu.
            int score = board == Board.TIERS ? r.player().getScore(r.mode()) : r.player().getSubtierScore(r.mode());
            Component badge = ShowedTier.badge(r.mode(), score);
            if (badge != null) {
                int bx = stripRight - font.width(badge);
                gg.text(font, badge, bx - 4, textY, TEXT, true);
            }
        }
    }

    /** Tier odznaky za sebou; co se nevejde, shrne se do " +N". */
    private void strip(GuiGraphicsExtractor gg, Row r, int x, int y, int stripRight) {
        int cx = x;
        int shown = 0;
        int overflowGap = BADGE_GAP; // separator okupuje tuhle mezeru
        for (Badge b : r.badges()) {
            int remaining = r.badges().size() - shown;
            // Example: four 20 px badges from x = 0 with stripRight 60, where a "+N" text is 10 px
            // wide. The first needs 20+10+6 = 36 and is drawn, moving cx to 26. The second would
            // reach 26+20+16 = 62, so the loop stops and "+3" is drawn at 26.
            int suffixW = remaining > 1 ? font.width("+" + (remaining - 1)) + overflowGap : 0;
            if (cx + b.width() + suffixW > stripRight) break;
            if (shown > 0) gg.text(font, BADGE_BAR, cx - BADGE_GAP + 1, y, SEPARATOR, true);
            gg.text(font, b.text(), cx, y, TEXT, true);
            cx += b.width() + BADGE_GAP;
            shown++;
        }
        int more = r.badges().size() - shown;
        if (more > 0) gg.text(font, Component.literal("+" + more), cx, y, FAINT, true);
    }

    /** Levy sloupec s villagerem a popiskem nad vyhledavanim. */
    private void villagerColumn(GuiGraphicsExtractor gg, int left, int top, int h, int mouseX, int mouseY) {
        int centerX = left + (villagerW - villagerGap) / 2;

        // The villager is sized to the smaller of 8/15 of the column width (130 px for a 244 px
        // column) and the largest size `GuideVillager` allows for the free height between the
        // panel top and the caption.
        if (!tooSmall) {
            int availTop = panelTop();
            int availBottom = searchY() - 26;             // misto na popisek nad vyhledavanim
            int preferred = villagerW * 8 / 15;       // 8/15 sirky sloupce
            int size = Math.min(preferred, GuideVillager.maxSize(availBottom - availTop));
            // The villager's bottom aims at the list middle plus its size and is capped at the
            // caption line. The max is applied last, so clearing the panel top by 14 px wins when
            // the two limits conflict.
            int wantedBottom = listTop() + listHeight() / 2 + size;
            // Villager se musi vejit pod horni okraj panelu (+14 px rezerva).
            wantedBottom = Math.min(wantedBottom, availBottom);
            wantedBottom = Math.max(wantedBottom, availTop + GuideVillager.frameHeight(size) + 14);
            guide.draw(gg, centerX, wantedBottom, size, mouseX, mouseY);
        }

        if (!small) {
            gg.centeredText(font, Component.literal("Pomuzu ti najit hrace"), centerX, searchY() - 14, board.color);
        }
    }

    private void scrollbar(GuiGraphicsExtractor gg, int left, int top) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackH = listHeight();
        // The thumb height is proportional to the visible fraction of the rows, with a 20 px
        // floor. Example: 20 rows, 254 px track: barH = 64516/600 = 107. With max 346 and scroll
        // 173, barY = top + 147*173/346 = top + 73.
        int barH = Math.max(20, trackH * trackH / (rows.size() * ROW_H));
        int barY = top + (trackH - barH) * scroll / max;
        int barX = left + listW - SCROLLBAR_W - 2;
        gg.fill(barX, barY, barX + SCROLLBAR_W, barY + barH, draggingScroll ? 0xCCFFFFFF : SCROLL);
    }

    private void footer(GuiGraphicsExtractor gg, int left, int panelBottom) {
        int y = panelBottom - FOOTER_H;
        gg.fill(left, y, left + listW, y + 1, 0xFF3A3D4A);
        Component count = Component.literal(rows.size() + " hracu");
        gg.text(font, count, left + PAD, y + 12, MUTED, true);
        // Misto pro report tlacitka vpravo dole.
        Component hint = Component.literal("Klik = detail, pravy klik = oblibeny");
        // With the report buttons present, the hint ends 132 px further left so it clears them. It
        // is skipped entirely if it would overlap the player count.
        int hintRight = FeedbackSender.isConfigured() ? left + listW - PAD - 124 - 8
                : left + listW - PAD;
        int hintX = hintRight - font.width(hint);
        int minX = left + PAD + font.width(count) + 8;
        if (hintX >= minX) {
            gg.text(font, hint, hintX, y + 12, FAINT, true);
        }
    }

    /** UUID z dat; kdyz chybi nebo je neplatne, pouzije se offline UUID z nicku. */
    private static UUID uuidOf(PlayerInfo p) {
        // A stored UUID that fails to parse is ignored in the same way as a missing one.
        if (p.getUuid() != null) {
            try { return UUID.fromString(p.getUuid()); } catch (IllegalArgumentException ignored) {}
        }
        // A name-based (version 3) UUID from "OfflinePlayer:" plus the nick; `getBytes()` here
        // uses the platform default charset.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + p.getNick()).getBytes());
    }

    // --- Interakce ---

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // One wheel notch moves one row (30 px), with positive `vertical` scrolling up. The event
        // is always consumed, even when nothing can scroll.
        scroll = Math.max(0, Math.min(maxScroll(), scroll - (int) (vertical * ROW_H)));
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // List clicks are tested before the widgets get the event. A click in the list area
        // therefore never reaches a widget.
        return clickedRow(click.x(), click.y(), click.button()) || super.mouseClicked(click, doubleClick);
    }

    /** Klik na radek otevre detail, pravy klik prepne oblibeneho. */
    private boolean clickedRow(double mouseX, double mouseY, int button) {
        int left = (width - panelW) / 2 + villagerW;
        int top = listTop();
        // The scrollbar strip overlaps the right edge of the rows, so it is tested first;
        // otherwise a grab there would open a player.
        if (overScrollbar(mouseX, mouseY)) {
            draggingScroll = true;
            scrollToMouse(mouseY);
            return true;
        }
        if (mouseX < left || mouseX > left + listW || mouseY < top || mouseY >= top + listHeight()) {
            return false;
        }
        // Converts the screen y to a row index through the scroll offset. Example: a click 40 px
        // below the list top with scroll 45 hits row 85/30 = 2.
        int index = ((int) mouseY - top + scroll) / ROW_H;
        if (index < 0 || index >= rows.size()) return false;
        String nick = rows.get(index).player().getNick();
        // A right click toggles and saves the favourite. Rows are rebuilt only in favourites-only
        // mode, where the player may have to disappear; otherwise `row` reads the favourite state
        // live.
        if (button == 1) {                                      // pravy klik
            PlayerBook.toggleFavorite(nick);
            PlayerBook.save();
            if (favoritesOnly) rebuild();
            return true;
        }
        // Any button other than the right one opens the detail screen, which is given this screen.
        minecraft.setScreenAndShow(new PlayerInfoScreen(nick, this));
        return true;
    }

    /** Leva hrana oblasti, kde se chyta posuvnik. */
    private int scrollbarGrabX() {
        int left = (width - panelW) / 2 + villagerW;
        // The grab strip is `SCROLLBAR_GRAB` + 2 = 16 px wide and ends exactly at the list's right
        // edge.
        return left + listW - SCROLLBAR_GRAB - 2;
    }

    /** Mys nad posuvnikem; jen kdyz je co posouvat. */
    private boolean overScrollbar(double mouseX, double mouseY) {
        // With nothing to scroll there is no grab area, so clicks there fall through to the rows.
        if (maxScroll() <= 0) return false;
        int left = scrollbarGrabX();
        int top = listTop();
        return mouseX >= left && mouseX <= left + SCROLLBAR_GRAB + 2 && mouseY >= top && mouseY < top + listHeight();
    }

    private void scrollToMouse(double mouseY) {
        int max = maxScroll();
        if (max <= 0) return;
        int trackH = listHeight();
        int barH = Math.max(20, trackH * trackH / (rows.size() * ROW_H));
        int range = trackH - barH;
        // Guards the division below; the thumb may already fill the whole track.
        if (range <= 0) return;
        // Centres the thumb on the mouse. Example: barH 107 and range 147 give scroll 0 with the
        // mouse at 53.5 px into the list, and 173 (half of 346) at 127 px.
        double frac = (mouseY - listTop() - barH / 2.0) / range;
        scroll = clamp((int) Math.round(frac * max), 0, max);
    }

    private boolean draggedScrollbar(double mouseY) {
        // Only a press that started on the scrollbar sets the flag, so other drags go to the
        // widgets.
        if (!draggingScroll) return false;
        scrollToMouse(mouseY);
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double dx, double dy) {
        return draggedScrollbar(click.y()) || super.mouseDragged(click, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any button release ends a scrollbar drag, wherever the mouse is.
        draggingScroll = false;
        return super.mouseReleased(click);
    }

    @Override
    public void onClose() {
        guide.forget();
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public void extractBackground(GuiGraphicsExtractor gg, int mouseX, int mouseY, float a) {
        super.extractBackground(gg, mouseX, mouseY, a);
        // Podbarveni pozadi podle boardu.
        gg.fillGradient(0, 0, width, height,
                board == Board.TIERS ? 0x404A3308 : 0x4012294D,
                board == Board.TIERS ? 0x5F261A03 : 0x5F0A1730);
        Stripes.draw(gg, 0, 0, width, height);
    }
}
