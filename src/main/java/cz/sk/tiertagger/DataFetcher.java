/*
 * Keeps in memory the tier and subtier scores of players, keyed by lowercased nick, together with
 * leaderboards built from them, and refreshes them in the background. getPlayerInfo and tick go
 * through maybeRefresh. When the data is older than the configured TTL, or no online fetch has
 * succeeded yet, startFetch runs fetchAll on a single daemon thread. fetchAll downloads two JSON
 * bodies at once, parses them into a fresh map with readSnapshot, swaps the volatile references
 * and hands the raw bodies to SheetCache. Until the first online fetch, loadFromDisk fills the
 * same fields from that saved copy. Each fetch result goes to the one-shot listener on the client
 * thread, and failures also set a retry back-off and lastError.
 */
package cz.sk.tiertagger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.sk.tiertagger.tiers.Leaderboards;
import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.TierTable;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;

/**
 * Stahuje a drzi v pameti tierove snapshoty ze serveru.
 */
public class DataFetcher {

    /**
     * All default URLs share this prefix, which is what lets isSnapshotUrl recognise them with a
     * plain startsWith check.
     */
    private static final String SNAPSHOT_BASE = "https://snapshots.example/data/";
    public static final String DEFAULT_TIERS_CSV_URL = SNAPSHOT_BASE + "czsktiers/overall.json";
    public static final String DEFAULT_SUBTIERS_CSV_URL = SNAPSHOT_BASE + "subtiers/overall.json";

    public static final String DEFAULT_HISTORY_CSV_URL = SNAPSHOT_BASE + "czsktiers/history.json";

    public static final String DEFAULT_SUBTIER_HISTORY_CSV_URL = SNAPSHOT_BASE + "subtiers/history.json";

    /** Vede adresa na snapshotovy server? */
    public static boolean isSnapshotUrl(String url) {
        return url != null && url.startsWith(SNAPSHOT_BASE);
    }

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /**
     * Back-off after a failed fetch: fail sets nextAttemptTime this far ahead, and maybeRefresh
     * does nothing until then.
     */
    private static final long RETRY_DELAY_MS = 60_000;

    // Volatilni reference na cele slozene struktury -- refresh je atomicky (race-safe)
    private static volatile Map<String, PlayerInfo> cache = Map.of();
    /**
     * Both structures are built completely before being assigned, so readers see either the old
     * set or the new one, never a half-filled map.
     */
    private static volatile Leaderboards leaderboards = Leaderboards.empty();

    /**
     * Zero means no data at all, which getDataAgeMinutes reports as -1.
     */
    private static volatile long lastSuccessTime = 0;
    /**
     * Zero means a fetch may start at once; only fail moves it into the future.
     */
    private static volatile long nextAttemptTime = 0;
    private static volatile boolean initialFetchDone = false;

    /** Zvetsi se pri kazdem nacteni dat. */
    private static volatile int dataVersion = 0;

    /** Posledni chybova hlaska (null = vse v poradku). */
    private static volatile String lastError = null;

    /** Listener hlaseni po dokonceni stahovani (bere se jednorazove). */
    private static volatile Consumer<String> listener;

    /**
     * Zaregistruje jednorazovy callback, ktery se po dokonceni stahovani
     * zavola v hlavnim vlakne s vysledkem ("ok:..." nebo "fail:...").
     */
    public static void notifyWhenDone(Consumer<String> l) {
        // Only the most recent registration is kept, so a second call before the fetch ends
        // replaces the first callback.
        listener = l;
    }

    private static void announce(String message) {
        // The listener is taken and cleared before dispatch, so each registration receives at most
        // one message; it runs later through Minecraft.execute on the client thread.
        Consumer<String> l = listener;
        listener = null;
        if (l != null) Minecraft.getInstance().execute(() -> l.accept(message));
    }

    /** True, kdyz jsou data z disku (offline snapshot), ne z online stahnuti. */
    private static volatile boolean fromDisk = false;

    private DataFetcher() {}

    public static PlayerInfo getPlayerInfo(String playerName) {
        maybeRefresh();
        return lookup(playerName);
    }

    /** Vyhledani hrace bez spousteni refresh checku. */
    public static PlayerInfo lookup(String playerName) {
        if (playerName == null || playerName.isEmpty()) return null;
        // Keys were lowercased by readSnapshot, so this lookup ignores the case of the nick.
        return cache.get(playerName.toLowerCase());
    }

    public static Leaderboards getLeaderboards() { return leaderboards; }

    /** Verze dat; meni se pri kazdem nacteni. */
    public static int getDataVersion() { return dataVersion; }

    /**
     * Nacte ulozeny snapshot z disku, pokud online data jeste neprisla.
     * Mod pak funguje offline s poslednim znamym tierovym snapshotem.
     */
    public static void loadFromDisk() {
        // Once an online fetch has succeeded, the older disk copy must not overwrite it.
        if (initialFetchDone) return; // online data uz jsou, disk ignorujeme
        SheetCache.Snapshot snapshot = SheetCache.load();
        if (snapshot == null) return;
        try {
            Map<String, PlayerInfo> newCache = new HashMap<>();
            // A tier snapshot with no readable players leaves all state untouched; subtiers stay
            // optional.
            if (readSnapshot(newCache, snapshot.tiersJson(), TierTable.MODES, false) == 0) return;
            if (snapshot.subtiersJson() != null) {
                readSnapshot(newCache, snapshot.subtiersJson(), TierTable.SUBTIER_MODES, true);
            }
            leaderboards = Leaderboards.build(newCache.values());
            cache = newCache;
            // Keeping the saved fetch time makes the data age honest, and since initialFetchDone
            // stays false, the next maybeRefresh still starts an online fetch.
            lastSuccessTime = snapshot.fetchedAt();
            fromDisk = true;
            dataVersion++;
            CzskTierTagger.LOGGER.info("[Cache] Z disku nacteno {} hracu (stari {} min)",
                    newCache.size(), (System.currentTimeMillis() - snapshot.fetchedAt()) / 60_000);
        } catch (Exception e) {
            // Poskozeny snapshot neni fatalni -- mod proste pocka na online stazeni
            CzskTierTagger.LOGGER.warn("[Cache] Ulozena data se nepodarilo zpracovat", e);
        }
    }

    public static String getLastError() { return lastError; }

    public static long getLastSuccessTime() { return lastSuccessTime; }

    public static boolean isFromDisk() { return fromDisk; }

    /** Stari dat v minutach, nebo -1 kdyz nejsou zadna data. */
    public static long getDataAgeMinutes() {
        if (lastSuccessTime == 0) return -1;
        // Integer division truncates, e.g. 150,000 ms of age gives 2 minutes.
        return (System.currentTimeMillis() - lastSuccessTime) / 60_000;
    }

    /**
     * Data loaded only from disk counts as not loaded here.
     */
    public static boolean isDataLoaded() { return initialFetchDone && !cache.isEmpty(); }

    public static int getCachedPlayerCount() { return cache.size(); }

    public static void refreshCache() {
        // Clearing the back-off lets a manual refresh start immediately; startFetch still returns
        // early if a fetch is already running.
        nextAttemptTime = 0;
        startFetch();
    }

    public static void tick() {
        maybeRefresh();
    }

    public static Collection<PlayerInfo> allPlayers() {
        return cache.values();
    }

    private static void maybeRefresh() {
        long now = System.currentTimeMillis();
        if (now < nextAttemptTime) return;
        // The cast to long comes before the multiplication so large minute values cannot overflow
        // int; 30 minutes gives 1,800,000 ms.
        long cacheTTL = (long) ConfigManager.getConfig().cacheMinutes * 60_000;
        // Before the first online success, every call past the back-off tries again, whatever the
        // TTL.
        if (!initialFetchDone || (now - lastSuccessTime) > cacheTTL) {
            startFetch();
        }
    }

    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);

    private static void startFetch() {
        // The compare-and-set admits one fetch thread at a time; fetchAll clears the flag in its
        // finally block.
        if (!FETCHING.compareAndSet(false, true)) return;
        Thread t = new Thread(DataFetcher::fetchAll, "CZSK-Tier-Fetcher");
        // As a daemon, the thread does not keep the JVM alive at shutdown.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    /**
     * Stahne tierovy snapshot a skorovy snapshot subtieru. Druhy je volitelny:
     * kdyz selze, mod funguje dal a subtiery se jen nezobrazuji.
     */
    private static void fetchAll() {
        long startMs = System.currentTimeMillis();
        try {
            ModConfig config = ConfigManager.getConfig();
            CzskTierTagger.LOGGER.info("[DataFetcher] Stahuji snapshot tieru a subtieru...");

            // Both requests start before either join, so they run concurrently; download turns
            // errors into null, so join yields null instead of throwing.
            CompletableFuture<String> tiersFuture = download(config.tiersCsvUrl);
            CompletableFuture<String> subtiersFuture = download(config.subtiersCsvUrl);

            String tiersBody = tiersFuture.join();
            String subtiersBody = subtiersFuture.join();

            // Tiers are required, while a missing subtier body only produces a warning further
            // down.
            if (tiersBody == null) {
                fail("Žebříček tierů se nepodařilo stáhnout", null);
                return;
            }
            Map<String, PlayerInfo> newCache = new HashMap<>();
            int withTiers = readSnapshot(newCache, tiersBody, TierTable.MODES, false);
            if (withTiers == 0) {
                fail("Žebříček tierů neobsahuje žádné hráče", null);
                return;
            }
            int withSubtiers = 0;
            if (subtiersBody != null) {
                withSubtiers = readSnapshot(newCache, subtiersBody, TierTable.SUBTIER_MODES, true);
            } else {
                CzskTierTagger.LOGGER.warn("[DataFetcher] Subtiery se nepodařilo stáhnout, pokračuji jen s tiery");
            }

            // Leaderboards come from the new map before publishing, so they always match the cache
            // assigned next.
            Leaderboards newBoards = Leaderboards.build(newCache.values());

            // Atomicke prirazeni
            cache = newCache;
            leaderboards = newBoards;
            lastSuccessTime = System.currentTimeMillis();
            // Success clears any back-off left by an earlier failure.
            nextAttemptTime = 0;
            initialFetchDone = true;
            dataVersion++;
            fromDisk = false;
            lastError = null;

            // Ulozit surova tela na disk -- okamzite zobrazeni po dalsim spusteni i bez internetu
            SheetCache.save(tiersBody, subtiersBody, lastSuccessTime);

            CzskTierTagger.LOGGER.info("[DataFetcher] Hotovo za {} ms - {} hráčů ({} s tierem, {} se subtierem)",
                    lastSuccessTime - startMs, newCache.size(), withTiers, withSubtiers);
            // The message has the form "ok:<players>:<ms>", e.g. "ok:1200:850" for 1200 players
            // fetched in 850 ms.
            announce("ok:" + newCache.size() + ":" + (lastSuccessTime - startMs));
        } catch (Exception e) {
            // Any unexpected exception, including one from SheetCache.save, ends as a normal
            // failure with back-off.
            fail("Stahování selhalo: " + e.getMessage(), e);
        } finally {
            // Running in finally, this releases the flag after early returns and exceptions too,
            // so later fetches are not blocked.
            FETCHING.set(false);
        }
    }

    /**
     * Stahne surovy tierovy JSON ze serveru. Vraci RAW TELO (ne naparsovanou
     * strukturu) -- to je dulezite kvuli disk cache:
     * pri dalsim spusteni bez internetu se nacte a naparsuje stejnym
     * readSnapshot() jako runtime, takze tabulka
     * funguje offline. Pri chybe vraci null.
     */
    public static CompletableFuture<String> download(String url) {
        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .header("User-Agent", "CZSKTierTagger/czsk_tier_tagger")
                .header("Accept", "application/json")
                .timeout(Duration.ofSeconds(20))
                .build();
        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .thenApply(resp -> {
                    // Any status other than 200, and likewise a blank body, yields null; redirects
                    // were already followed by the client.
                    if (resp.statusCode() != 200) {
                        CzskTierTagger.LOGGER.error("[DataFetcher] HTTP {} pro {}", resp.statusCode(), url);
                        return null;
                    }
                    String body = resp.body();
                    if (body == null || body.isBlank()) return null;
                    return body;
                })
                .exceptionally(ex -> {
                    // Network errors and timeouts are logged here and turned into null, so the
                    // future always completes normally.
                    CzskTierTagger.LOGGER.error("[DataFetcher] Chyba při stahování {}: {}",
                            url, ex.getMessage());
                    return null;
                });
    }

    /**
     * Prida skore ze snapshotu hracum v cache (chybejici hrace zalozi).
     * Vraci pocet nactenych hracu.
     */
    private static int readSnapshot(Map<String, PlayerInfo> target, String body,
            String[] modes, boolean subtiers) {
        JsonObject root;
        try {
            // Malformed JSON or a root that is not an object makes the whole snapshot count as 0
            // players.
            root = JsonParser.parseString(body).getAsJsonObject();
        } catch (Exception e) {
            CzskTierTagger.LOGGER.error("[DataFetcher] Snapshot se nepodařilo přečíst: {}", e.getMessage());
            return 0;
        }
        if (!root.has("players") || !root.get("players").isJsonArray()) {
            CzskTierTagger.LOGGER.error("[DataFetcher] Ve snapshotu chybí pole 'players'");
            return 0;
        }
        JsonArray players = root.getAsJsonArray("players");
        int read = 0;
        for (JsonElement element : players) {
            if (!element.isJsonObject()) continue;
            JsonObject player = element.getAsJsonObject();
            String name = string(player, "nick");
            if (name == null) continue;

            // The subtier pass reuses the entries created by the tier pass; a nick seen only in
            // the subtier snapshot gets a new entry, and a duplicate nick overwrites its earlier
            // scores.
            PlayerInfo info = target.computeIfAbsent(name.toLowerCase(),
                    key -> new PlayerInfo(string(player, "uuid"), string(player, "id"), name));
            // A player without a tiers object is still created and counted.
            JsonObject tiers = player.has("tiers") && player.get("tiers").isJsonObject()
                    ? player.getAsJsonObject("tiers") : null;
            if (tiers != null) {
                for (String mode : modes) {
                    // Every mode is written, so a kit missing from the snapshot sets that score to
                    // 0 rather than leaving an older value.
                    int points = points(tiers, TierTable.csvColumn(mode));
                    if (subtiers) info.setSubtierScore(mode, points);
                    else info.setScore(mode, points);
                }
            }
            // The count includes players that had a nick but no tiers object.
            read++;
        }
        return read;
    }

    private static int points(JsonObject tiers, String kit) {
        // A missing or non-object kit entry scores 0.
        if (!tiers.has(kit) || !tiers.get(kit).isJsonObject()) return 0;
        JsonObject tier = tiers.getAsJsonObject(kit);
        if (tier.has("pts") && tier.get("pts").isJsonPrimitive()) {
            try {
                int points = tier.get("pts").getAsInt();
                // Only a positive pts value is used; zero, negative or non-numeric pts falls back
                // to the tier label in "t".
                if (points > 0) return points;
            } catch (RuntimeException ignored) {}
        }
        return TierTable.scoreOfTier(string(tier, "t"));
    }

    public static String string(JsonObject object, String key) {
        // Returns null for a missing key, JSON null, blank text, or a value whose getAsString
        // throws, such as an object or array.
        if (!object.has(key) || object.get(key).isJsonNull()) return null;
        try {
            String value = object.get(key).getAsString().trim();
            return value.isEmpty() ? null : value;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void fail(String humanMessage, Exception cause) {
        // Sets the back-off so that maybeRefresh waits RETRY_DELAY_MS before trying again.
        nextAttemptTime = System.currentTimeMillis() + RETRY_DELAY_MS;
        lastError = humanMessage;
        // Hands the listener "fail:" followed by the readable message, the same text kept in
        // lastError.
        announce("fail:" + humanMessage);
        if (cause != null) {
            CzskTierTagger.LOGGER.error("[DataFetcher] {}", humanMessage, cause);
        } else {
            CzskTierTagger.LOGGER.error("[DataFetcher] {}", humanMessage);
        }
    }
}
