/*
 * Lists the mods that ModConflicts reports as possibly also writing text next to player names, in
 * a panel centred in the window. init reads ModConflicts.detected() and works out the layout each
 * time the screen is initialised, and the render pass only reads the fields it set. When the list
 * is longer than the window allows, the rows that do not fit are folded into one "+N dalsich"
 * line. The acknowledge button calls ModConflicts.remember before going back to the parent screen.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.compat.ModConflicts;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Upozorneni na nainstalovane mody, ktere si mozna taky pisou text ke jmenum.
 * Tlacitko si je zapamatuje jako videne a vrati se zpet.
 */
public class ConflictScreen extends Screen {

    private static final int PANEL_WIDTH = 320;
    private static final int PADDING = 14;
    private static final int HEADER_HEIGHT = 52;
    private static final int ROW_HEIGHT = 24;
    private static final int FOOTER_HEIGHT = 52;

    private static final int COLOR_SCRIM = 0xC0000000;
    private static final int COLOR_PANEL_TOP = 0xF4242630;
    private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
    private static final int COLOR_ACCENT = 0xFFE8BA3A;
    private static final int COLOR_TEXT = 0xFFE8E8EC;
    private static final int COLOR_MUTED = 0xFF8A8D99;

    private final Screen parent;
    private List<ModConflicts.Conflict> conflicts = List.of();
    /**
     * Layout values written by init and read by extractRenderState; shownRows is how many
     * conflicts get their own row.
     */
    private int panelX, panelY, panelHeight, shownRows;

    public ConflictScreen(Screen parent) {
        super(Component.literal("CZSK Tiery - konflikty modu"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        conflicts = ModConflicts.detected();
        // kolik modu se vejde; zbytek se shrne do jedne radky
        int fit = Math.max(1, (height - 20 - HEADER_HEIGHT - FOOTER_HEIGHT) / ROW_HEIGHT);
        // On overflow one slot is kept for the summary line, so with fit 4 and 6 conflicts, 3 rows
        // are drawn plus "+3 dalsich". With fit 1 and any overflow, no rows are drawn and only the
        // summary shows.
        shownRows = conflicts.size() <= fit ? conflicts.size() : fit - 1;
        int rows = Math.min(conflicts.size(), fit);
        // Rows counts every occupied slot, the summary included. With an empty list the panel is
        // only header plus footer.
        panelHeight = HEADER_HEIGHT + rows * ROW_HEIGHT + FOOTER_HEIGHT;
        panelX = (width - PANEL_WIDTH) / 2;
        panelY = (height - panelHeight) / 2;

        addRenderableWidget(Button.builder(Component.literal("Rozumim"), button -> {
            // Only this button calls remember; closing with Escape goes through onClose alone and
            // skips it.
            ModConflicts.remember();
            onClose();
        }).bounds(panelX + PANEL_WIDTH / 2 - 50, panelY + panelHeight - 28, 100, 20).build());
        // Notice button sits in the top-right corner, 5px from the edges and 24px wide.
        addRenderableWidget(Notice.button(width - 24 - 5, 5));
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractor.fill(0, 0, width, height, COLOR_SCRIM);
        extractor.fillGradient(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelHeight,
                COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
        GlassEdge.draw(extractor, panelX, panelY, PANEL_WIDTH, panelHeight, COLOR_ACCENT);

        int x = panelX + PADDING;
        extractor.text(font, Component.literal("MOZNE KONFLIKTY").withStyle(s -> s.withBold(true)),
                x, panelY + PADDING, COLOR_ACCENT, true);
        extractor.text(font, Component.literal("Tyto mody si mozna taky pisou text ke jmenum,"),
                x, panelY + PADDING + 14, COLOR_MUTED, true);
        extractor.text(font, Component.literal("stitky se pak muzou zdvojit nebo prekryt."),
                x, panelY + PADDING + 24, COLOR_MUTED, true);

        int y = panelY + HEADER_HEIGHT;
        for (int i = 0; i < shownRows; i++) {
            ModConflicts.Conflict conflict = conflicts.get(i);
            // Each 24px row holds the mod name, with the reason 10px lower and indented 8px.
            extractor.text(font, Component.literal(conflict.name()), x, y, COLOR_TEXT, true);
            extractor.text(font, Component.literal(conflict.reason()), x + 8, y + 10, COLOR_MUTED, true);
            y += ROW_HEIGHT;
        }
        // y has already moved past the last drawn row, so the summary lands in the slot that was
        // kept for it.
        if (shownRows < conflicts.size()) {
            extractor.text(font, Component.literal("+" + (conflicts.size() - shownRows) + " dalsich"),
                    x, y, COLOR_MUTED, true);
        }

        extractor.text(font, Component.literal("Hlidani jde vypnout v nastaveni (Konflikty)."),
                x, panelY + panelHeight - FOOTER_HEIGHT + 6, COLOR_MUTED, true);

        // Called last, so the widgets added in init are drawn over the panel and the scrim.
        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }
}
