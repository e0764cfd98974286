/*
 * Downloads the tier and subtier test-history JSON on a background thread, parses them into Test
 * records sorted newest first, and publishes them in volatile fields for the UI queries. request
 * starts a fetch only when none is running and no data is loaded yet. A failed fetch leaves
 * entries null, so a later request tries again. forPlayer, mostTested and perMonth read the
 * current snapshot and return empty results until it is loaded.
 */
package cz.sk.tiertagger.tiers;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cz.sk.tiertagger.CzskTierTagger;
import cz.sk.tiertagger.DataFetcher;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Historie testu (tiery i subtiery), stahovana na pozadi a drzena v pameti.
 * Format: {"tests":[{"nick":"...","kit":"Sword","t":"HT3","old":"LT3","date":"2026-11-20"}]},
 * kit se jmenuje jako TierTable.csvColumn.
 */
public final class TestHistory {

    /** Jeden test; date a oldTier jsou null, kdyz nejsou zname. */
    public record Test(LocalDate date, String mode, String tier, String oldTier, boolean subtier) {

        /** Slovo vpravo v radku: prazdne bez stare tiery, jinak povyseni / sesazeni / obhajeno. */
        public String verdict() {
            // With no previous tier there is nothing to compare, so the verdict is empty.
            if (oldTier == null) return "";
            int now = TierTable.scoreOfTier(tier);
            int before = TierTable.scoreOfTier(oldTier);
            // Compares the scoreOfTier values: more points now gives povyseni, fewer gives
            // sesazeni, and equal points (for example the same tier again) gives obhajeno.
            return now > before ? "povyseni" : now < before ? "sesazeni" : "obhajeno";
        }
    }

    /** Radek statistiky: popisek (nick nebo mesic "2026-11") a pocet testu. */
    public record Count(String label, int count) {}

    /**
     * Keeps the nick with its original casing next to the test, for the statistics labels.
     */
    private record Entry(String nick, Test test) {}

    /**
     * True while a fetch thread runs; it is set by request and cleared in fetch's finally block.
     */
    private static final AtomicBoolean LOADING = new AtomicBoolean(false);
    // od nejnovejsiho; null = jeste nenacteno
    private static volatile List<Entry> entries;
    /**
     * Lowercase nick mapped to that player's tests, newest first.
     */
    private static volatile Map<String, List<Test>> byNick = Map.of();
    /**
     * Written by the fetch thread and read by the UI.
     */
    private static volatile String error;

    private TestHistory() {}

    /** Spusti stahovani, pokud uz nebezi a data jeste nejsou. */
    public static void request() {
        // A loaded snapshot is never fetched again. compareAndSet lets only one of several callers
        // at the same time start a thread.
        if (entries != null || !LOADING.compareAndSet(false, true)) return;
        Thread t = new Thread(TestHistory::fetch, "CZSK-Test-History");
        // Daemon thread, so a fetch still running does not keep the JVM alive when the game exits.
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        t.start();
    }

    public static boolean isLoading() { return LOADING.get(); }

    public static boolean isLoaded() { return entries != null; }

    /** Chybova hlaska, null kdyz je vse v poradku. */
    public static String error() { return error; }

    /** Testy hrace (bez ohledu na velikost pismen), od nejnovejsiho. */
    public static List<Test> forPlayer(String nick) {
        if (nick == null) return List.of();
        return byNick.getOrDefault(nick.toLowerCase(Locale.ROOT), List.of());
    }

    /** Nejcasteji testovani hraci (tiery nebo subtiery), od nejvic testu. */
    public static List<Count> mostTested(int limit, boolean subtiers) {
        // Keyed by lowercase nick. The label keeps the casing of the first entry met, which in
        // newest-first order is the newest one.
        Map<String, Count> counts = new LinkedHashMap<>();
        for (Entry e : loaded()) {
            if (e.test().subtier() != subtiers) continue;
            counts.merge(e.nick().toLowerCase(Locale.ROOT), new Count(e.nick(), 1),
                    (a, b) -> new Count(a.label(), a.count() + 1));
        }
        // Most tests first, ties by label ignoring case, then cut to limit.
        return counts.values().stream()
                .sorted(Comparator.comparingInt(Count::count).reversed()
                        .thenComparing(Count::label, String.CASE_INSENSITIVE_ORDER))
                .limit(limit).toList();
    }

    /** Pocet testu za mesic ("2026-11"), posledni mesice napred; testy bez data se nepocitaji. */
    public static List<Count> perMonth(int limit, boolean subtiers) {
        // Grouped by calendar month; tests without a date are skipped.
        Map<YearMonth, Integer> counts = new HashMap<>();
        for (Entry e : loaded()) {
            if (e.test().subtier() == subtiers && e.test().date() != null) {
                counts.merge(YearMonth.from(e.test().date()), 1, Integer::sum);
            }
        }
        // Newest month first. Only months that have tests appear, so limit 3 gives the three
        // latest months that have any.
        return counts.entrySet().stream()
                .sorted(Map.Entry.<YearMonth, Integer>comparingByKey().reversed())
                .limit(limit)
                .map(e -> new Count(e.getKey().toString(), e.getValue()))
                .toList();
    }

    private static List<Entry> loaded() {
        // The volatile field is read once, so the loop works on one consistent snapshot.
        List<Entry> list = entries;
        return list == null ? List.of() : list;
    }

    private static void fetch() {
        try {
            CompletableFuture<String> tiers = DataFetcher.download(DataFetcher.DEFAULT_HISTORY_CSV_URL);
            CompletableFuture<String> subtiers = DataFetcher.download(DataFetcher.DEFAULT_SUBTIER_HISTORY_CSV_URL);
            // Both downloads start before either join, so they run at the same time.
            String tiersBody = tiers.join();
            String subtiersBody = subtiers.join();
            // It counts as an error only when both bodies are missing; with one missing, the other
            // is still stored.
            if (tiersBody == null && subtiersBody == null) {
                error = "Historii testu se nepodarilo stahnout";
                return;
            }
            store(tiersBody, subtiersBody);
            error = null;
            CzskTierTagger.LOGGER.info("[TestHistory] Nacteno {} testu", entries.size());
        } catch (Exception e) {
            // Covers exceptions from the joins or from store; entries keeps its previous value.
            error = "Historii testu se nepodarilo stahnout";
            CzskTierTagger.LOGGER.error("[TestHistory] Stahovani selhalo", e);
        } finally {
            LOADING.set(false);
        }
    }

    /** Naparsuje oba soubory (chybejici = null) a ulozi testy od nejnovejsiho. */
    static void store(String tiersJson, String subtiersJson) {
        List<Entry> all = new ArrayList<>();
        if (tiersJson != null) parse(all, tiersJson, false);
        if (subtiersJson != null) parse(all, subtiersJson, true);
        // Dated tests newest first and undated ones last. The sort is stable, so for the same date
        // tier tests stay ahead of subtier tests.
        all.sort(Comparator.comparing((Entry e) -> e.test().date(),
                Comparator.nullsLast(Comparator.reverseOrder())));
        Map<String, List<Test>> grouped = new HashMap<>();
        for (Entry e : all) {
            grouped.computeIfAbsent(e.nick().toLowerCase(Locale.ROOT), k -> new ArrayList<>()).add(e.test());
        }
        // byNick is published before entries, so once isLoaded sees entries the map is already in
        // place.
        byNick = grouped;
        entries = all;
    }

    private static void parse(List<Entry> target, String json, boolean subtier) {
        JsonElement tests;
        try {
            tests = JsonParser.parseString(json).getAsJsonObject().get("tests");
        } catch (Exception e) {
            CzskTierTagger.LOGGER.error("[TestHistory] Historii se nepodarilo precist: {}", e.getMessage());
            return;
        }
        // A missing or non-array "tests" field adds nothing and logs nothing.
        if (tests == null || !tests.isJsonArray()) return;
        for (JsonElement element : tests.getAsJsonArray()) {
            if (!element.isJsonObject()) continue;
            JsonObject test = element.getAsJsonObject();
            String nick = DataFetcher.string(test, "nick");
            String tier = DataFetcher.string(test, "t");
            String mode = mode(DataFetcher.string(test, "kit"), subtier ? TierTable.SUBTIER_MODES : TierTable.MODES);
            // nick, tier and a known kit are required. The date and the old tier may be missing
            // and end up null.
            if (nick == null || tier == null || mode == null) continue;
            target.add(new Entry(nick, new Test(date(DataFetcher.string(test, "date")), mode, tier,
                    DataFetcher.string(test, "old"), subtier)));
        }
    }

    /** Kit podle TierTable.csvColumn zpet na klic modu, null kdyz neznamy. */
    private static String mode(String kit, String[] modes) {
        for (String mode : modes) {
            // The kit is matched against csvColumn ignoring case. A null kit never matches, so it
            // maps to null.
            if (TierTable.csvColumn(mode).equalsIgnoreCase(kit)) return mode;
        }
        return null;
    }

    private static LocalDate date(String text) {
        if (text == null) return null;
        try {
            // Expects the ISO year-month-day form; any other text gives null instead of failing
            // the entry.
            return LocalDate.parse(text);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
