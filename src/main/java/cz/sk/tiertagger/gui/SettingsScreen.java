/*
 * Shows the mod's settings as a centered panel with a sidebar of section tabs, a scrollable column
 * of rows for the chosen section, footer buttons, and link and notice buttons in the top-right
 * corner of the window. init creates the tabs and every row's button once per entry. Each
 * extractRenderState call runs layout and then reposition, so the geometry follows the current
 * window size and the scroll offset is clamped before anything is drawn. Rows of other sections
 * stay registered but are hidden. Option buttons change the config through ConfigManager and
 * re-read their own label after each press, and closing returns to the parent screen.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.Credits;
import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.FeedbackSender;
import cz.sk.tiertagger.Gamemodes;
import cz.sk.tiertagger.ModConfig;
import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.SuffixCache;
import cz.sk.tiertagger.compat.ModConflicts;
import cz.sk.tiertagger.local.PlayerBook;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SettingsScreen extends Screen {

    // Sekce leveho menu.
    private static final int SECTION_SHOW = 0;
    private static final int SECTION_FAVORITES = 1;
    private static final int SECTION_STYLE = 2;
    private static final int SECTION_DATA = 3;
    private static final int SECTION_ABOUT = 4;
    /**
     * The order must match the SECTION_* values, because tab i sets section to i and the header
     * prints SECTIONS[section].
     */
    private static final String[] SECTIONS = {"Zobrazovani", "Oblibeni", "Vzhled", "Data", "O modu"};

    // Panel se vypocita z rozliseni: okolni pruhy rostou s oknem.
    private static final int MARGIN_PERCENT = 9;
    /**
     * Example for a 854x480 window: margin = 854*9/100 = 76 and edgeTop = 480*14/100 = 67, both
     * inside their min/max ranges.
     */
    private static final int EDGE_PERCENT = 14;
    private static final int MARGIN_MIN = 8;
    private static final int MARGIN_MAX = 118;
    private static final int EDGE_MIN = 20;
    private static final int EDGE_MAX = 118;
    private static final int PADDING = 14;
    private static final int HEADER_HEIGHT = 40;
    private static final int FOOTER_HEIGHT = 34;
    /**
     * Rows are 26 px apart while their buttons are 20 px tall, which leaves room for the two text
     * lines and the 3 px hover band above and below.
     */
    private static final int ROW_HEIGHT = 26;
    private static final int TAB_HEIGHT = 20;
    private static final int VALUE_WIDTH = 132;
    private static final int MIN_SIDEBAR = 84;
    private static final int MAX_SIDEBAR = 150;
    /**
     * Equal to ROW_HEIGHT, so one wheel notch moves the column by one row.
     */
    private static final int SCROLL_STEP = 26;

    private static final int COLOR_SCRIM = 0x3D000000;
    private static final int COLOR_PANEL_TOP = 0xE61C1E26;
    private static final int COLOR_PANEL_BOTTOM = 0xE6121318;
    private static final int COLOR_SIDEBAR = 0x30000000;
    private static final int COLOR_HEADER_TOP = 0x30FFFFFF;
    private static final int COLOR_HEADER_BOTTOM = 0x10FFFFFF;
    private static final int TINT_TOP = 0x6412294D;
    private static final int TINT_BOTTOM = 0x900A1730;
    private static final int COLOR_ACCENT = 0xFF5BC8F5;
    private static final int COLOR_TEXT = 0xFFE8E8EC;
    private static final int COLOR_MUTED = 0xFF8A8D99;
    private static final int COLOR_ROW = 0x14FFFFFF;

    // Moznosti intervalu stahovani v minutach.
    private static final int[] INTERVALS = {1, 2, 5, 10, 15, 30, 60};

    /** Jedna ovladaci radka ve stredu panelu. */
    private static final class Row {
        /**
         * Index of the section the row belongs to; only rows whose section equals the current one
         * are placed and drawn.
         */
        final int section;
        final String label;
        final String hint;
        final Button widget;
        /**
         * Top of the row in screen pixels, already shifted by scroll; reposition writes it and
         * content reads it to draw the label and hint.
         */
        int y;

        Row(int section, String label, String hint, Button widget) {
            this.section = section;
            this.label = label;
            this.hint = hint;
            this.widget = widget;
        }
    }

    /**
     * The screen shown again by onClose.
     */
    private final Screen parent;

    /**
     * Geometry fields below are written by layout and read by reposition and the drawing code.
     */
    private int margin;
    private int edgeTop;
    private int edgeBottom;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int sidebarWidth;

    private int section = SECTION_SHOW;
    /**
     * Pixel offset of the row column; it is reset to 0 on a tab switch and clamped to 0..maxScroll
     * in reposition.
     */
    private int scroll;

    /**
     * Tab position in this list equals its section index, which refreshTabs relies on.
     */
    private final List<Button> tabs = new ArrayList<>();
    private final List<Row> rows = new ArrayList<>();

    private Button doneButton;
    private Button tierlistButton;
    private Button officialLink;
    private Button unofficialLink;
    private Button notice;

    public SettingsScreen(Screen parent) {
        super(Component.literal("CZSK Tier Tagger"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Rozliseni i okno se da zmenit za behu, panel se proto pocita odznova pri kazdem vstupu.
        layout();

        // Without clearing, a second init after a resize would append a second set of tabs and
        // rows to these lists.
        tabs.clear();
        rows.clear();

        for (int i = 0; i < SECTIONS.length; i++) {
            // The lambda needs an effectively final copy of the loop index.
            int index = i;
            Button tab = addRenderableWidget(Button.builder(Component.literal(SECTIONS[i]), button -> {
                section = index;
                scroll = 0;
                refreshTabs();
            }).bounds(0, 0, MIN_SIDEBAR, TAB_HEIGHT).build());
            tabs.add(tab);
        }

        buildRows();
        // section is not reset in init, so after a resize the same tab stays selected and
        // disabled.
        refreshTabs();

        tierlistButton = addRenderableWidget(Button.builder(Component.literal("Tierlist"),
                button -> minecraft.setScreenAndShow(new TierlistScreen(this))).bounds(0, 0, 90, 20).build());
        doneButton = addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                button -> onClose()).bounds(0, 0, 90, 20).build());
        officialLink = addRenderableWidget(Links.official(this, 0, 0, 92, 18));
        unofficialLink = addRenderableWidget(Links.unofficial(this, 0, 0, 92, 18));
        notice = addRenderableWidget(Notice.button(0, 0));

        // Must run after every button above exists, because reposition moves all of them.
        reposition();
    }

    /** Vypocita okraje a rozmery panelu z aktualniho rozliseni a velikosti okna. */
    private void layout() {
        // The margins grow with the window but stay within their limits; edgeBottom mirrors
        // edgeTop so the panel is vertically centered.
        margin = clamp(width * MARGIN_PERCENT / 100, MARGIN_MIN, MARGIN_MAX);
        edgeTop = clamp(height * EDGE_PERCENT / 100, EDGE_MIN, EDGE_MAX);
        edgeBottom = edgeTop;

        // Below 240 px the panel is wider than the window minus margins. Example: width 200 gives
        // margin 18 and panelWidth 240, so panelX = (200-240)/2 = -20.
        panelWidth = Math.max(240, width - margin * 2);
        panelHeight = Math.max(120, height - edgeTop - edgeBottom);
        panelX = (width - panelWidth) / 2;
        panelY = edgeTop;

        // Example: panelWidth 702 gives 702*26/100 = 182, clamped to 150; panelWidth 246 gives 63,
        // raised to 84.
        sidebarWidth = clamp(panelWidth * 26 / 100, MIN_SIDEBAR, MAX_SIDEBAR);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The order of additions is the order of rows within each section.
     */
    private void buildRows() {
        rows.add(option(SECTION_SHOW, "Rezim", "Ktery kit se ukazuje u jmen",
                SettingsScreen::gamemodeLabel,
                () -> Gamemodes.apply(Gamemodes.next(ConfigManager.getConfig().gamemode))));
        rows.add(option(SECTION_SHOW, "Zobrazovat", "Tiery, subtiery, nebo oboje",
                SettingsScreen::showLabel, SettingsScreen::cycleShow));
        rows.add(option(SECTION_SHOW, "Konflikty", "Hlidat mody, ktere si taky sahaji na jmena",
                SettingsScreen::conflictLabel, () -> {
                    ModConfig config = ConfigManager.getConfig();
                    config.conflictWarnings = !config.conflictWarnings;
                    ConfigManager.save();
                }));

        rows.add(option(SECTION_FAVORITES, "Znacka u jmena", "Hvezdicka u oblibenych hracu",
                SettingsScreen::highlightLabel, () -> {
                    ModConfig config = ConfigManager.getConfig();
                    config.highlightFavorites = !config.highlightFavorites;
                    ConfigManager.save();
                    // Dropping cached suffixes makes names get rebuilt with the new star setting.
                    SuffixCache.clear();
                }));
        rows.add(option(SECTION_FAVORITES, "Hlasit prichod", "Napsat do chatu, kdo z oblibenych je na serveru",
                SettingsScreen::announceLabel, () -> {
                    ModConfig config = ConfigManager.getConfig();
                    config.announceFavorites = !config.announceFavorites;
                    ConfigManager.save();
                }));

        rows.add(action(SECTION_STYLE, "Stitek u jmena", "Sablona, oddelovac a barvy", "Upravit",
                () -> minecraft.setScreenAndShow(new TagStyleScreen(this))));

        rows.add(option(SECTION_DATA, "Obnova dat", "Jak casto se stahuje novy seznam",
                SettingsScreen::intervalLabel, SettingsScreen::cycleInterval));
        rows.add(action(SECTION_DATA, "Stahnout ted", "Nacte seznam znovu, bez cekani na interval",
                "Obnovit", DataFetcher::refreshCache));

        // Hlaseni se nabizi jen tehdy, kdyz je odesilani nastavene.
        if (FeedbackSender.isConfigured()) {
            rows.add(action(SECTION_ABOUT, "Nasel jsi chybu?", "Posle hlaseni autorum", "Nahlasit",
                    () -> minecraft.setScreenAndShow(new FeedbackScreen(this, "chyba"))));
            rows.add(action(SECTION_ABOUT, "Napad na vylepseni", "Nove funkce uz nepribyvaji, napady se ale ctou",
                    "Poslat", () -> minecraft.setScreenAndShow(new FeedbackScreen(this, "napad"))));
        }
    }

    /** Radka s hodnotou, kterou lze prepnout dalsim klepnutim na tlacitko vpravo. */
    private Row option(int section, String label, String hint, Supplier<Component> value, Runnable action) {
        // The label is read from the supplier at creation and again after each action, so the
        // button shows the value the action just stored.
        Button widget = addRenderableWidget(Button.builder(value.get(), button -> {
            action.run();
            button.setMessage(value.get());
        }).bounds(0, 0, VALUE_WIDTH, TAB_HEIGHT).build());
        return new Row(section, label, hint, widget);
    }

    /** Radka s jednorazovou akci a popiskem na tlacitku. */
    private Row action(int section, String label, String hint, String button, Runnable action) {
        // The button text stays fixed; only the action runs on press.
        Button widget = addRenderableWidget(Button.builder(Component.literal(button),
                press -> action.run()).bounds(0, 0, VALUE_WIDTH, TAB_HEIGHT).build());
        return new Row(section, label, hint, widget);
    }

    private void refreshTabs() {
        for (int i = 0; i < tabs.size(); i++) {
            // The selected tab is inactive, so it looks pressed and cannot be clicked again.
            tabs.get(i).active = i != section;
        }
    }

    private int contentTop() {
        return panelY + HEADER_HEIGHT;
    }

    private int contentHeight() {
        // Example: panelHeight 346 gives 346 - 40 - 34 = 272 px for rows.
        return panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT;
    }

    private int visibleRows() {
        int count = 0;
        for (Row row : rows) {
            if (row.section == section) {
                count++;
            }
        }
        return count;
    }

    private int maxScroll() {
        int extra = section == SECTION_ABOUT ? aboutHeight() : 0;
        // The About section adds the credits block under its rows. Example: window height 240
        // gives edgeTop 33, panelHeight 174 and content height 100; with two About rows and
        // non-empty credits, 2*26 + 93 - 100 = 45 px of scroll.
        return Math.max(0, visibleRows() * ROW_HEIGHT + extra - contentHeight());
    }

    /** Rozmisti zalozky, radky i tlacitka podle aktualniho rozliseni a posunu. */
    private void reposition() {
        int contentX = panelX + sidebarWidth;
        int contentW = panelWidth - sidebarWidth;

        // Tabs are stacked from 4 px below the header, 22 px apart, inset 4 px from the panel
        // edge.
        int tabY = contentTop() + 4;
        for (Button tab : tabs) {
            tab.setWidth(sidebarWidth - 8);
            tab.setX(panelX + 4);
            tab.setY(tabY);
            tabY += TAB_HEIGHT + 2;
        }

        // Clamping here handles a scroll value left over from a taller window or another section;
        // the max comes last so an empty range yields 0.
        scroll = Math.min(scroll, maxScroll());
        scroll = Math.max(0, scroll);

        int top = contentTop();
        int bottom = top + contentHeight();
        int y = top + 6 - scroll;
        // Keeps at least 90 px for the label. Example: contentW 552 gives 434, capped at 132;
        // contentW 162 gives 44, raised to 70.
        int valueWidth = Math.min(VALUE_WIDTH, Math.max(70, contentW - PADDING * 2 - 90));
        for (Row row : rows) {
            if (row.section != section) {
                // Rows of other sections are hidden so their buttons are neither drawn nor
                // pressable.
                row.widget.visible = false;
                continue;
            }
            row.y = y;
            // A button is shown only when it fits fully between header and footer; a partly
            // scrolled row keeps its clipped text but loses its button.
            boolean inside = y >= top && y + TAB_HEIGHT <= bottom;
            row.widget.visible = inside;
            row.widget.setWidth(valueWidth);
            // Buttons are right-aligned, PADDING from the panel's right edge.
            row.widget.setX(contentX + contentW - PADDING - valueWidth);
            row.widget.setY(y);
            y += ROW_HEIGHT;
        }

        // Footer buttons sit 7 px below the footer's top edge.
        int footerY = panelY + panelHeight - FOOTER_HEIGHT + 7;
        tierlistButton.setX(panelX + PADDING);
        tierlistButton.setY(footerY);
        doneButton.setX(panelX + panelWidth - PADDING - 90);
        doneButton.setY(footerY);

        int linkY = 5;
        // The link and notice buttons are placed against the window's top-right corner rather than
        // the panel, with the notice outermost and each link 92 px wide plus a 4 px gap further
        // left.
        int noticeX = width - 24 - 5;
        notice.setX(noticeX);
        notice.setY(linkY);
        officialLink.setX(noticeX - 92 - 4);
        officialLink.setY(linkY + 1);
        unofficialLink.setX(noticeX - 92 - 4 - 92 - 4);
        unofficialLink.setY(linkY + 1);
        // On windows 320 px wide or narrower the two links are hidden and only the notice remains.
        boolean room = width > 320;
        officialLink.visible = room;
        unofficialLink.visible = room;
    }

    // Popisky voleb.

    private static Component gamemodeLabel() {
        return Component.literal(Gamemodes.label(ConfigManager.getConfig().gamemode));
    }

    private static Component showLabel() {
        return Component.literal(Gamemodes.showLabel(ConfigManager.getConfig().show));
    }

    private static void cycleShow() {
        String current = ConfigManager.getConfig().show;
        // indexOf gives -1 for an unknown stored value, so (−1 + 1) % size selects the first mode;
        // the last mode wraps to the first.
        int index = Gamemodes.SHOW_MODES.indexOf(current);
        Gamemodes.applyShow(Gamemodes.SHOW_MODES.get((index + 1) % Gamemodes.SHOW_MODES.size()));
    }

    /** Pocet oblibenych v zavorce, prazdne pri nule. */
    private static Component favoriteCount() {
        int count = PlayerBook.favoriteCount();
        // Appended to the highlight label, e.g. " (3)" with three favorites, or nothing with none.
        return Component.literal(count == 0 ? "" : " (" + count + ")");
    }

    private static Component highlightLabel() {
        boolean on = ConfigManager.getConfig().highlightFavorites;
        return Component.literal(on ? "\u2605 jmeno" : "Bez \u2605").append(favoriteCount());
    }

    private static Component announceLabel() {
        return Component.literal(ConfigManager.getConfig().announceFavorites ? "Do chatu" : "Mlcet");
    }

    private static Component conflictLabel() {
        if (!ConfigManager.getConfig().conflictWarnings) {
            return Component.literal("Nehlidat");
        }
        // The count of detected mods appears only while watching is on.
        int found = ModConflicts.detected().size();
        return Component.literal(found == 0 ? "Hlidat" : "Hlidat (" + found + ")");
    }

    private static Component intervalLabel() {
        return Component.literal(ConfigManager.getConfig().cacheMinutes + " min");
    }

    private static void cycleInterval() {
        ModConfig config = ConfigManager.getConfig();
        // A stored value missing from INTERVALS falls back to the first entry. Example: 5 becomes
        // 10, 60 wraps to 1, 7 becomes 1.
        int next = INTERVALS[0];
        for (int i = 0; i < INTERVALS.length; i++) {
            if (INTERVALS[i] == config.cacheMinutes) {
                next = INTERVALS[(i + 1) % INTERVALS.length];
                break;
            }
        }
        config.cacheMinutes = next;
        ConfigManager.save();
        // Suffixes are cleared after the new interval is saved.
        SuffixCache.clear();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        // Running both every frame lets a resize or a scroll from mouseScrolled take effect
        // without re-running init.
        layout();
        reposition();

        // Drawn back to front: scrim, tint gradient, stripes, then the panel gradient.
        extractor.fill(0, 0, width, height, COLOR_SCRIM);
        extractor.fillGradient(0, 0, width, height, TINT_TOP, TINT_BOTTOM);
        Stripes.draw(extractor, 0, 0, width, height);
        extractor.fillGradient(panelX, panelY, panelX + panelWidth, panelY + panelHeight,
                COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);

        // The sidebar strip spans only between header and footer, the same band as the content
        // area.
        extractor.fill(panelX, panelY + HEADER_HEIGHT, panelX + sidebarWidth, panelY + panelHeight - FOOTER_HEIGHT, COLOR_SIDEBAR);
        extractor.fillGradient(panelX, panelY, panelX + panelWidth, panelY + HEADER_HEIGHT - 2,
                COLOR_HEADER_TOP, COLOR_HEADER_BOTTOM);
        // The last 2 px of the header form an accent line; the header gradient stops just above
        // it.
        extractor.fill(panelX, panelY + HEADER_HEIGHT - 2, panelX + panelWidth, panelY + HEADER_HEIGHT, COLOR_ACCENT);

        GlassEdge.draw(extractor, panelX, panelY, panelWidth, panelHeight, COLOR_ACCENT);

        extractor.text(font, Component.literal("CZ/SK TierTagger").withStyle(s -> s.withBold(true)),
                panelX + PADDING, panelY + 14, COLOR_ACCENT, true);
        extractor.text(font, Component.literal(SECTIONS[section]), panelX + sidebarWidth + PADDING,
                panelY + 14, COLOR_MUTED, true);

        // Content is drawn before super so the buttons appear on top of row hover bands and text.
        content(extractor, mouseX, mouseY);
        // Tlacitka vykresli super.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }

    private void content(GuiGraphicsExtractor extractor, int mouseX, int mouseY) {
        int contentX = panelX + sidebarWidth;
        int contentW = panelWidth - sidebarWidth;
        int top = contentTop();
        int bottom = top + contentHeight();

        // Orez -- jinak by radky presahovaly pres hlavicku a patku panelu.
        extractor.enableScissor(contentX, top, contentX + contentW, bottom);

        // Stays at the column top when the section has no rows, so the data age line or credits
        // start there.
        int lastY = top + 6;
        for (Row row : rows) {
            if (row.section != section) {
                continue;
            }
            // Updated before the visibility check so text drawn after the loop lands below the
            // last row even when that row is scrolled out.
            lastY = row.y + ROW_HEIGHT;
            // Kresli jen radky, ktere jsou videt.
            if (row.y + ROW_HEIGHT < top || row.y > bottom) {
                continue;
            }
            // The hover test covers the button's 20 px height and the whole content width.
            boolean hovered = mouseY >= row.y && mouseY < row.y + TAB_HEIGHT
                    && mouseX >= contentX && mouseX < contentX + contentW;
            if (hovered) {
                extractor.fill(contentX + 4, row.y - 3, contentX + contentW - 4, row.y + TAB_HEIGHT + 3, COLOR_ROW);
            }
            extractor.text(font, Component.literal(row.label), contentX + PADDING, row.y + 1, COLOR_TEXT, true);
            extractor.text(font, Component.literal(row.hint), contentX + PADDING, row.y + 11, COLOR_MUTED, true);
        }

        if (section == SECTION_DATA) {
            // A negative age means no data has been loaded yet.
            String age = DataFetcher.getDataAgeMinutes() < 0
                    ? "Data se jeste nenacetla."
                    : "Data jsou stara " + DataFetcher.getDataAgeMinutes() + " min.";
            extractor.text(font, Component.literal(age), contentX + PADDING, lastY + 6, COLOR_MUTED, true);
        }

        if (section == SECTION_ABOUT) {
            // This block's height is what aboutHeight reports to maxScroll.
            about(extractor, contentX, lastY + 6, contentW);
        }

        extractor.disableScissor();
    }

    /** Vyska sekce O modu pod radkami. */
    private int aboutHeight() {
        // Must match the offsets in about and thanks: name at 0, notice lines at 14 and 24, and
        // the credits title at 42 with two name lines below it.
        return 58 + (Credits.THANKS.isEmpty() ? 0 : 35);
    }

    /** Pripis autorum; odznak se kresli jen tehdy, kdyz existuje. */
    private void about(GuiGraphicsExtractor extractor, int x, int y, int width) {
        // When no badge is returned, the names start at the left padding.
        Component badge = ShowedTier.tagBadge("vorlik_main");
        int nameX = x + PADDING;
        if (badge != null) {
            extractor.text(font, badge, nameX, y, COLOR_TEXT, true);
            // Names shift right by the badge width plus a 6 px gap.
            nameX += this.font.width(badge) + 6;
        }
        extractor.text(font, Component.literal("Vorlik & Zelenka"), nameX, y, COLOR_MUTED, true);

        extractor.text(font, Component.literal("Mod uz nedostane nove funkce - jen").withStyle(s -> s.withColor(0xFFE8BA3A)),
                x + PADDING, y + 14, COLOR_MUTED, true);
        extractor.text(font, Component.literal("aktualizace pro nove verze a opravy.").withStyle(s -> s.withColor(0xFFE8BA3A)),
                x + PADDING, y + 24, COLOR_MUTED, true);

        thanks(extractor, x + PADDING, y + 42, width - PADDING * 2);
    }

    /**
     * Pripis lidem, kteri modu pomohli. Nejvyse dve radky, zbytek se shrne jako " +N".
     */
    private void thanks(GuiGraphicsExtractor extractor, int x, int y, int limit) {
        if (Credits.THANKS.isEmpty()) {
            return;
        }
        extractor.text(font, Component.literal(Credits.TITLE), x, y, COLOR_MUTED, true);

        int index = 0;
        // Names are packed greedily, at most two lines; the second line leaves room for a " +N"
        // count of the names that do not fit.
        for (int line = 0; line < 2 && index < Credits.THANKS.size(); line++) {
            boolean last = line == 1;
            StringBuilder text = new StringBuilder();
            while (index < Credits.THANKS.size()) {
                String name = Credits.THANKS.get(index);
                String candidate = text.length() == 0 ? name : text + ", " + name;
                int rest = Credits.THANKS.size() - index - 1;
                // Example with five names where line one took two: on line two name 3 fits with "
                // +2" reserved, name 4 does not fit with " +1", so the line reads "name3 +2".
                int reserve = last && rest > 0 ? font.width(" +" + rest) : 0;
                if (font.width(candidate) + reserve > limit) {
                    break;
                }
                text.setLength(0);
                text.append(candidate);
                index++;
            }
            // A name wider than the limit ends the credits here, leaving only the title or the
            // first line.
            if (text.length() == 0) {
                return;
            }
            if (last && index < Credits.THANKS.size()) {
                text.append(" +").append(Credits.THANKS.size() - index);
                // Setting index to the size ends the loop after the summarized line.
                index = Credits.THANKS.size();
            }
            // The name lines sit 13 and 24 px below the title.
            extractor.text(font, Component.literal(text.toString()), x, y + 13 + line * 11, COLOR_TEXT, true);
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        // Scrolling is taken only when the section overflows; a positive vertical value (wheel up)
        // lowers the offset. Otherwise the event goes to super.
        if (maxScroll() > 0) {
            scroll = clamp(scroll - (int) (vertical * SCROLL_STEP), 0, maxScroll());
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, horizontal, vertical);
    }

    @Override
    public void onClose() {
        // Closing returns to the screen this one was opened from.
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the settings are open.
        return false;
    }

    /**
     * The body is empty; the backdrop comes from the fills at the start of extractRenderState.
     */
    @Override
    public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
    }
}
