package cz.sk.tiertagger.local;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.ShowedTier;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * Sleduje online hráče na serveru a zapisuje hvězdičkové hráče a hráče s tierem ({@link DataFetcher})
 * do {@link PlayerBook}.
 *
 * <p>Po připojení jednou ohlásí přítomné hvězdičkové hráče, později hlásí jen nově příchozí.
 */
public final class FavoriteWatch {

	private FavoriteWatch() {
	}

	/** Hráči (malými písmeny), které jsme v této session už viděli. */
	private static final Set<String> seenThisSession = new HashSet<>();

	/** Zda už proběhlo úvodní hlášení po připojení. */
	private static boolean introDone = false;
	/**
	 * Counts ticks since the last reset() and only gates the intro announcement.
	 */
	private static int ticksHere = 0;
	/** Hvězdičkoví hráči zastižení před úvodním hlášením. */
	private static final List<PlayerBook.Entry> present = new ArrayList<>();

	/** horní mez výčtu v hlavičce — více už je jen šum, ne informace */
	private static final int MAX_ANNOUNCED = 8;

	private static final int COLOR_FAVORITE = 0xE8BA3A;

	/** Vynuluje stav session. */
	public static void reset() {
		seenThisSession.clear();
		introDone = false;
		ticksHere = 0;
		present.clear();
	}

	/** Volané z klientského tiku; projde seznam hráčů online. */
	public static void tick(Minecraft client) {
		if (client == null || client.player == null) return;
		ClientPacketListener handler = client.getConnection();
		if (handler == null) return;

		ticksHere++;
		String server = serverName(client);
		String me = ownName(client);
		List<PlayerBook.Entry> arrived = new ArrayList<>();

		for (PlayerInfo entry : handler.getListedOnlinePlayers()) {
			if (entry == null || entry.getProfile() == null) continue;
			String nick = entry.getProfile().name();
			// Skips blank names and the local player, compared ignoring case.
			if (nick == null || nick.isEmpty() || nick.equalsIgnoreCase(me)) continue;

			boolean favorite = PlayerBook.isFavorite(nick);
			cz.sk.tiertagger.tiers.PlayerInfo info = DataFetcher.getPlayerInfo(nick);
			// zapisujeme jen hvězdičkové a hráče s tierem
			if (!favorite && info == null) continue;
			// True only the first time a nick is seen this session. It is stored in lower case, so
			// different spellings of the same name count once.
			boolean fresh = seenThisSession.add(nick.toLowerCase(Locale.ROOT));

			// Called on every tick for every matching player, so lastSeen keeps moving. Disk
			// writes are throttled separately by saveIfDirty.
			PlayerBook.saw(nick, server, tierLabel(info), fresh);

			// hlásíme jen hvězdičkové, kteří v této session přibyli
			if (favorite && fresh) arrived.add(PlayerBook.get(nick));
		}

		// Sightings above are recorded even when announcements are turned off.
		if (!ConfigManager.getConfig().announceFavorites) {
			introDone = true; // kdybych to zapnul později, nesmím pak chrlit hromadu starých jmen
			return;
		}

		// úvodní hlášení počká alespoň na druhý průchod
		if (!introDone) {
			present.addAll(arrived);
			// Arrivals from the first tick are kept in present, and the intro is sent on the
			// second tick with everyone gathered so far. Because of fresh, nobody is added twice.
			if (ticksHere < 2) return;
			introDone = true;
			announceIntro(client, present, server);
			return;
		}
		for (PlayerBook.Entry entry : arrived) {
			send(client, Component.literal("\u2605 ").withStyle(s -> s.withColor(COLOR_FAVORITE))
					.append(name(entry.nick))
					.append(Component.literal(" se prave pripojil").withStyle(s -> s.withColor(ChatFormatting.GRAY))));
		}
	}

	/** „Na tomhle serveru hraji: …“ jednou na připojení — co tu ze známých je. */
	private static void announceIntro(Minecraft client, List<PlayerBook.Entry> present, String server) {
		if (present.isEmpty()) return;
		// Sorts the shared list in place; it is emptied only by reset().
		present.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.nick, b.nick));

		MutableComponent line = Component.literal("\u2605 ").withStyle(s -> s.withColor(COLOR_FAVORITE))
				.append(Component.literal("Na " + (server == null ? "tomhle serveru" : server) + " hraji: ")
						.withStyle(s -> s.withColor(ChatFormatting.GRAY)));

		// For example, 11 players show 8 names followed by " +3".
		int shown = Math.min(present.size(), MAX_ANNOUNCED);
		for (int i = 0; i < shown; i++) {
			if (i > 0) line.append(Component.literal(", ").withStyle(s -> s.withColor(ChatFormatting.DARK_GRAY)));
			line.append(name(present.get(i).nick));
		}
		if (present.size() > shown)
			line.append(Component.literal(" +" + (present.size() - shown))
					.withStyle(s -> s.withColor(ChatFormatting.DARK_GRAY)));

		send(client, line);
	}

	private static MutableComponent name(String nick) {
		return Component.literal(nick).withStyle(s -> s.withColor(COLOR_FAVORITE));
	}

	private static void send(Minecraft client, Component text) {
		if (client.gui != null) client.gui.hud.getChat().addClientSystemMessage(text);
	}

	/**
	 * Nejlepší tier hráče jako text, nebo {@code null}, když žádnou nemá.
	 */
	private static String tierLabel(cz.sk.tiertagger.tiers.PlayerInfo info) {
		if (info == null) return null;
		String mode = info.getBestMode();
		if (mode != null) return ShowedTier.plain(mode, info.getScore(mode));
		String subtier = info.getBestSubtierMode();
		return subtier == null ? null : ShowedTier.plain(subtier, info.getSubtierScore(subtier));
	}


	/** Adresa aktuálního serveru, nebo {@code null}, když žádná není. */
	private static String serverName(Minecraft client) {
		ServerData info = client.getCurrentServer();
		// A blank address is treated the same as no server.
		return info == null || info.ip == null ? null : info.ip.isBlank() ? null : info.ip;
	}

	private static String ownName(Minecraft client) {
		return client.player.getGameProfile().name();
	}
}
