package cz.sk.tiertagger.compat;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.CzskTierTagger;
import cz.sk.tiertagger.gui.ConflictScreen;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;

/**
 * Najde mody, ktere mohou kolidovat se stitky nad hlavou nebo v TAB listu.
 * <p>
 * Mapa znamych modu je neuplna, proto se k ni pridava heuristika podle nazvu.
 */
public final class ModConflicts {

	private ModConflicts() {
	}

	public record Conflict(String id, String name, String reason) {
	}

	// mody, o kterych vime
	private static final Map<String, String> KNOWN = knownMods();

	private static Map<String, String> knownMods() {
		Map<String, String> m = new LinkedHashMap<>();
		m.put("totemcounter", "pripisuje pocet totemu k nickum");
		m.put("tcintegration", "pripisuje pocet totemu k nickum");
		m.put("tiertagger", "jiny tier mod, pise si vlastni stitky");
		m.put("mctiers", "jiny tier mod, pise si vlastni stitky");
		m.put("namepain", "prekresluje jmena nad hlavou");
		m.put("nametagtweaks", "prekresluje jmena nad hlavou");
		m.put("essential", "ma vlastni jmenovky i TAB");
		m.put("betterhud", "kresli si vlastni TAB");
		return m;
	}

	// klicova slova pro heuristiku nad nazvem modu
	private static final String[] KEYWORDS = {
			"totem", "nametag", "name-tag", "tablist", "tab-list", "playerlist", "tiertagger", "mctiers"};

	/**
	 * Filled by the first call to detected() and reused afterwards, so the mod list is scanned
	 * only once.
	 */
	private static List<Conflict> detected;
	private static boolean shown;

	public static List<Conflict> detected() {
		if (detected == null)
			detected = scan();
		return detected;
	}

	/** Otevre diagnostiku, pokud je mezi nalezenymi mody nejaky jeste nevideny. */
	public static void tick(Minecraft client) {
		if (shown || client == null)
			return;
		if (!ConfigManager.getConfig().conflictWarnings || !hasNew()) {
			// After shown is set, tick returns immediately for the rest of the run.
			shown = true; // neni co ukazovat, dal uz se nekontroluje
			return;
		}

		var gui = client.gui;
		Screen current = gui == null ? null : gui.screen();
		// The screen opens only on the title screen without an overlay, or in a world with no
		// screen open. In any other state the check simply waits for a later tick.
		if (current instanceof TitleScreen) {
			// dokud je nad menu overlay, jeste se neotevira
			if (gui.overlay() != null)
				return;
			shown = true;
			client.setScreenAndShow(new ConflictScreen(current));
			return;
		}
		if (current == null && client.level != null) {
			shown = true;
			client.setScreenAndShow(new ConflictScreen(null));
			return;
		}
	}

	/** Jsou mezi detekovanyma nejake mody, co jsme uzivateli jeste nezobrazili? */
	public static boolean hasNew() {
		// A null list counts as nothing seen, so every detected mod is new. If nothing was
		// detected, the result is false.
		var seen = ConfigManager.getConfig().seenConflicts;
		for (Conflict conflict : detected())
			if (seen == null || !seen.contains(conflict.id()))
				return true;
		return false;
	}

	/** Zapamatuje si vsechny detekovane mody jako videne. */
	public static void remember() {
		var cfg = ConfigManager.getConfig();
		for (Conflict conflict : detected())
			if (!cfg.seenConflicts.contains(conflict.id()))
				cfg.seenConflicts.add(conflict.id());
		ConfigManager.save();
	}

	private static List<Conflict> scan() {
		List<Conflict> out = new ArrayList<>();
		for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
			String id = mod.getMetadata().getId();
			// The mod's own id is never reported, whatever its name contains.
			if (id.equals("czsk_tier_tagger"))
				continue;
			String name = mod.getMetadata().getName();
			String reason = reason(id, name);
			if (reason != null)
				out.add(new Conflict(id, name == null || name.isBlank() ? id : name, reason));
		}
		if (!out.isEmpty())
			CzskTierTagger.LOGGER.info("Mody, ktere mohou kolidovat se stitky: {}", out.size());
		return out;
	}

	private static String reason(String id, String name) {
		// An exact id match in the known table takes precedence over the keyword search.
		String known = KNOWN.get(id);
		if (known != null)
			return known;
		// Locale.ROOT keeps the matching independent of the system locale. For example, id
		// "totem-hud" with no name gives "totem-hud ", which matches "totem".
		String hay = (id + " " + (name == null ? "" : name)).toLowerCase(Locale.ROOT);
		for (String kw : KEYWORDS)
			if (hay.contains(kw))
				return "muze psat vlastni text ke jmenum nebo do TABu";
		return null;
	}
}
