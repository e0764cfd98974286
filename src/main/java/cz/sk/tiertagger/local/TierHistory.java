/*
 * Keeps a per-player series of score snapshots in memory and persists it as pretty-printed JSON
 * under the config directory. load replaces the in-memory map from disk. record appends a snapshot
 * only when the scores differ from the last one, trims the oldest entries and saves at once
 * through the dirty flag. changes rebuilds individual score changes by comparing neighbouring
 * snapshots, newest first. All methods share the static HISTORY map, whose keys are lowercased
 * nicks.
 */
package cz.sk.tiertagger.local;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import cz.sk.tiertagger.CzskTierTagger;
import cz.sk.tiertagger.tiers.PlayerInfo;
import cz.sk.tiertagger.tiers.TierTable;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Historie zmen tieru hracu. Uklada se jako rada snapshotu skore; zmeny se
 * odvozuji porovnanim po sobe jdoucich stavu.
 */
public final class TierHistory {
    private TierHistory() {
    }

    /**
     * Holds one moment of a player's scores; only positive scores are stored, so a mode with no
     * score is simply absent from the maps.
     */
    public static final class Snapshot {
        public long time;
        /** klic modu -> skore */
        public Map<String, Integer> tiers = new LinkedHashMap<>();
        /** klic subtier modu -> skore */
        public Map<String, Integer> subtiers = new LinkedHashMap<>();

        /**
         * Sums both maps, e.g. tiers {a=3} and subtiers {b=2} give 5; an empty snapshot gives 0.
         */
        public int total() {
            int sum = 0;
            for (int v : tiers.values()) {
                sum += v;
            }
            for (int v : subtiers.values()) {
                sum += v;
            }
            return sum;
        }
    }

    /** Jedna zmena skore v jednom modu. */
    public record Change(long time, String mode, int from, int to) {
    }

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Carries the full generic type so Gson builds lists of Snapshot objects instead of untyped
     * maps, both when reading and when writing.
     */
    private static final Type TYPE =
            new TypeToken<Map<String, List<Snapshot>>>() {
            }.getType();

    private static final Path FILE = FabricLoader.getInstance().getConfigDir()
            .resolve("czsk_tier_tagger").resolve("history.json");

    /** Lowercase nick -> snapshoty od nejstarsiho. */
    private static final Map<String, List<Snapshot>> HISTORY = new LinkedHashMap<>();
    /** Kolik snapshotu na hrace nejvic drzet. */
    private static final int MAX_SNAPSHOTS = 120;

    /**
     * Set by record when a snapshot is added and cleared by save, so save writes only after a real
     * change.
     */
    private static volatile boolean dirty = false;

    public static void load() {
        // Cleared before the try, so a missing, unreadable or unparsable file leaves an empty
        // history rather than stale data.
        HISTORY.clear();
        try {
            if (!Files.isReadable(FILE)) {
                return;
            }
            Map<String, List<Snapshot>> loaded = GSON.fromJson(Files.readString(FILE, StandardCharsets.UTF_8), TYPE);
            if (loaded == null) {
                return;
            }
            loaded.forEach((nick, snapshots) -> {
                // Null nicks and null or empty lists are dropped, so every stored list has at
                // least one snapshot; keys are kept exactly as in the file, while lookups always
                // lowercase the nick.
                if (nick != null && snapshots != null && !snapshots.isEmpty()) {
                    HISTORY.put(nick, snapshots);
                }
            });
        } catch (Exception e) {
            CzskTierTagger.LOGGER.warn("[Postup] Historii se nepodarilo nacist: {}", e.getMessage());
        }
    }

    public static void save() {
        if (!dirty) {
            return;
        }
        // Cleared before writing, so a failed write is not retried until another record marks the
        // history dirty again.
        dirty = false;
        try {
            Files.createDirectories(FILE.getParent());
            // Writing to a sibling .tmp file and moving it over history.json keeps a half-written
            // file from replacing the old history.
            Path tmp = FILE.resolveSibling(FILE.getFileName() + ".tmp");
            Files.writeString(tmp, GSON.toJson(HISTORY, TYPE), StandardCharsets.UTF_8);
            try {
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException e) {
                // Falls back to a plain replacing move when the atomic move throws an IOException,
                // for example on a file system that cannot move atomically.
                Files.move(tmp, FILE, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (Exception e) {
            CzskTierTagger.LOGGER.warn("[Postup] Historii se nepodarilo ulozit: {}", e.getMessage());
        }
    }

    /**
     * Zaznamena aktualni stav hrace, pokud se od posledniho snapshotu zmenil.
     * Nezmeneny stav novy snapshot nevytvori.
     */
    public static void record(PlayerInfo player) {
        if (player == null || player.getNick() == null) {
            return;
        }
        // Lowercasing with Locale.ROOT makes the same nick in any case share one history,
        // independent of the default locale.
        String key = player.getNick().toLowerCase(Locale.ROOT);
        List<Snapshot> snapshots = HISTORY.computeIfAbsent(key, k -> new ArrayList<>());
        Snapshot fresh = snapshot(player);
        // Compares scores only and ignores time, so a repeated identical state adds nothing and
        // leaves the dirty flag untouched.
        if (!snapshots.isEmpty() && same(snapshots.get(snapshots.size() - 1), fresh)) {
            return;
        }
        snapshots.add(fresh);
        // Drops from the front, where the oldest snapshots are; with 120 stored, adding one
        // removes index 0 and keeps 120.
        while (snapshots.size() > MAX_SNAPSHOTS) {
            snapshots.remove(0);
        }
        dirty = true;
        save();
    }

    private static Snapshot snapshot(PlayerInfo player) {
        Snapshot snapshot = new Snapshot();
        snapshot.time = System.currentTimeMillis();
        for (String mode : TierTable.MODES) {
            int score = player.getScore(mode);
            if (score > 0) {
                snapshot.tiers.put(mode, score);
            }
        }
        for (String mode : TierTable.SUBTIER_MODES) {
            int score = player.getSubtierScore(mode);
            if (score > 0) {
                snapshot.subtiers.put(mode, score);
            }
        }
        return snapshot;
    }

    private static boolean same(Snapshot a, Snapshot b) {
        return a.tiers.equals(b.tiers) && a.subtiers.equals(b.subtiers);
    }

    /** Historie hrace od nejstarsiho; prazdna, pokud o nem nema zaznam. */
    public static List<Snapshot> snapshots(String nick) {
        if (nick == null) {
            return List.of();
        }
        List<Snapshot> snapshots = HISTORY.get(nick.toLowerCase(Locale.ROOT));
        return snapshots == null ? List.of() : List.copyOf(snapshots);
    }

    /** Zmeny hrace od nejnovejsi (limitovane). */
    public static List<Change> changes(String nick, int limit) {
        List<Snapshot> snapshots = snapshots(nick);
        List<Change> changes = new ArrayList<>();
        for (int i = snapshots.size() - 1; i > 0 && changes.size() < limit; i--) {
            Snapshot now = snapshots.get(i);
            Snapshot before = snapshots.get(i - 1);
            // Each change takes the time of the later snapshot of its pair.
            collect(changes, now.time, before.tiers, now.tiers, TierTable.MODES);
            collect(changes, now.time, before.subtiers, now.subtiers, TierTable.SUBTIER_MODES);
        }
        return changes.size() > limit ? changes.subList(0, limit) : changes;
    }

    private static void collect(List<Change> changes, long time, Map<String, Integer> before,
                                Map<String, Integer> now, String[] modes) {
        for (String mode : modes) {
            // A mode missing from a map counts as 0, so before {} and now {x=4} yield Change(time,
            // x, 0, 4), and a mode that disappears yields a change to 0.
            int from = before.getOrDefault(mode, 0);
            int to = now.getOrDefault(mode, 0);
            if (from != to) {
                changes.add(new Change(time, mode, from, to));
            }
        }
    }
}
