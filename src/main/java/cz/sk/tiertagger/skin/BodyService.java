/*
 * Fetches full-body renders of players by UUID from the Visage service on one low-priority daemon
 * thread, keeps the PNGs on disk for seven days and registers them as dynamic textures on the
 * client thread. get answers from CACHE or, on the first request, marks the key pending and queues
 * it. The worker takes keys one at a time, tries the disk and then the network, and upload stores
 * the finished texture in CACHE and USED. USED keeps the access order of loaded textures, and
 * enforceBudget evicts the least recently used ones above 24.
 */
package cz.sk.tiertagger.skin;

import com.mojang.blaze3d.platform.NativeImage;

import cz.sk.tiertagger.CzskTierTagger;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Rendery celeho tela hracu z Visage: stahuji se na pozadi, ukladaji na disk
 * a nahravaji jako textury s omezenym poctem v pameti.
 */
public final class BodyService {
    /**
     * The UUID without dashes plus ".png" is appended to this base.
     */
    private static final String VISAGE_URL = "https://visage.surgeplay.com/full/1024/";
    /**
     * Part of both the disk file name and the texture path, so changing it makes existing disk
     * files no longer found.
     */
    public static final int NATIVE_HEIGHT = 832;
    private static final String USER_AGENT = "CZSKTierTagger/2.0.1 (+https://tiertagger.example)";
    /** Pomer stran renderu tela — sirka ku vysce textury. */
    public static final float ASPECT = 0.6152344F;

    private static final HttpClient CLIENT =
            HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.ALWAYS)
                    .connectTimeout(Duration.ofSeconds(10))
                    .build();
    private static final Path DIR =
            FabricLoader.getInstance().getConfigDir().resolve("czsk_tier_tagger").resolve("bodies");

    /**
     * Seven days: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
     */
    private static final long MAX_AGE_MS = 7L * 24L * 60L * 60L * 1000L;
    private static final int MAX_TEXTURES = 24;
    /**
     * Pause after each queued key, so requests go out one at a time with a gap between them.
     */
    private static final long REQUEST_GAP_MS = 60;

    /** Stav nacitani pro kazdy klic; jedno vlakno zpracovava frontu pozadavku. */
    private static final Map<Key, Entry> CACHE = new ConcurrentHashMap<>();
    private static final BlockingQueue<Key> QUEUE = new LinkedBlockingQueue<>();
    /** Nahrane textury v LRU poradi podle pristupu. */
    private static final Map<Key, Boolean> USED =
            Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true));

    /** Hrac a zda jde o otoceny render. */
    private record Key(UUID uuid, boolean rotated) {
    }

    private record Entry(Identifier texture, boolean failed) {
    }

    /**
     * PENDING and MISSING both have no texture and differ only in the failed flag; both stay in
     * CACHE, so get returns null for them without queueing again.
     */
    private static final Entry PENDING = new Entry(null, false);
    private static final Entry MISSING = new Entry(null, true);

    static {
        // Started once when the class is first loaded; as a daemon it does not keep the JVM alive.
        Thread worker = new Thread(BodyService::processQueue, "CZSK-Body-Fetcher");
        worker.setDaemon(true);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    private BodyService() {
    }

    /**
     * Textura tela {@code uuid}; vraci null, dokud neni stazena a nahrana.
     */
    public static Identifier get(UUID uuid) {
        return get(uuid, false);
    }

    public static Identifier get(UUID uuid, boolean rotated) {
        if (uuid == null) {
            return null;
        }
        Key key = new Key(uuid, rotated);
        Entry entry = CACHE.get(key);
        if (entry != null) {
            // Posune klic v LRU poradi.
            USED.get(key);
            return entry.texture();
        }
        CACHE.put(key, PENDING);
        QUEUE.offer(key);
        return null;
    }

    /** true, pokud se telo hrace nepodarilo nacist. */
    public static boolean failed(UUID uuid) {
        // Looks only at the non-rotated render of the player.
        Entry entry = uuid == null ? null : CACHE.get(new Key(uuid, false));
        return entry != null && entry.failed();
    }

    private static void processQueue() {
        while (true) {
            try {
                Key key = QUEUE.take();
                load(key);
                Thread.sleep(REQUEST_GAP_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                CzskTierTagger.LOGGER.debug("[Body] Fronta: {}", e.getMessage());
            }
        }
    }

    private static void load(Key key) {
        try {
            // The network is asked only when the disk copy is missing or too old, and only network
            // results are written back to disk.
            byte[] png = fromDisk(key);
            if (png == null) {
                png = fromVisage(key);
                if (png != null) {
                    toDisk(key, png);
                }
            }
            if (png == null) {
                CACHE.put(key, MISSING);
                return;
            }
            upload(key, png);
        } catch (Exception e) {
            CzskTierTagger.LOGGER.debug("[Body] {} se nepodarilo nacist: {}", key, e.getMessage());
            CACHE.put(key, MISSING);
        }
    }

    private static byte[] fromDisk(Key key) {
        try {
            Path file = file(key);
            if (!Files.isReadable(file)) {
                return null;
            }
            // Age comes from the file's modification time; a file written eight days ago exceeds
            // MAX_AGE_MS and is fetched again.
            long age = System.currentTimeMillis() - Files.getLastModifiedTime(file).toMillis();
            if (age > MAX_AGE_MS) {
                return null;
            }
            return Files.readAllBytes(file);
        } catch (Exception e) {
            return null;
        }
    }

    private static void toDisk(Key key, byte[] png) {
        try {
            Files.createDirectories(DIR);
            // Writing to a .png.tmp file and then moving it keeps fromDisk from reading a partly
            // written PNG under the final name.
            Path tmp = file(key).resolveSibling(name(key) + ".png.tmp");
            Files.write(tmp, png);
            Files.move(tmp, file(key), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            // Bez disku to jen o nacitani navic pri dalsim spusteni, zadna chyba.
            CzskTierTagger.LOGGER.debug("[Body] Nepodarilo se ulozit {}: {}", key, e.getMessage());
        }
    }

    private static byte[] fromVisage(Key key) throws Exception {
        // The rotated render differs only by the added y=-40 query, and it gets its own file
        // through name.
        String url = VISAGE_URL
                + key.uuid().toString().replace("-", "")
                + ".png"
                + (key.rotated() ? "?y=-40" : "");
        HttpResponse<byte[]> response = CLIENT.send(
                HttpRequest.newBuilder()
                        .uri(URI.create(url))
                        .GET()
                        .header("User-Agent", USER_AGENT)
                        .timeout(Duration.ofSeconds(15))
                        .build(),
                HttpResponse.BodyHandlers.ofByteArray());
        // Any status other than 200 returns null, which load records as MISSING.
        if (response.statusCode() != 200) {
            CzskTierTagger.LOGGER.debug("[Body] Visage vratil HTTP {} pro {}", response.statusCode(), key);
            return null;
        }
        byte[] body = response.body();
        if (!isPng(body)) {
            CzskTierTagger.LOGGER.debug("[Body] Visage nevratil PNG pro {}", key);
            return null;
        }
        return body;
    }

    /**
     * Checks that there are more than 8 bytes and that the first four bytes match the start of the
     * PNG signature.
     */
    private static boolean isPng(byte[] data) {
        return data != null && data.length > 8
                && (data[0] & 0xFF) == 0x89
                && data[1] == 'P'
                && data[2] == 'N'
                && data[3] == 'G';
    }

    private static void upload(Key key, byte[] png) {
        Minecraft client = Minecraft.getInstance();
        // Texture registration runs on the client thread; CACHE switches from PENDING to the
        // texture only after registration, so get keeps returning null until then.
        client.execute(() -> {
            try {
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                Identifier id = Identifier.fromNamespaceAndPath(
                        "czsk_tier_tagger", "bodies/" + name(key).toLowerCase(Locale.ROOT));
                client.getTextureManager().register(id, new DynamicTexture(() -> id.toString(), image));
                CACHE.put(key, new Entry(id, false));
                USED.put(key, Boolean.TRUE);
                // Called after every successful upload, so the number of loaded textures is
                // brought back under the limit each time.
                enforceBudget();
            } catch (Exception e) {
                CzskTierTagger.LOGGER.debug("[Body] {} se nepodarilo nahrat: {}", key, e.getMessage());
                CACHE.put(key, MISSING);
            }
        });
    }

    /** Uvolni nejdele nepouzite textury nad limit. */
    private static void enforceBudget() {
        if (USED.size() <= MAX_TEXTURES) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        Iterator<Map.Entry<Key, Boolean>> iterator = USED.entrySet().iterator();
        // Each removal also drops the key from CACHE, so a later get queues it again and reloads
        // it, from disk if the file is still fresh; e.g. with 25 entries only the oldest one is
        // removed.
        while (USED.size() > MAX_TEXTURES && iterator.hasNext()) {
            Key old = iterator.next().getKey();
            iterator.remove();
            Entry entry = CACHE.remove(old);
            if (entry == null || entry.texture() == null) {
                continue;
            }
            Identifier texture = entry.texture();
            // The texture is released on the client thread, matching where it was registered.
            client.execute(() -> client.getTextureManager().release(texture));
        }
    }

    /** Soubor v diskove cache; otoceny render ma vlastni soubor. */
    private static Path file(Key key) {
        return DIR.resolve(name(key) + ".png");
    }

    private static String name(Key key) {
        // Gives e.g. "<uuid>-h832" for the plain render and "<uuid>-y40-h832" for the rotated one.
        return key.uuid() + (key.rotated() ? "-y40" : "") + "-h" + NATIVE_HEIGHT;
    }
}
