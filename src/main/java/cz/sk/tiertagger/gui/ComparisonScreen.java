package cz.sk.tiertagger.gui;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.Redacted;
import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.skin.BodyService;
import cz.sk.tiertagger.skin.SkinService;
import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.TierTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Porovnani dvou hracu: panel s tabulkou <b>TIERY</b> nebo <b>SUBTIERY</b>, kazdy radek
 * s vysledkem vyhry/prohry, figuriny ze skinu po stranach panelu a v paticce souhrn
 * celkovych bodu obou hracu.
 */
public class ComparisonScreen extends Screen {

	// --- rozmery a mezery ---
	private static final int PANEL_WIDTH_MAX = 300;
	private static final int LABEL_WIDTH = 104;
	private static final int PADDING = 12;
	private static final int HEADER_HEIGHT = 28;
	private static final int ROW_HEIGHT = 13;
	private static final int FOOTER_HEIGHT = 52;
	private static final int HEAD_SCALE = 4;
	private static final int HEAD_FRAME = 8 * HEAD_SCALE; // 32 px
	private static final int EDGE_PAD = 4;
	private static final int FIELD_WIDTH = 118;
	private static final int VALUE_WIDTH = 64; // vysledek u kraje radku

	// --- barvy ---
	private static final int COLOR_SCRIM = 0xAC202024;
	private static final int COLOR_PANEL_TOP = 0xF4242630;
	private static final int COLOR_PANEL_BOTTOM = 0xF4141519;
	private static final int COLOR_GLOW_TOP = 0xFF5BC8F5;
	private static final int COLOR_GLOW_BOTTOM = 0xFF2B5F78;
	private static final int COLOR_BORDER = 0xFF3A3D4A;
	private static final int COLOR_ROW_ALT = 0x1AFFFFFF;
	private static final int COLOR_TEXT = 0xFFE8E8EC;
	private static final int COLOR_MUTED = 0xFF8A8D99;
	private static final int COLOR_MISSING = 0xFF55585F;
	private static final int COLOR_TIERS = 0xFFE8BA3A;
	private static final int COLOR_SUBTIERS = 0xFFB07BE8;
	private static final int COLOR_WIN = 0x4438A04A;
	private static final int COLOR_LOSE = 0x44C04040;
	private static final int COLOR_LEAD = 0xFF74C97A; // pocet vyher vedouciho hrace

	// --- figurina ---
	private static final int BODY_WIDTH = 110; // maximalni sirka figuriny
	private static final int BODY_GAP = 24; // mezera mezi figurinou a okrajem panelu

	private String targetLeft;
	private String targetRight;

	private EditBox leftField;
	private EditBox rightField;

	private PlayerInfo left;
	private PlayerInfo right;

	private UUID leftUuid;
	private UUID rightUuid;

	private List<Row> tierRows = List.of();
	private List<Row> subtierRows = List.of();

	private int panelX;
	private int panelY;
	private int panelHeight;
	private int panelWidth;

	// co prave ukazujeme - false = tiery, true = subtiery
	private boolean subtiers;

	/** Skryty hrac (podle {@link Redacted}) nema zobrazene hodnoty. */
	private boolean leftHidden() {
		return Redacted.is(leftName());
	}

	private boolean rightHidden() {
		return Redacted.is(rightName());
	}

	private boolean neutral() {
		return leftHidden() || rightHidden();
	}

	/** Radky prave zobrazene tabulky. */
	private List<Row> rows() {
		return subtiers ? subtierRows : tierRows;
	}

	private int accent() {
		return subtiers ? COLOR_SUBTIERS : COLOR_TIERS;
	}

	private Component switchLabel() {
		return Component.literal(subtiers ? "Tiery" : "Subtiery")
				.withStyle(s -> s.withColor(subtiers ? COLOR_TIERS : COLOR_SUBTIERS).withBold(true));
	}

	/**
	 * Jeden radek tabulky. {@code leftScore}/{@code rightScore} je skore stupne
	 * (vetsi = lepsi), {@code 0} kdyz hrac v danem rezimu stupen nema.
	 */
	private record Row(String mode, int leftScore, int rightScore) {
	}

	public ComparisonScreen(String targetLeft, String targetRight) {
		super(Component.literal("CZSK Tiery - porovnani"));
		this.targetLeft = targetLeft;
		this.targetRight = targetRight;
	}

	@Override
	protected void init() {
		left = DataFetcher.lookup(targetLeft);
		right = DataFetcher.lookup(targetRight);
		leftUuid = uuidFor(left, targetLeft);
		rightUuid = uuidFor(right, targetRight);

		// obe tabulky rovnou predpocitane, ne az pri prepnuti
		tierRows = buildRows(TierTable.MODES, false);
		subtierRows = buildRows(TierTable.SUBTIER_MODES, true);
		// The panel height is based on the table being shown, which is why switching tables has to
		// rebuild the screen rather than just redraw.
		int content = section(rows());

		// The panel is as tall as its content, at most 20 px less than the screen, but never below
		// 140 px. With 8 rows, 28 + 122 + 52 = 202, which is kept as is on a 240 px screen.
		panelHeight = Math.min(HEADER_HEIGHT + content + FOOTER_HEIGHT,
				Math.max(140, this.height - 20));
		panelWidth = Math.max(220, Math.min(PANEL_WIDTH_MAX, this.width - 24));
		panelX = (this.width - panelWidth) / 2;
		panelY = (this.height - panelHeight) / 2;

		names();
		int buttonY = panelY + panelHeight - 34;
		// Two buttons with an 8 px gap are centred. A 300 px panel gives min(96, 134) = 96.
		int buttonWidth = Math.min(96, (panelWidth - PADDING * 2 - 8) / 2);
		int buttonsX = panelX + (panelWidth - buttonWidth * 2 - 8) / 2;
		addRenderableWidget(Button.builder(Component.literal("Porovnat"), button -> recompare())
				.bounds(buttonsX, buttonY, buttonWidth, 18).build());
		addRenderableWidget(Button.builder(Component.literal("Zavrit"), button -> onClose())
				.bounds(buttonsX + buttonWidth + 8, buttonY, buttonWidth, 18).build());

		// prepinac tier/subtier v rohu
		addRenderableWidget(Button.builder(switchLabel(), button -> {
					subtiers = !subtiers;
					// Reopening this screen runs init again, which looks both players up anew,
					// rebuilds the widgets and recomputes the panel height for the other table.
					// The switch label is only set in init.
					minecraft.setScreenAndShow(this);
				})
				.bounds(this.width - 5 - 100, 5, 100, 18)
				.build());

		// tlacitko upozorneni vedle prepinace
		addRenderableWidget(Notice.button(this.width - 105 - 4 - 24, 5));
	}

	/** Omezi hodnotu na interval [min,max] (jako {@code Mth.clamp}, jen pro int). */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * Vstupni pole pro nicky, pres ktera se da porovnani
	 * prepocitat bez navratu do menu.
	 */
	private void names() {
		// This uses the same formula as the body drawing in extractRenderState, so the fields line
		// up above the bodies. Keep the two in sync. On narrow screens modelWidth can be small or
		// negative.
		int gap = panelX - 24; // volne misto vedle panelu
		int modelWidth = Math.min(BODY_WIDTH, gap - 4);
		int bodyTop = panelY + HEADER_HEIGHT;
		int aboveBodies = bodyTop - 22;
		// pole nad figurinami, drzena uvnitr obrazovky
		int leftX = clamp(panelX - BODY_GAP - modelWidth + (modelWidth - FIELD_WIDTH) / 2,
				EDGE_PAD, this.width - FIELD_WIDTH - EDGE_PAD);
		int rightX = clamp(panelX + panelWidth + BODY_GAP + (modelWidth - FIELD_WIDTH) / 2,
				EDGE_PAD, this.width - FIELD_WIDTH - EDGE_PAD);
		leftField = field(leftX, aboveBodies, leftName());
		rightField = field(rightX, aboveBodies, rightName());
	}

	/** Policko na nick, nejvys 16 znaku. */
	private EditBox field(int x, int y, String value) {
		EditBox widget = new EditBox(this.font, x, y, FIELD_WIDTH, 16, Component.literal("Nick"));
		widget.setMaxLength(16);
		widget.setValue(value);
		return addRenderableWidget(widget);
	}

	/**
	 * Znovu otevre tuhle obrazovku s nove zadanymi nicky; pokud je nektere
	 * pole prazdne, nestane se nic.
	 */
	private void recompare() {
		String nextLeft = leftField.getValue().trim();
		String nextRight = rightField.getValue().trim();
		// Both nicks are required, and a blank field leaves the current comparison unchanged.
		if (nextLeft.isEmpty() || nextRight.isEmpty())
			return;
		targetLeft = nextLeft;
		targetRight = nextRight;
		minecraft.setScreenAndShow(this);
	}

	@Override
	public boolean keyPressed(KeyEvent input) {
		// If submit handles the key, the default key handling is skipped.
		return submit(input.key()) || super.keyPressed(input);
	}

	private boolean submit(int key) {
		if (key != 40 && key != 88) {
			return false;
		}
		// porovnani se prepocita jen kdyz ma nektere z poli fokus
		if (leftField == null || rightField == null || !(leftField.isFocused() || rightField.isFocused())) {
			return false;
		}
		recompare();
		return true;
	}

	/** Vyska jedne sekce (titulek + radky). */
	private static int section(List<Row> rows) {
		// This must match the drawing in the other section method: a 6 px gap, a 12 px title, then
		// the rows. For example, 8 rows give 6 + 12 + 8 * 13 = 122. An empty list gives 0.
		return rows.isEmpty() ? 0 : 6 + 12 + rows.size() * ROW_HEIGHT;
	}

	private List<Row> buildRows(String[] modes, boolean subtier) {
		List<Row> rows = new ArrayList<>();
		Map<String, Integer> mine = scores(left, subtier);
		Map<String, Integer> theirs = scores(right, subtier);
		for (String mode : modes) {
			// A mode missing from a player's data becomes 0, which is drawn as "-" and loses
			// against any real tier.
			rows.add(new Row(mode,
					mine.getOrDefault(mode, 0),
					theirs.getOrDefault(mode, 0)));
		}
		return rows;
	}

	private static Map<String, Integer> scores(PlayerInfo info, boolean subtier) {
		if (info == null)
			return Map.of();
		return subtier ? info.getSubtierScores() : info.getScores();
	}

	/**
	 * UUID pro skin: z dat hrace, jinak podle jmena ze {@link SkinService},
	 * jinak offline UUID, pokud jmeno neexistuje.
	 */
	private static UUID uuidFor(PlayerInfo info, String requested) {
		// A UUID string that cannot be parsed falls through to the name lookup.
		if (info != null && info.getUuid() != null) {
			try {
				return UUID.fromString(info.getUuid());
			} catch (IllegalArgumentException ignored) {
			}
		}
		// This can still be null, for example when the name is not resolved yet.
		// extractRenderState then retries every frame until a UUID is known.
		UUID real = SkinService.uuidByName(requested);
		if (real != null)
			return real;
		// jmeno nebylo nalezeno - pouzije se offline UUID odvozene ze jmena
		return SkinService.isNameMissing(requested)
				? UUID.nameUUIDFromBytes(("OfflinePlayer:" + requested).getBytes())
				: null;
	}

	/** Zobrazovane jmeno - nick z dat, jinak zadany text. */
	private String leftName() {
		// Redaction is checked against this name, so a nick found in the data takes precedence
		// over the typed text.
		return left != null && left.getNick() != null ? left.getNick() : targetLeft;
	}

	private String rightName() {
		return right != null && right.getNick() != null ? right.getNick() : targetRight;
	}

	/** Doplni k barve RGB plnou alfu. */
	private static int opaque(int rgb) {
		return 0xFF000000 | rgb;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor gfx, int mouseX, int mouseY, float delta) {
		// UUID se dohledava, dokud neni znamo
		if (leftUuid == null) leftUuid = uuidFor(left, targetLeft);
		if (rightUuid == null) rightUuid = uuidFor(right, targetRight);

		// nejprve pozadi a panel
		gfx.fill(0, 0, this.width, this.height, COLOR_SCRIM);
		panel(gfx);

		// figuriny po stranach panelu, jen kdyz se tam vejdou
		int gap = panelX - 24;
		int modelWidth = Math.min(BODY_WIDTH, gap - 4);
		// Bodies narrower than 40 px are not drawn at all.
		if (modelWidth >= 40) {
			int bodyY = panelY + HEADER_HEIGHT;
			body(gfx, leftUuid, panelX - BODY_GAP - modelWidth, bodyY, false, modelWidth);  // nalevo
			body(gfx, rightUuid, panelX + panelWidth + BODY_GAP, bodyY, true, modelWidth); // napravo, zrcadlene
		}

		// pak obsah panelu
		header(gfx);
		section(gfx, panelY + HEADER_HEIGHT + 6, subtiers ? "SUBTIERY" : "TIERY", accent(), rows());
		footer(gfx);

		super.extractRenderState(gfx, mouseX, mouseY, delta);
	}

	private void panel(GuiGraphicsExtractor extractor) {
		extractor.fillGradient(panelX, panelY, panelX + panelWidth, panelY + panelHeight,
				COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);
		GlassEdge.draw(extractor, panelX, panelY, panelWidth, panelHeight, accent());
	}

	/** Pres bezne pozadi kresli pruhy. */
	@Override
	public void extractBackground(GuiGraphicsExtractor extractor, int mouseX, int mouseY, float delta) {
		super.extractBackground(extractor, mouseX, mouseY, delta);
		Stripes.draw(extractor, 0, 0, this.width, this.height);
	}

	/** Pocty vyher obou hracu ve tvaru {@code "x VS y"}, vedouci zvyrazneny. */
	private void header(GuiGraphicsExtractor extractor) {
		int centerX = panelX + panelWidth / 2;
		int y = panelY + HEADER_HEIGHT - 18;
		// If either player is hidden, both counts are 0, so neither side is shown as leading.
		int leftWins = neutral() ? 0 : wins(true);
		int rightWins = neutral() ? 0 : wins(false);
		Component vs = Component.literal(" VS ");
		int vsWidth = this.font.width(vs);
		// rucni zarovnani zprava na levou stranu
		Component leftLabel = Component.literal(leftHidden() ? Redacted.MASK : String.valueOf(leftWins));
		Component rightLabel = Component.literal(rightHidden() ? Redacted.MASK : String.valueOf(rightWins));
		int leftWidth = this.font.width(leftLabel);
		// The left count is placed so that it ends exactly where " VS " begins.
		extractor.text(this.font, leftLabel, centerX - vsWidth / 2 - leftWidth, y,
				leftWins > rightWins ? COLOR_LEAD : COLOR_MUTED, true);
		extractor.text(this.font, vs, centerX - vsWidth / 2, y, COLOR_MUTED, true);
		extractor.text(this.font, rightLabel, centerX + vsWidth / 2, y,
				rightWins > leftWins ? COLOR_LEAD : COLOR_MUTED, true);
	}

	private int wins(boolean fromLeft) {
		int count = 0;
		for (Row row : rows()) {
			// Tied rows, including 0 against 0, count as a win for neither player.
			if (fromLeft ? row.leftScore() > row.rightScore() : row.rightScore() > row.leftScore()) {
				count++;
			}
		}
		return count;
	}

	/** Kresli figurinu hrace ze skinu, pripadne zrcadlene. */
	private void body(GuiGraphicsExtractor extractor, UUID uuid, int left, int top, boolean flipHorizontally, int modelWidth) {
		Identifier skin = BodyService.get(uuid, flipHorizontally);
		if (skin == null)
			return;
		int modelHeight = Math.round(modelWidth / BodyService.ASPECT);
		SkinRenderer.drawFull(extractor, skin, left, top, modelWidth, modelHeight);
	}

	/** Hlava hrace ze skinu v oramovanem ctverci. */
	private void head(GuiGraphicsExtractor extractor, UUID uuid, int left, int top) {
		// okraj s gradientem
		extractor.fillGradient(left - 1, top - 1, left + HEAD_FRAME + 1, top + HEAD_FRAME + 1,
				COLOR_GLOW_TOP, COLOR_GLOW_BOTTOM);
		extractor.fillGradient(left, top, left + HEAD_FRAME, top + HEAD_FRAME,
				COLOR_PANEL_TOP, COLOR_PANEL_BOTTOM);

		var skin = SkinService.getSkin(uuid);
		if (skin == null)
			return;
		if (skin.bust())
			SkinRenderer.drawBust(extractor, skin.texture(), left, top, HEAD_FRAME);
		else
			SkinRenderer.draw(extractor, skin.texture(), left, top, HEAD_SCALE);
	}

	/**
	 * Kresli sekci: titulek a pod nim radky, ktere se vejdou nad paticku. U skryteho
	 * hrace kresli pres jeho stranu napis ACCESS DENIED.
	 *
	 * @return y pod poslednim radkem
	 */
	private int section(GuiGraphicsExtractor extractor, int y, String label, int color, List<Row> rows) {
		if (rows.isEmpty())
			return y;
		extractor.centeredText(this.font, Component.literal(label).withStyle(s -> s.withBold(true)),
				panelX + panelWidth / 2, y, color);
		int rowY = y + 12;
		// Rows that would reach into the footer are not drawn, so on a short panel the table is
		// cut off rather than overlapping the footer.
		for (int i = 0; i < rows.size() && rowY + ROW_HEIGHT <= panelY + panelHeight - FOOTER_HEIGHT; i++, rowY += ROW_HEIGHT) {
			row(extractor, rows.get(i), rowY, i % 2 == 0);
		}

		// napis svisle uprostred vykreslenych radku
		int bannerY = (y + 12 + rowY) / 2 - 4;
		int labelHalf = LABEL_WIDTH / 2;
		int centerX = panelX + panelWidth / 2;
		if (leftHidden()) {
			extractor.centeredText(this.font, Component.literal(Redacted.DENIED),
					(panelX + PADDING + centerX - labelHalf) / 2, bannerY, Redacted.COLOR_DENIED);
		}
		if (rightHidden()) {
			extractor.centeredText(this.font, Component.literal(Redacted.DENIED),
					(centerX + labelHalf + panelX + panelWidth - PADDING) / 2, bannerY, Redacted.COLOR_DENIED);
		}
		return rowY + 6;
	}

	/** Jeden radek: nazev rezimu uprostred a vysledky obou hracu po stranach. */
	private void row(GuiGraphicsExtractor extractor, Row row, int y, boolean zebra) {
		int centerX = panelX + panelWidth / 2;
		int labelHalf = LABEL_WIDTH / 2;
		int barTop = y - 2;
		int barBottom = y + ROW_HEIGHT - 3;

		// zebra pruh a podbarveni vyhry/prohry (ne kdyz je nektery hrac skryty)
		if (zebra)
			extractor.fill(panelX + PADDING, barTop, panelX + panelWidth - PADDING, barBottom, COLOR_ROW_ALT);
		// A row is coloured only when both players are visible and the scores differ, so a tie
		// leaves just the zebra stripe.
		if (!neutral() && row.leftScore() != row.rightScore()) {
			boolean leftWins = row.leftScore() > row.rightScore();
			extractor.fill(panelX + PADDING, barTop, centerX - labelHalf, barBottom,
					leftWins ? COLOR_WIN : COLOR_LOSE);
			extractor.fill(centerX + labelHalf, barTop, panelX + panelWidth - PADDING, barBottom,
					leftWins ? COLOR_LOSE : COLOR_WIN);
		}

		// uprostred ikona a nazev rezimu
		Component name = Component.literal(TierTable.modeName(row.mode()));
		Component icon = ShowedTier.icon(row.mode());
		int nameWidth = this.font.width(name);
		int iconWidth = icon == null ? 0 : 11; // symbol + mezera
		int startX = centerX - (nameWidth + iconWidth) / 2;
		if (icon != null)
			extractor.text(this.font, icon, startX, y, COLOR_TEXT, true);
		extractor.text(this.font, name, startX + iconWidth, y, COLOR_TEXT, true);

		// hodnoty u stredu: leva zarovnana doprava, prava doleva; skryty hrac nema nic
		if (!leftHidden())
			value(extractor, row.leftScore(), centerX - labelHalf - PADDING / 2, y, true);
		if (!rightHidden())
			value(extractor, row.rightScore(), centerX + labelHalf + PADDING / 2, y, false);
	}

	/** Nazev stupne v jeho barve, nebo "-" kdyz hrac stupen nema. */
	private void value(GuiGraphicsExtractor extractor, int score, int x, int y, boolean alignRight) {
		// Scores of 0 or less, or scores with no tier name, are shown as "-" in the muted colour.
		String tierName = score > 0 ? TierTable.tierName(score) : null;
		Component text = Component.literal(tierName != null ? tierName : "-");
		// tierColor is RGB, so full alpha is added. For example, 0x55FF55 becomes 0xFF55FF55.
		int color = tierName != null ? opaque(TierTable.tierColor(score)) : COLOR_MISSING;
		extractor.text(this.font, text, alignRight ? x - this.font.width(text) : x, y, color, true);
	}

	/** Paticka, celkovy pocet bodu obou hracu. */
	private void footer(GuiGraphicsExtractor extractor) {
		int lineY = panelY + panelHeight - FOOTER_HEIGHT;
		extractor.fill(panelX, lineY, panelX + panelWidth, lineY + 1, COLOR_BORDER);

		int leftTotal = total(left);
		int rightTotal = total(right);
		Component leftText = Component.literal(leftHidden() ? Redacted.MASK : leftTotal + " b");
		Component rightText = Component.literal(rightHidden() ? Redacted.MASK : rightTotal + " b");

		int textY = lineY + 5;
		extractor.text(this.font, leftText, panelX + PADDING,
				textY, !neutral() && leftTotal < rightTotal ? COLOR_MUTED : COLOR_TEXT, true);
		extractor.text(this.font, rightText,
				panelX + panelWidth - PADDING - this.font.width(rightText), textY,
				!neutral() && rightTotal < leftTotal ? COLOR_MUTED : COLOR_TEXT, true);
		extractor.centeredText(this.font, Component.literal("celkem bodu"),
				panelX + panelWidth / 2, textY, COLOR_MUTED);
	}

	private int total(PlayerInfo info) {
		if (info == null)
			return 0;
		// The total follows the table that is currently shown.
		return subtiers ? info.getSubtierTotal() : info.getTierTotal();
	}
}
