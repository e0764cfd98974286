/*
 * Edits the tag style settings in the shared config: badge template, separator, custom colour, and
 * whether tiers use their own colours. Each edit box's responder writes into the config object as
 * the text changes, and the toggle button flips `tierColors` directly. Every frame redraws a
 * preview through `ShowedTier`, so edits show up as they are typed. The config is saved and
 * `SuffixCache` is cleared only when the screen is removed.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.ModConfig;
import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.SuffixCache;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * How tier badges are shown above every player: the template, the separator, a custom colour
 * and whether each tier gets its own colour or the custom one. Changes apply as you type.
 */
public class TagStyleScreen extends Screen {

    private static final int PANEL_WIDTH = 340;
    /**
     * All positions inside the panel are fixed offsets from `panelX`/`panelY`; the panel is
     * centred in `init()`.
     */
    private static final int PANEL_HEIGHT = 244;
    private static final int PADDING = 14;

    // a sample shown in the preview, so every change is visible without touching a player
    private static final String SAMPLE_MODE = "crystal";
    private static final String SAMPLE_SUBTIER = "speed";
    /**
     * Fixed score passed to `ShowedTier.badge` for both preview rows.
     */
    private static final int SAMPLE_SCORE = 32;

    private static final int COLOR_SCRIM = 0xC0000000;
    private static final int COLOR_PANEL_TOP = 0xF4242630;
    private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
    private static final int COLOR_GLOW_TOP = 0xFF5BC8F5;
    private static final int COLOR_GLOW_BOTTOM = 0xFF2B5F78;
    private static final int COLOR_PREVIEW_BG = 0x40000000;
    private static final int COLOR_TEXT = 0xFFE8E8EC;
    private static final int COLOR_MUTED = 0xFF8A8D99;

    private final Screen parent;
    private int panelX, panelY;

    private EditBox format;
    private EditBox separator;
    private EditBox color;
    /**
     * Kept so `reset()` can refresh its label after restoring `tierColors`.
     */
    private Button colorsButton;

    public TagStyleScreen(Screen parent) {
        super(Component.literal("CZSK Tiery - vzhled stitku"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        panelX = (this.width - PANEL_WIDTH) / 2;
        panelY = (this.height - PANEL_HEIGHT) / 2;
        ModConfig config = ConfigManager.getConfig();

        int field = PANEL_WIDTH - PADDING * 2;
        // With a 340 panel: field = 312 and half = (312-8)/2 = 152, leaving an 8-pixel gap between
        // separator and colour.
        int half = (field - 8) / 2;

        // template for the badge text
        format = field(panelX + PADDING, panelY + 78, field, "Sablona", config.tagFormat);
        // Each responder writes straight into the live config object; nothing is copied back
        // later.
        format.setResponder(value -> config.tagFormat = value);

        separator = field(panelX + PADDING, panelY + 114, half, "Oddelovac", config.tagSeparator);
        separator.setResponder(value -> config.tagSeparator = value);
        // hex colour, #RRGGBB
        color = field(panelX + PADDING + half + 8, panelY + 114, half, "Barva", config.tagColor);
        color.setResponder(value -> config.tagColor = value);

        colorsButton = addRenderableWidget(Button.builder(colorsLabel(), button -> {
            config.tierColors = !config.tierColors;
            button.setMessage(colorsLabel());
        }).bounds(panelX + PADDING, panelY + 146, field, 20).build());

        addRenderableWidget(Button.builder(Component.literal("Vychozi"), button -> reset())
                .bounds(panelX + PADDING, panelY + PANEL_HEIGHT - 30, 100, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), button -> onClose())
                .bounds(panelX + PANEL_WIDTH - PADDING - 100, panelY + PANEL_HEIGHT - 30, 100, 20).build());

        addRenderableWidget(Notice.button(this.width - 24 - 5, 5));
    }

    private EditBox field(int x, int y, int width, String label, String value) {
        EditBox widget = new EditBox(font, x, y, width, 18, Component.literal(label));
        // The limit is set before `setValue`, so a longer stored value is cut to 48 characters in
        // the box.
        widget.setMaxLength(48);
        // A null config value shows as an empty box.
        widget.setValue(value == null ? "" : value);
        return addRenderableWidget(widget);
    }

    /**
     * `setValue` passes through each box's responder, which writes the default into the config.
     * `tierColors` has no box, so it is set directly and its button label refreshed by hand.
     */
    private void reset() {
        // back to the defaults, tier colours included
        ModConfig config = ConfigManager.getConfig();
        config.tierColors = true;
        format.setValue(ModConfig.DEFAULT_TAG_FORMAT);
        separator.setValue(ModConfig.DEFAULT_TAG_SEPARATOR);
        color.setValue(ModConfig.DEFAULT_TAG_COLOR);
        colorsButton.setMessage(colorsLabel());
    }

    private static Component colorsLabel() {
        // Reads the config at call time, so it always names the current state, not the next one.
        return Component.literal(ConfigManager.getConfig().tierColors
                ? "Barvy podle tieru" : "Jedna vlastni barva");
    }

    @Override
    public void removed() {
        // saved once here rather than on every keystroke
        ConfigManager.save();
        // Clears the suffix cache after saving, so tags render again with the new style.
        SuffixCache.clear();
        super.removed();
    }

    @Override
    public void onClose() {
        this.minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float partialTick) {
        extractor.fill(0, 0, this.width, this.height, COLOR_SCRIM);
        int right = panelX + PANEL_WIDTH;
        int bottom = panelY + PANEL_HEIGHT;
        extractor.fillGradient(panelX - 2, panelY - 2, right + 2, bottom + 2, COLOR_GLOW_TOP, COLOR_GLOW_BOTTOM);
        extractor.fillGradient(panelX, panelY, right, bottom, COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);

        extractor.text(font, Component.literal("VZHLED STITKU").withStyle(s -> s.withBold(true)),
                panelX + PADDING, panelY + PADDING - 2, COLOR_GLOW_TOP, true);

        preview(extractor);

        extractor.text(font, Component.literal("Sablona"), panelX + PADDING, panelY + 66, COLOR_MUTED, true);
        extractor.text(font, Component.literal("Oddelovac"), panelX + PADDING, panelY + 102, COLOR_MUTED, true);
        // Same x as the colour box: padding plus half plus the 8-pixel gap.
        extractor.text(font, Component.literal("Barva (#RRGGBB)"),
                panelX + PADDING + ((PANEL_WIDTH - PADDING * 2 - 8) / 2) + 8, panelY + 102, COLOR_MUTED, true);

        // Lists the placeholders the template field accepts.
        extractor.text(font, Component.literal("Znacky: {icon} {kit} {tier} {points}"),
                panelX + PADDING, panelY + 172, COLOR_MUTED, true);
        extractor.text(font, Component.literal("Vlastni barva plati, kdyz barvy tieru vypnes."),
                panelX + PADDING, panelY + 184, COLOR_MUTED, true);

        super.extractRenderState(extractor, mouseX, mouseY, partialTick);
    }

    /** A sample name with one badge per row, rendered from the current values. */
    private void preview(GuiGraphicsExtractor extractor) {
        int boxX = panelX + PADDING;
        int boxY = panelY + 30;
        // A 28-high strip holding two 12-pixel rows, at offsets 4 and 16.
        extractor.fill(boxX, boxY, panelX + PANEL_WIDTH - PADDING, boxY + 28, COLOR_PREVIEW_BG);
        line(extractor, SAMPLE_MODE, boxY + 4);
        line(extractor, SAMPLE_SUBTIER, boxY + 16);
    }

    private void line(GuiGraphicsExtractor extractor, String mode, int y) {
        // Draws the name, then the separator, then the badge, moving x along by each piece's
        // width.
        int x = panelX + PADDING + 6;
        extractor.text(font, Component.literal("Steve"), x, y, COLOR_TEXT, true);
        x += font.width("Steve");

        Component separator = ShowedTier.separator();
        extractor.text(font, separator, x, y, COLOR_TEXT, true);
        x += font.width(separator);

        Component badge = ShowedTier.badge(mode, SAMPLE_SCORE);
        // A null badge is skipped, so the row then shows only the name and separator.
        if (badge != null) extractor.text(font, badge, x, y, COLOR_TEXT, true);
    }
}
