package cz.sk.tiertagger.local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.sk.tiertagger.CzskTierTagger;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Kniha hráčů: hvězdičky, poznámky a kdy a kde jsme koho viděli.
 *
 * <p>Soubor leží u ostatního nastavení v {@code config/czsk_tier_tagger/players.json}.
 */
public final class PlayerBook {

	private PlayerBook() {
	}


	/** Co o jednom hráči víme. Jméno se v instanci drží včetně původních velkých písmen. */
	public static final class Entry {
		public String nick = "";

		/** Hvězdička: u tohohle hráče se hlásí, že se připojil. */
		public boolean favorite;

		/** Poznámka k hráči, nejvýše {@value PlayerBook#MAX_NOTE_LENGTH} znaků. */
		public String note;

		/** Kdy jsme hráče naposledy viděli (ms). */
		public long lastSeen;

		/** Kolikrát jsme hráče viděli, nejvýš jednou za session. */
		public int seenCount;
		/** Server, kde jsme hráče viděli naposledy. */
		public String lastServer;

		/** Poslední tier v tabulce v okamžiku potkání. */
		public String lastTier;

		/**
		 * Je v záznamu něco, co stojí za uložení: hvězdička, poznámka nebo pozorování?
		 */
		boolean isEmpty() {
			// seenCount, lastServer and lastTier do not count here. An entry that was never seen
			// and has no star or note is dropped on save.
			return !favorite && (note == null || note.isBlank())
					&& lastSeen == 0L;
		}
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Type TYPE = new TypeToken<Map<String, Entry>>() {
	}.getType();

	private static final Path FILE = FabricLoader.getInstance().getConfigDir()
			.resolve("czsk_tier_tagger").resolve("players.json");

	/** klíčem je jméno ve verzích s malými písmeny — hvězda platí napříč tím, jak si ho kdo napíše */
	private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

	/**
	 * Počítadlo změn, které mění zobrazení (přibyla/ubyla hvězdička, smazaný záznam).
	 */
	private static volatile int version = 0;

	/** Změněno v paměti, ale ještě ne na disku. */
	private static volatile boolean dirty = false;
	/** Kdy naposledy proběhlo skutečné uložení. */
	private static volatile long lastSave = 0L;
	/** Nejkratší odstup průběžných uložení. */
	private static final long SAVE_INTERVAL_MS = 15_000L;
	/** Nejvyšší délka poznámky. */
	public static final int MAX_NOTE_LENGTH = 120;

	public static int version() {
		return version;
	}

	// ---- disk -----------------------------------------------------------------------

	/** Natáhne knihu ze souboru. Při vadném souboru začne s prázdnou. */
	public static void load() {
		// Cleared first, so a reload replaces the book instead of merging into it, and a missing
		// or unreadable file leaves it empty.
		ENTRIES.clear();
		try {
			if (!Files.isReadable(FILE)) return;
			String json = Files.readString(FILE, StandardCharsets.UTF_8);
			Map<String, Entry> loaded = GSON.fromJson(json, TYPE);
			if (loaded == null) return;
			loaded.forEach((key, entry) -> {
				if (key == null || entry == null) return;
				// chybějící jméno doplníme z klíče
				if (entry.nick == null || entry.nick.isBlank()) entry.nick = key;
				// Notes edited in the file by hand are cut to the same limit as setNote uses.
				if (entry.note != null && entry.note.length() > MAX_NOTE_LENGTH)
					entry.note = entry.note.substring(0, MAX_NOTE_LENGTH);
				// Keys are lowercased. If two keys differ only in case, the later one in iteration
				// order replaces the earlier.
				ENTRIES.put(key.toLowerCase(Locale.ROOT), entry);
			});
			CzskTierTagger.LOGGER.info("[Kniha] Nacteno {} zaznamu o hracich", ENTRIES.size());
		} catch (Exception e) {
			// zaznamy jsou pohodli, ne podminka hry — bez nich mod pojede dal
			CzskTierTagger.LOGGER.warn("[Kniha] Zaznamy se nepodarilo nacist: {}", e.getMessage());
		}
	}

	/**
	 * Ulož jen když tu cosi visí a od posledního uložení uběhl {@link #SAVE_INTERVAL_MS}.
	 */
	public static void saveIfDirty() {
		// Throttles the periodic saves; save() itself writes whenever something is dirty.
		if (!dirty || System.currentTimeMillis() - lastSave < SAVE_INTERVAL_MS) return;
		save();
	}

	/** Zapíš knihu na disk, kromě prázdných záznamů. */
	public static void save() {
		if (!dirty) return;
		// Cleared before writing, so a change made during the write marks the book dirty again and
		// is picked up next time.
		dirty = false;
		lastSave = System.currentTimeMillis();
		try {
			Files.createDirectories(FILE.getParent());
			Map<String, Entry> out = new LinkedHashMap<>();
			ENTRIES.forEach((key, entry) -> {
				if (!entry.isEmpty()) out.put(key, entry);
			});
			// zápis přes dočasný soubor, aby soubor nikdy nezůstal zapsaný napůl
			Path temp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
			Files.writeString(temp, GSON.toJson(out, TYPE), StandardCharsets.UTF_8);
			try {
			// Replaces the file in one step where the file system allows it; otherwise a plain
			// replace is used.
			Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
			} catch (IOException atomicUnsupported) {
			Files.move(temp, FILE, StandardCopyOption.REPLACE_EXISTING);
			}
		} catch (Exception e) {
			CzskTierTagger.LOGGER.warn("[Kniha] Zaznamy se nepodarilo ulozit: {}", e.getMessage());
		}
	}


	public static boolean isFavorite(String nick) {
		Entry entry = find(nick);
		return entry != null && entry.favorite;
	}

	/** @return true když je hráč po téhle změně hvězdičkový */
	public static boolean toggleFavorite(String nick) {
		Entry entry = entry(nick);
		// Null only for a null or blank nick. A missing entry is created, so toggling an unknown
		// player stars them.
		if (entry == null) return false;
		entry.favorite = !entry.favorite;
		touch(true);
		return entry.favorite;
	}

	public static void setFavorite(String nick, boolean favorite) {
		Entry entry = entry(nick);
		// Leaving an unchanged value alone avoids bumping version and marking the book dirty.
		if (entry == null || entry.favorite == favorite) return;
		entry.favorite = favorite;
		touch(true);
	}

	/** Všechny hvězdičkové, abecedně, v nové kopii seznamu. */
	public static List<Entry> favorites() {
		List<Entry> out = new ArrayList<>();
		for (Entry entry : ENTRIES.values()) if (entry.favorite) out.add(entry);
		out.sort(Comparator.comparing(e -> e.nick, String.CASE_INSENSITIVE_ORDER));
		return out;
	}

	public static int favoriteCount() {
		int count = 0;
		for (Entry entry : ENTRIES.values()) if (entry.favorite) count++;
		return count;
	}

	// ---- poznámky a pozorování ------------------------------------------------------

	/** Poznámka k hráči, nebo {@code null} když žádná není. */
	public static String note(String nick) {
		Entry entry = find(nick);
		return entry == null || entry.note == null || entry.note.isBlank() ? null : entry.note;
	}

	/**
	 * Ulož poznámku. Prázdný řetězec ji smaže.
	 */
	public static void setNote(String nick, String note) {
		Entry entry = entry(nick);
		if (entry == null) return;
		// The note is trimmed, empty becomes null, and anything longer is cut to MAX_NOTE_LENGTH.
		String cleaned = note == null ? null : note.trim();
		if (cleaned != null && cleaned.isEmpty()) cleaned = null;
		if (cleaned != null && cleaned.length() > MAX_NOTE_LENGTH)
			cleaned = cleaned.substring(0, MAX_NOTE_LENGTH);
		entry.note = cleaned;
		// Notes do not change what is displayed, so version stays the same.
		touch(false);
	}

	/**
	 * Zapiš potkaného hráče.
	 * @param tier jak ho tabulka tou dobou znala, nebo
	 *             {@code null} (pak zůstane poslední známá tier)
	 */
	public static void saw(String nick, String server, String tier,
			boolean freshSighting) {
		Entry entry = entry(nick);
		if (entry == null) return;
		entry.lastSeen = System.currentTimeMillis();
		// Overwritten even with null, so an unknown server replaces the previous one.
		entry.lastServer = server;
		if (tier != null && !tier.isBlank()) entry.lastTier = tier;
		if (freshSighting) entry.seenCount++;
		touch(false);
	}


	/** Naposledy potkaní hráči, od nejčerstvějšího, nejvýš {@code limit} kusů. */
	public static List<Entry> recent(int limit) {
		List<Entry> out = new ArrayList<>();
		for (Entry entry : ENTRIES.values()) if (entry.lastSeen > 0) out.add(entry);
		out.sort(Comparator.comparingLong((Entry e) -> e.lastSeen).reversed());
		// Returns a copy rather than a view of the list. limit must not be negative, or subList
		// throws.
		return out.size() <= limit ? out : new ArrayList<>(out.subList(0, limit));
	}

	/** Záznam hráče, nebo {@code null} když žádný není. */
	public static Entry get(String nick) {
		return find(nick);
	}


	/** Zahodí celý záznam hráče. */
	public static void forget(String nick) {
		if (nick == null || nick.isBlank()) return;
		// Bumps version only when an entry was actually removed.
		if (ENTRIES.remove(nick.toLowerCase(Locale.ROOT)) != null) touch(true);
	}

	// ---- vnitřnosti ------------------------------------------------------------------

	private static Entry find(String nick) {
		return nick == null || nick.isBlank() ? null : ENTRIES.get(nick.toLowerCase(Locale.ROOT));
	}

	/** Najde záznam hráče, nebo ho založí. */
	private static Entry entry(String nick) {
		if (nick == null || nick.isBlank()) return null;
		// The first spelling seen is kept as the entry's nick; later spellings map to the same
		// entry.
		return ENTRIES.computeIfAbsent(nick.toLowerCase(Locale.ROOT), key -> {
			Entry entry = new Entry();
			entry.nick = nick;
			return entry;
		});
	}

	/** Označ změnu. {@code affectsTags} = změna ovlivňuje zobrazení a zvyšuje {@link #version()}. */
	private static void touch(boolean affectsTags) {
		dirty = true;
		if (affectsTags) version++;
	}
}
