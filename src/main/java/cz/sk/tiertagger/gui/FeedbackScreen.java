/*
 * Form for sending a bug report ("chyba") or an idea (any other kind value) through
 * FeedbackSender. send checks the trimmed length and the cooldown locally and reports any failure
 * in a status line without sending. When both checks pass it sets a "sending" status, and the
 * FeedbackSender callback later replaces it with success or failure. extractRenderState draws
 * whatever status is stored, so the result appears on the next frame. The kind string picks the
 * title, hint and heading, and is passed to FeedbackSender unchanged.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.FeedbackSender;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Formular pro nahlaseni chyby ("chyba") nebo napadu ("napad"). Posila {@link FeedbackSender}.
 */
public class FeedbackScreen extends Screen {

    private static final int PANEL_WIDTH = 340;
    private static final int PANEL_HEIGHT = 150;
    private static final int PADDING = 14;

    private static final int COLOR_SCRIM = 0xC0000000;
    private static final int COLOR_PANEL_TOP = 0xF4242630;
    private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
    private static final int COLOR_ACCENT = 0xFF5BC8F5;
    private static final int COLOR_MUTED = 0xFF8A8D99;
    private static final int COLOR_OK = 0xFF6FCF7A;
    private static final int COLOR_ERROR = 0xFFE06C6C;

    private final Screen parent;
    /**
     * Only the exact value "chyba" selects the bug labels; every other value gets the idea labels.
     */
    private final String kind;
    private int panelX, panelY;

    private EditBox text;
    /**
     * Status line text and its colour; an empty string means no line is drawn.
     */
    private String status = "";
    private int statusColor = COLOR_MUTED;

    public FeedbackScreen(Screen parent, String kind) {
        super(Component.literal("chyba".equals(kind) ? "Nahlasit chybu" : "Napad na vylepseni"));
        this.parent = parent;
        this.kind = kind;
    }

    @Override
    protected void init() {
        panelX = (width - PANEL_WIDTH) / 2;
        panelY = (height - PANEL_HEIGHT) / 2;
        int field = PANEL_WIDTH - PADDING * 2;

        // hodnota zustava i po zmene velikosti okna
        String old = text == null ? "" : text.getValue();
        // init runs again on every resize and builds a new EditBox, so the typed text is taken
        // from the old box before it is replaced.
        text = new EditBox(font, panelX + PADDING, panelY + 44, field, 20, Component.literal("Zprava"));
        text.setMaxLength(FeedbackSender.MAX_LENGTH);
        text.setValue(old);
        text.setHint(Component.literal("chyba".equals(kind) ? "Co se pokazilo a kdy..." : "Co by se hodilo...")
                .withStyle(s -> s.withColor(COLOR_MUTED)));
        addRenderableWidget(text);
        // Focus starts in the text field, so the player can type at once.
        setFocused(text);

        addRenderableWidget(Button.builder(Component.literal("Zpet"), button -> onClose())
                .bounds(panelX + PADDING, panelY + PANEL_HEIGHT - 30, 100, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Odeslat"), button -> send())
                .bounds(panelX + PANEL_WIDTH - PADDING - 100, panelY + PANEL_HEIGHT - 30, 100, 20).build());
        addRenderableWidget(Notice.button(width - 24 - 5, 5));
    }

    private void send() {
        // Trimmed first, so leading and trailing spaces do not count toward MIN_LENGTH.
        String message = text.getValue().trim();
        if (message.length() < FeedbackSender.MIN_LENGTH) {
            show("Zprava je moc kratka (aspon " + FeedbackSender.MIN_LENGTH + " znaku).", COLOR_ERROR);
            return;
        }
        // Checked only after the length, so a too-short message reports its length error first. A
        // positive value is the number of seconds left, shown to the player.
        long wait = FeedbackSender.cooldownLeft();
        if (wait > 0) {
            show("Pockej jeste " + wait + " s", COLOR_ERROR);
            return;
        }
        // Placeholder status until the callback runs; the callback only calls show, which stores
        // text and colour for the next frame.
        show("Odesilam...", COLOR_MUTED);
        FeedbackSender.send(kind, message, ok -> {
            if (ok) {
                show("Odeslano, diky!", COLOR_OK);
            } else {
                show("Odeslani se nepovedlo", COLOR_ERROR);
            }
        });
    }

    private void show(String message, int color) {
        status = message;
        statusColor = color;
    }

    @Override
    public void onClose() {
        minecraft.setScreenAndShow(parent);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
        extractor.fill(0, 0, width, height, COLOR_SCRIM);
        extractor.fillGradient(panelX, panelY, panelX + PANEL_WIDTH, panelY + PANEL_HEIGHT,
                COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
        GlassEdge.draw(extractor, panelX, panelY, PANEL_WIDTH, PANEL_HEIGHT, COLOR_ACCENT);

        int x = panelX + PADDING;
        extractor.text(font, Component.literal("chyba".equals(kind) ? "NAHLASIT CHYBU" : "NAPAD NA VYLEPSENI")
                .withStyle(s -> s.withBold(true)), x, panelY + PADDING, COLOR_ACCENT, true);
        extractor.text(font, Component.literal("Spolu se zpravou se posle verze modu a hry, nick"),
                x, panelY + PADDING + 12, COLOR_MUTED, true);
        extractor.text(font, Component.literal("a nastaveni, at se chyba da dohledat."),
                x, panelY + PADDING + 22, COLOR_MUTED, true);

        if (!status.isEmpty()) {
            // y 74 sits just below the text field, which spans panelY+44 to panelY+64.
            extractor.text(font, Component.literal(status), x, panelY + 74, statusColor, true);
        }

        super.extractRenderState(extractor, mouseX, mouseY, delta);
    }
}
