/*
 * Shows one player's tier progress as a panel with a bar graph of total score over time and a list
 * of recent tier changes. init loads snapshots and changes from TierHistory for the nick, sizes
 * and centres the panel from that data, and adds the Done and notice buttons. Each frame draws a
 * scrim and a glowing panel, then the header, graph and change list stacked top to bottom, and
 * finally the widgets. Closing goes back to the parent screen.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.local.TierHistory;
import cz.sk.tiertagger.tiers.TierTable;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Obrazovka postupu hraci: sloupcovy graf celkoveho skore v case + rozpis
 * jednotlivych zmen (kdy, ktery mod, odkud -> kam). Data lezi v
 * {@link TierHistory}.
 */
public class ProgressScreen extends Screen {

    private static final int PANEL_WIDTH = 400;
    private static final int PADDING = 14;
    private static final int HEADER_HEIGHT = 40;
    private static final int GRAPH_HEIGHT = 90;
    private static final int ROW_HEIGHT = 12;
    private static final int FOOTER_HEIGHT = 34;
    /**
     * Caps how many changes are fetched, and so also how tall the panel wants to be.
     */
    private static final int MAX_CHANGES = 8;

    private static final int COLOR_SCRIM = 0xC0000000;
    private static final int COLOR_PANEL_TOP = 0xF4242630;
    private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
    private static final int COLOR_GLOW_TOP = 0xFF5BC8F5;
    private static final int COLOR_GLOW_BOTTOM = 0xFF2B5F78;
    private static final int COLOR_BORDER = 0xFF3A3962;
    private static final int COLOR_TEXT = 0xFFE8E8EC;
    private static final int COLOR_MUTED = 0xFF8A8D99;
    private static final int COLOR_UP = 0xFF6FCF7A;
    private static final int COLOR_DOWN = 0xFFE06C6C;
    private static final int COLOR_BAR = 0x805BC8F5;
    private static final int COLOR_GRAPH_BG = 0x30000000;

    /**
     * Formats as day.month. only; the zone is needed because an Instant has no calendar fields
     * without one.
     */
    private static final DateTimeFormatter DATE =
            DateTimeFormatter.ofPattern("d.M.").withZone(ZoneId.systemDefault());

    private final String nick;
    private final Screen parent;

    /**
     * Empty lists until init runs, so rendering never sees null.
     */
    private List<TierHistory.Snapshot> snapshots = List.of();
    private List<TierHistory.Change> changes = List.of();

    /**
     * Set in init and used by every render method; all layout is relative to these.
     */
    private int panelX;
    private int panelY;
    private int panelHeight;

    public ProgressScreen(String nick, Screen parent) {
        super(Component.literal("CZSK Tiery - postup"));
        this.nick = nick;
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Reloaded each time init runs, so the screen shows the history as it is at that moment.
        this.snapshots = TierHistory.snapshots(this.nick);
        this.changes = TierHistory.changes(this.nick, MAX_CHANGES);

        // Title row plus one row per change, with at least one row kept for the empty message.
        // Example: 8 changes give 12 + 8 * 12 = 108, so natural is 40 + 90 + 14 + 108 + 34 = 286.
        int listHeight = ROW_HEIGHT + Math.max(1, changes.size()) * ROW_HEIGHT;
        int natural = HEADER_HEIGHT + GRAPH_HEIGHT + 14 + listHeight + FOOTER_HEIGHT;
        // Fits the window with 10 px margins but never shrinks below 160. Example: height 240
        // gives min(286, 220) = 220; rows that no longer fit are skipped in renderChanges.
        this.panelHeight = Math.min(natural, Math.max(160, this.height - 20));
        this.panelX = (this.width - PANEL_WIDTH) / 2;
        this.panelY = (this.height - this.panelHeight) / 2;

        // Centred 100 px button placed 25 px above the panel bottom, inside the footer area.
        this.addRenderableWidget(Button.builder(
                Component.translatable("gui.done"), button -> this.onClose()
        ).bounds(this.panelX + PANEL_WIDTH / 2 - 50,
                this.panelY + this.panelHeight - 25, 100, 20).build());

        // Placed in the top-right corner of the whole screen, 5 px from the top, not inside the
        // panel.
        this.addRenderableWidget(Notice.button(
                this.width - 24 - 5, 5));
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(this.parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The glow rectangle is 2 px larger on each side, so drawing the panel over it leaves a
        // gradient border.
        graphics.fill(0, 0, this.width, this.height, COLOR_SCRIM);
        graphics.fillGradient(this.panelX - 2, this.panelY - 2,
                this.panelX + PANEL_WIDTH + 2, this.panelY + this.panelHeight + 2,
                COLOR_GLOW_TOP, COLOR_GLOW_BOTTOM);
        graphics.fillGradient(this.panelX, this.panelY,
                this.panelX + PANEL_WIDTH, this.panelY + this.panelHeight,
                COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);

        renderHeader(graphics);

        int graphY = this.panelY + HEADER_HEIGHT + 6;
        renderGraph(graphics, graphY);

        int listY = graphY + GRAPH_HEIGHT + 8;
        renderChanges(graphics, listY);

        // Called last so the buttons are drawn on top of the panel.
        super.extractRenderState(graphics, mouseX, mouseY, delta);
    }

    private void renderHeader(GuiGraphicsExtractor g) {
        g.text(this.font, Component.literal("POSTUP - " + this.nick).withStyle(s -> s.withBold(true)),
                this.panelX + PADDING, this.panelY + 12, COLOR_GLOW_TOP, true);

        String sub;
        if (this.snapshots.isEmpty()) {
            sub = "Zatim nic - prvni zmena se ulozi, az k ni dojde";
        } else {
            // The first snapshot is treated as the oldest and the last as the newest.
            long first = this.snapshots.get(0).time;
            sub = this.snapshots.size() + " zaznamu, nejstarsi z " + DATE.format(Instant.ofEpochMilli(first));
        }
        g.text(this.font, Component.literal(sub), this.panelX + PADDING, this.panelY + 25, COLOR_MUTED, true);

        g.fill(this.panelX, this.panelY + HEADER_HEIGHT, this.panelX + PANEL_WIDTH,
                this.panelY + HEADER_HEIGHT + 1, COLOR_BORDER);
    }

    private void renderGraph(GuiGraphicsExtractor g, int graphY) {
        int gx = this.panelX + PADDING;
        int gw = PANEL_WIDTH - PADDING * 2;

        g.fill(gx, graphY, gx + gw, graphY + GRAPH_HEIGHT, COLOR_GRAPH_BG);

        if (this.snapshots.isEmpty()) {
            g.centeredText(this.font, Component.literal("zadna data"),
                    this.panelX + PANEL_WIDTH / 2, graphY + GRAPH_HEIGHT / 2 - 4, COLOR_MUTED);
            return;
        }

        // Starting at 1 keeps the division below from dividing by zero when every total is 0.
        int max = 1;
        for (TierHistory.Snapshot s : this.snapshots) {
            max = Math.max(max, s.total());
        }

        // sloupec na snimek, ale nikdy tenci nez 2 px
        int barW = Math.max(2, gw / this.snapshots.size());
        // Leaves a 1 px gap between bars while keeping each bar at least 1 px wide.
        int drawn = Math.max(1, barW - 1);

        for (int i = 0; i < this.snapshots.size(); i++) {
            int value = this.snapshots.get(i).total();
            // Bar height scales to the largest total. Example: max 200 and value 50 give round(90
            // * 0.25) = 23 px.
            int h = Math.round(GRAPH_HEIGHT * (value / (float) max));
            int x = gx + i * barW;
            // With the 2 px minimum, more than 186 snapshots overflow the 372 px graph; drawing
            // stops at the first bar past the right edge, so the later snapshots are not shown.
            if (x + drawn > gx + gw) break;
            g.fill(x, graphY + GRAPH_HEIGHT - h, x + drawn, graphY + GRAPH_HEIGHT, COLOR_BAR);
        }

        g.text(this.font, Component.literal(max + " b"), gx + 3, graphY + 3, COLOR_MUTED, true);
        int latest = this.snapshots.get(this.snapshots.size() - 1).total();
        Component now = Component.literal("ted " + latest + " b");
        // Right-aligned by measuring the text width, with 3 px inset.
        g.text(this.font, now, gx + gw - this.font.width(now) - 3, graphY + 3, COLOR_TEXT, true);
    }

    private void renderChanges(GuiGraphicsExtractor g, int listY) {
        g.text(this.font, Component.literal("ZMENY"), this.panelX + PADDING, listY, COLOR_GLOW_TOP, true);
        int y = listY + ROW_HEIGHT;

        if (this.changes.isEmpty()) {
            g.text(this.font, Component.literal("Zadna zmena od instalace modu."),
                    this.panelX + PADDING, y, COLOR_MUTED, true);
            return;
        }

        for (TierHistory.Change c : this.changes) {
            // Stops before the footer so rows never overlap the Done button.
            if (y + ROW_HEIGHT > this.panelY + this.panelHeight - FOOTER_HEIGHT) break;
            renderChange(g, c, y);
            y += ROW_HEIGHT;
        }
    }

    private void renderChange(GuiGraphicsExtractor g, TierHistory.Change c, int y) {
        int x = this.panelX + PADDING;

        g.text(this.font, Component.literal(DATE.format(Instant.ofEpochMilli(c.time()))), x, y, COLOR_MUTED, true);

        Component icon = ShowedTier.icon(c.mode());
        // 34 px leaves room for the date; the mode name shifts 11 px right only when the mode has
        // an icon.
        int modeX = x + 34;
        if (icon != null) {
            g.text(this.font, icon, modeX, y, COLOR_TEXT, true);
            modeX += 11;
        }
        g.text(this.font, Component.literal(TierTable.modeName(c.mode())), modeX, y, COLOR_TEXT, true);

        // Green only when the new score is higher than the old one; equal or lower is drawn red.
        boolean up = c.to() > c.from();
        Component delta = Component.literal(tier(c.from()) + " -> " + tier(c.to()));
        g.text(this.font, delta,
                this.panelX + PANEL_WIDTH - PADDING - this.font.width(delta), y,
                up ? COLOR_UP : COLOR_DOWN, true);
    }

    /**
     * Scores of 0 or below, or ones TierTable gives no name for, show as "-".
     */
    private static String tier(int score) {
        String name = score > 0 ? TierTable.tierName(score) : null;
        return name != null ? name : "-";
    }
}
