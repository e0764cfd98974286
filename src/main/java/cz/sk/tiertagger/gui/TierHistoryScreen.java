/*
 * Shows one player's test history as a scrollable list inside a centred panel, with the player's
 * head and a status subtitle in the header. init asks TestHistory to load, takes the current list
 * for the nick, sizes the panel from the row count and adds the buttons. tick re-shows the screen
 * once data arrives for a list that was empty when the screen opened. Each frame draws the scrim,
 * the panel, the header, and then either a centred message or the rows cut to the list area. The
 * scroll offset in pixels is shared by mouseScrolled, clampScroll, list and scrollbar.
 */
package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.skin.SkinService;
import cz.sk.tiertagger.tiers.TestHistory;
import cz.sk.tiertagger.tiers.TierTable;

import java.time.LocalDate;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Obrazovka s historií testů hráče: kdy byl testován, na jaký kit a jakou tier dostal.
 * Data viz {@link TestHistory}.
 */
public class TierHistoryScreen extends Screen {

	private static final int PANEL_WIDTH = 440;
	private static final int PADDING = 12;
	private static final int HEADER_HEIGHT = 56;
	private static final int FOOTER_HEIGHT = 36;
	private static final int ROW_HEIGHT = 24;
	private static final int SCROLLBAR_WIDTH = 4;
	private static final int HEAD_SCALE = 4;
	/**
	 * Side of the square head frame in pixels: an 8-pixel face drawn at scale 4, so 32.
	 */
	private static final int HEAD_FRAME = 8 * HEAD_SCALE;

	private static final int COL_DATE = PADDING;
	private static final int COL_KIT = 78;
	/**
	 * The kit text is cut to COL_TIER - COL_KIT - 6 = 96 pixels so it never runs into the tier
	 * column.
	 */
	private static final int COL_TIER = 180;

	private static final int COLOR_SCRIM = 0xC0000000;
	private static final int COLOR_PANEL_TOP = 0xF4242630;
	private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
	private static final int COLOR_HEADER_TOP = 0xFF2D3040;
	private static final int COLOR_HEADER_BOTTOM = 0xFF20222B;
	private static final int COLOR_GLOW_TOP = 0xFF5BC8F5;
	private static final int COLOR_GLOW_BOTTOM = 0xFF2B5F78;
	private static final int COLOR_GLOW_SOFT = 0x385BC8F5;
	private static final int COLOR_TEXT = 0xFFE8E8EC;
	private static final int COLOR_MUTED = 0xFF8A8D99;
	private static final int COLOR_FAINT = 0xFF55585F;
	private static final int COLOR_ROW = 0x14FFFFFF;
	private static final int COLOR_SCROLL = 0x66FFFFFF;
	private static final int COLOR_UP = 0xFF74C97A;
	private static final int COLOR_DOWN = 0xFFE06C6C;
	private static final int COLOR_SUBTIERS = 0xFFD07BE8;
	private static final int COLOR_TIERS = 0xFF5BC8F5;

	private final String nick;
	private final Screen parent;

	private List<TestHistory.Test> tests = List.of();
	private UUID uuid;

	private int panelX;
	private int panelY;
	private int panelHeight;

	private int scroll = 0;

	public TierHistoryScreen(String nick, Screen parent) {
		super(Component.literal("CZSK Tiery - historie testu"));
		this.nick = nick;
		this.parent = parent;
	}

	@Override
	protected void init() {
		TestHistory.request();
		this.tests = TestHistory.forPlayer(nick);

		// Height fits all rows but stays within the screen minus 20 and never below 160. With 3
		// tests and a height of 480: 56 + 36 + 3*24 = 164, min(460, 164) = 164, max(160, 164) =
		// 164. With no tests there is still room for one row: 116, raised to 160.
		panelHeight = Math.max(160, Math.min(height - 20, HEADER_HEIGHT + FOOTER_HEIGHT + Math.max(1, tests.size()) * ROW_HEIGHT));
		panelX = (width - PANEL_WIDTH) / 2;
		panelY = (height - panelHeight) / 2;

		// Must run after panelHeight is set, because the scroll limit depends on listHeight.
		clampScroll();
		// Done sits at the right edge of the footer, 10 pixels below the footer's top line.
		addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
				.bounds(panelX + PANEL_WIDTH - PADDING - 100, panelY + panelHeight - FOOTER_HEIGHT + 10, 100, 20)
				.build());
		if (isMine()) {
			// The progress screen gets this screen as its parent, so closing it comes back here.
			addRenderableWidget(Button.builder(Component.literal("Muj postup"),
					b -> minecraft.setScreenAndShow(new ProgressScreen(nick, this)))
					.bounds(panelX + PADDING, panelY + panelHeight - FOOTER_HEIGHT + 10, 100, 20)
					.build());
		}

		// The Notice button goes in the top-right screen corner (x = width - 29, y = 5), outside
		// the panel.
		addRenderableWidget(Notice.button(width - 24 - 5, 5));
	}

	/**
	 * Je otevřená historie mého vlastního hráče? Pak nabízíme odkaz na {@link ProgressScreen}.
	 */
	private boolean isMine() {
		// Without a client player there is nobody to compare with, so the progress button stays
		// hidden.
		if (minecraft == null || minecraft.player == null) return false;
		String me = minecraft.player.getGameProfile().name();
		return me.equalsIgnoreCase(nick);
	}

	@Override
	public void tick() {
		// list mohl být v okamžiku otevírání ještě stahovaný — jakmile dorazí, přestavíme
		if (tests.isEmpty() && TestHistory.isLoaded() && !TestHistory.forPlayer(nick).isEmpty()) {
			// The condition holds only while tests is empty. Re-showing the screen runs init
			// again, which reloads tests and re-sizes the panel and buttons, so this fires at most
			// until a non-empty list has been picked up.
			minecraft.setScreenAndShow(this);
		}
	}

	@Override
	public void onClose() {
		// Returns to the screen that opened this one instead of closing to the game.
		minecraft.setScreenAndShow(parent);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
		// The UUID is looked up each frame until a lookup returns non-null; until then the header
		// shows the "..." placeholder.
		if (uuid == null) uuid = SkinService.uuidByName(nick);

		gfx.fill(0, 0, width, height, COLOR_SCRIM);

		panel(gfx);
		header(gfx);
		if (tests.isEmpty()) empty(gfx);
		else list(gfx);

		// Called last so the buttons are drawn over the panel and rows.
		super.extractRenderState(gfx, mouseX, mouseY, delta);
	}

	private void panel(GuiGraphicsExtractor gfx) {
		// Panel layers, back to front: a 2-pixel gradient glow border, a 1-pixel soft ring, the
		// panel body, the header band, and a 1-pixel divider under the header.
		gfx.fillGradient(panelX - 2, panelY - 2, panelX + PANEL_WIDTH + 2, panelY + panelHeight + 2,
				COLOR_GLOW_TOP, COLOR_GLOW_BOTTOM);
		gfx.fill(panelX - 1, panelY - 1, panelX + PANEL_WIDTH + 1, panelY + panelHeight + 1, COLOR_GLOW_SOFT);
		gfx.fillGradient(panelX, panelY, panelX + PANEL_WIDTH, panelY + panelHeight,
				COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
		gfx.fillGradient(panelX, panelY, panelX + PANEL_WIDTH, panelY + HEADER_HEIGHT,
				COLOR_HEADER_TOP, COLOR_HEADER_BOTTOM);
		gfx.fill(panelX, panelY + HEADER_HEIGHT, panelX + PANEL_WIDTH, panelY + HEADER_HEIGHT + 1, COLOR_GLOW_SOFT);
	}

	private void header(GuiGraphicsExtractor gfx) {
		int headX = panelX + PADDING;
		// Centres the head vertically in the header: (56 - 32) / 2 = 12 pixels from the panel top.
		int headY = panelY + (HEADER_HEIGHT - HEAD_FRAME) / 2;
		gfx.fillGradient(headX - 2, headY - 2, headX + HEAD_FRAME + 2, headY + HEAD_FRAME + 2,
				COLOR_GLOW_TOP, COLOR_GLOW_BOTTOM);
		gfx.fillGradient(headX - 1, headY - 1, headX + HEAD_FRAME + 1, headY + HEAD_FRAME + 1,
				COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
		SkinService.Skin skin = SkinService.getSkin(uuid);
		// A null skin shows "..." in the frame; otherwise the bust variant is scaled to the frame
		// size, and the plain variant is drawn at HEAD_SCALE.
		if (skin == null)
			gfx.centeredText(font, Component.literal("..."), headX + HEAD_FRAME / 2, headY + HEAD_FRAME / 2 - 4, COLOR_FAINT);
		else if (skin.bust())
			SkinRenderer.drawBust(gfx, skin.texture(), headX, headY, HEAD_FRAME);
		else
			SkinRenderer.draw(gfx, skin.texture(), headX, headY, HEAD_SCALE);

		int textX = headX + HEAD_FRAME + PADDING;
		gfx.text(font, Component.literal(nick).withStyle(s -> s.withBold(true)), textX, panelY + 16, COLOR_TEXT, true);
		gfx.text(font, Component.literal(subtitle()), textX, panelY + 30, COLOR_MUTED, true);
	}

	/**
	 * Podtitulek pod jménem podle toho, v jakém stavu je zdroj.
	 */
	private String subtitle() {
		// A loaded list wins over any loading or error state. The error text is shown only when
		// nothing is loading and the list is empty.
		if (!tests.isEmpty()) return tests.size() + " testu - od nejnovejsiho";
		if (TestHistory.isLoading()) return "Stahuji historii testu...";
		return TestHistory.error() != null
				? TestHistory.error()
				: "Zadny test v tabulce";
	}

	private void empty(GuiGraphicsExtractor gfx) {
		String message = TestHistory.isLoading()
				? "Nacitam list s testy, chvili to potrva..."
				: "Pro tohohle hrace v tabulce zadny test neni.";
		gfx.centeredText(font, Component.literal(message),
				panelX + PANEL_WIDTH / 2, panelY + HEADER_HEIGHT + listHeight() / 2 - 4, COLOR_MUTED);
	}

	private int listTop() {
		// The 4-pixel gap under the header is also taken off listHeight, so the list ends exactly
		// at the footer.
		return panelY + HEADER_HEIGHT + 4;
	}

	private int listHeight() {
		return panelHeight - HEADER_HEIGHT - FOOTER_HEIGHT - 4;
	}

	private void list(GuiGraphicsExtractor gfx) {
		int top = listTop();
		int bottom = top + listHeight();
		gfx.enableScissor(panelX, top, panelX + PANEL_WIDTH, bottom);
		// Only visible rows are drawn. With scroll 30 and a list height of 120: first = 1, last =
		// min(size, 150 / 24 + 1) = min(size, 7). The scissor hides the parts of rows 1 and 6 that
		// stick out.
		int first = Math.max(0, scroll / ROW_HEIGHT);
		int last = Math.min(tests.size(), (scroll + listHeight()) / ROW_HEIGHT + 1);
		// Row i sits at its unscrolled offset i*24 minus scroll.
		for (int i = first; i < last; i++) row(gfx, tests.get(i), top + i * ROW_HEIGHT - scroll, i);
		gfx.disableScissor();
		scrollbar(gfx, top);
	}

	private void row(GuiGraphicsExtractor gfx, TestHistory.Test test, int y, int index) {
		// Even rows get a faint stripe; the index is the absolute list index, so stripes stay with
		// their rows while scrolling.
		if (index % 2 == 0) gfx.fill(panelX, y, panelX + PANEL_WIDTH, y + ROW_HEIGHT, COLOR_ROW);
		// A 2-pixel left edge marks subtier tests in one colour and normal tier tests in another.
		gfx.fill(panelX, y, panelX + 2, y + ROW_HEIGHT, test.subtier() ? COLOR_SUBTIERS : COLOR_TIERS);

		int textY = y + 8;
		gfx.text(font, Component.literal(date(test.date())), panelX + COL_DATE, textY,
				test.date() == null ? COLOR_FAINT : COLOR_MUTED, true);

		String icon = TierTable.modeIcon(test.mode());
		String kit = (icon.isEmpty() ? "" : icon + " ") + TierTable.modeName(test.mode());
		gfx.text(font, Component.literal(font.plainSubstrByWidth(kit, COL_TIER - COL_KIT - 6)),
				panelX + COL_KIT, textY, COLOR_TEXT, true);

		change(gfx, test, panelX + COL_TIER, textY);

		/* verdikt vpravo, obarvený podle toho, zda tier stoupla nebo klesla */
		String verdict = test.verdict();
		if (!verdict.isEmpty()) {
			int width = font.width(verdict);
			// Right-aligned: x is measured back from the inner right edge by the text width.
			gfx.text(font, Component.literal(verdict), panelX + PANEL_WIDTH - PADDING - 4 - width, textY,
					verdictColor(test), true);
		}
	}

	/**
	 * Stará tier „->“ nová tier; stará se ukáže jen tehdy, když je známá.
	 */
	private void change(GuiGraphicsExtractor gfx, TestHistory.Test test, int x, int y) {
		int cursor = x;
		if (test.oldTier() != null) {
			Component old = Component.literal(test.oldTier());
			gfx.text(font, old, cursor, y, tierColor(test.oldTier()), true);
			// Each piece advances the cursor by its width plus a 4-pixel gap, so the new tier
			// follows the old tier and the arrow.
			cursor += font.width(old) + 4;
			gfx.text(font, Component.literal("->"), cursor, y, COLOR_FAINT, true);
			cursor += font.width("->") + 4;
		}
		gfx.text(font, Component.literal(test.tier()).withStyle(s -> s.withBold(true)),
				cursor, y, tierColor(test.tier()), true);
	}

	/**
	 * Barva podle skóre tieru; neznámá tier je šedá.
	 */
	private static int tierColor(String tier) {
		int score = TierTable.scoreOfTier(tier);
		// A score of 0 is treated as an unknown tier; OR-ing 0xFF000000 makes the table colour
		// fully opaque.
		return score == 0 ? COLOR_MUTED : 0xFF000000 | TierTable.tierColor(score);
	}

	private static int verdictColor(TestHistory.Test test) {
		int now = TierTable.scoreOfTier(test.tier());
		int before = TierTable.scoreOfTier(test.oldTier());
		// With no old score to compare with, or no change, the verdict stays grey; otherwise a
		// higher new score means green and a lower one red.
		if (before == 0 || now == before) return COLOR_MUTED;
		return now > before ? COLOR_UP : COLOR_DOWN;
	}

	private static String date(LocalDate date) {
		if (date == null) return "?";
		// No zero padding, so day and month can each take one or two digits.
		return date.getDayOfMonth() + "." + date.getMonthValue() + "." + date.getYear();
	}

	private void scrollbar(GuiGraphicsExtractor gfx, int top) {
		int height = listHeight();
		int total = tests.size() * ROW_HEIGHT;
		if (total <= height) return;
		// Worked example: list height 120 and 10 rows, so total = 240. Thumb = max(20, 14400 /
		// 240) = 60, and thumbY = top + 60 * scroll / 120. At the maximum scroll of 120 the thumb
		// ends at the bottom. The early return above keeps total - height from being zero.
		int thumb = Math.max(20, height * height / total);
		int thumbY = top + (height - thumb) * scroll / (total - height);
		int x = panelX + PANEL_WIDTH - SCROLLBAR_WIDTH - 2;
		gfx.fill(x, thumbY, x + SCROLLBAR_WIDTH, thumbY + thumb, COLOR_SCROLL);
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
		// One wheel notch (vertical = 1.0) moves one row, 24 pixels. A positive value scrolls
		// toward the top.
		scroll -= (int) (vertical * ROW_HEIGHT);
		clampScroll();
		return true;
	}

	private void clampScroll() {
		// The maximum scroll lets the last row end at the bottom of the list; it is 0 when all
		// rows fit, and the result is never negative.
		int max = Math.max(0, tests.size() * ROW_HEIGHT - listHeight());
		scroll = Math.max(0, Math.min(scroll, max));
	}

}
