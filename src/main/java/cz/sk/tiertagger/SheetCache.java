package cz.sk.tiertagger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

/**
 * On-disk cache of the last successfully fetched data, so the mod shows tiers
 * immediately on the next start (and keeps working when the network is unreachable)
 * instead of waiting for — or failing on — the network. Stored next to the
 * config as ready-made JSON snapshots (tiers.json + subtiers.json plus a
 * fetched-at stamp); snapshots younger than {@link #MAX_AGE_MS} are used,
 * anything older is ignored in favour of a fresh fetch.
 */
public final class SheetCache {

    private static final Path DIR = FabricLoader.getInstance().getConfigDir().resolve("czsk_tier_tagger");
    private static final Path TIERS = DIR.resolve("tiers.json");
    private static final Path SUBTIERS = DIR.resolve("subtiers.json");
    private static final Path STAMP = DIR.resolve("fetched-at.txt");
    /** Old CSV cache files — deleted on save. */
    private static final Path[] LEGACY = {DIR.resolve("tiers.csv"), DIR.resolve("subtiers.csv")};
    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    private SheetCache() {}

    /** The cached snapshot; {@code subtiersJson} is null when only tiers were saved. */
    public record Snapshot(String tiersJson, String subtiersJson, long fetchedAt) {}

    /** Returns the cached snapshot, or {@code null} if missing, unreadable or too old. */
    public static Snapshot load() {
        try {
            if (!Files.isReadable(TIERS) || !Files.isReadable(STAMP)) return null;
            // The stamp is read and aged before the data files, so stale snapshots are never read;
            // a non-numeric stamp throws and ends up as null below.
            long fetchedAt = Long.parseLong(Files.readString(STAMP, StandardCharsets.UTF_8).trim());
            if (System.currentTimeMillis() - fetchedAt > MAX_AGE_MS) {
                CzskTierTagger.LOGGER.info("[Cache] Uložená data jsou moc stará, ignoruji je");
                return null;
            }
            String tiers = Files.readString(TIERS, StandardCharsets.UTF_8);
            String subtiers = Files.isReadable(SUBTIERS) ? Files.readString(SUBTIERS, StandardCharsets.UTF_8) : null;
            // Blank tiers data counts as no cache, even with a fresh stamp.
            if (tiers.isBlank()) return null;
            return new Snapshot(tiers, subtiers, fetchedAt);
        } catch (Exception e) {
            CzskTierTagger.LOGGER.warn("[Cache] Uložená data se nepodařilo načíst: {}", e.getMessage());
            return null;
        }
    }

    /** Writes both raw snapshots and their fetch timestamp. */
    public static void save(String tiersJson, String subtiersJson, long fetchedAt) {
        try {
            Files.createDirectories(DIR);
            writeAtomic(TIERS, tiersJson);
            if (subtiersJson != null) writeAtomic(SUBTIERS, subtiersJson);
            // The stamp is written after the data, so a new stamp never sits beside data that
            // failed to write.
            writeAtomic(STAMP, Long.toString(fetchedAt));
            for (Path old : LEGACY) Files.deleteIfExists(old);
        } catch (Exception e) {
            CzskTierTagger.LOGGER.warn("[Cache] Nepodařilo se uložit data: {}", e.getMessage());
        }
    }

    private static void writeAtomic(Path target, String content) throws IOException {
        // Writing to a sibling temp file and then renaming means a reader never sees a
        // half-written target.
        Path temp = target.resolveSibling(target.getFileName() + ".tmp");
        Files.writeString(temp, content, StandardCharsets.UTF_8);
        try {
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            // Filesystems without atomic rename throw AtomicMoveNotSupportedException, an
            // IOException, so this falls back to a plain replacing move.
            Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
