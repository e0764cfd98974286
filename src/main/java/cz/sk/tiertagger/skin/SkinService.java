/*
 * Resolves player names to account UUIDs and downloads head images on one background daemon
 * thread, then turns the images into game textures. uuidByName and getSkin never block: the first
 * call for a key stores a placeholder with putIfAbsent and queues the fetch, and later calls read
 * whatever has since been stored, so callers get null until they ask again after the work is done.
 * Name results live in NAMES and skin state in CACHE. Uploaded textures are tracked in USED in
 * access order, and once more than MAX_TEXTURES are held, the least recently used ones are dropped
 * from CACHE and released.
 */
package cz.sk.tiertagger.skin;

import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.NativeImage;

import cz.sk.tiertagger.CzskTierTagger;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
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

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

/**
 * Jmena hracu na UUID (Mojang API) a hlavy z Visage: bysta, jinak skin 64x64.
 * Vse se stahuje na pozadi, textury se drzi v omezene cache.
 */
public final class SkinService {
    /** Package-private, aby test mohl mluvit s lokalnim serverem. */
    static String profileUrl = "https://api.mojang.com/users/profiles/minecraft/";
    private static final String VISAGE_URL = "https://visage.surgeplay.com/";
    private static final int BUST_SIZE = 64;
    private static final String USER_AGENT = "CZSKTierTagger/2.0.1 (+https://tiertagger.example)";

    /**
     * Follows every redirect and gives up connecting after ten seconds; request() adds a separate
     * 15-second overall timeout to each call.
     */
    private static final HttpClient CLIENT =
            HttpClient.newBuilder()
                    .followRedirects(HttpClient.Redirect.ALWAYS)
                    .connectTimeout(Duration.ofSeconds(10))
                    .build();

    /**
     * Cap on uploaded textures; enforceBudget evicts the least recently used ones above it.
     */
    private static final int MAX_TEXTURES = 64;
    /**
     * Pause the worker takes after every task, so consecutive tasks start at least 60 ms apart. A
     * skin task can still send two requests back to back.
     */
    private static final long REQUEST_GAP_MS = 60;

    /** Hlava hrace: hotova bysta, nebo skin 64x64, ze ktereho se kresli oblicej. */
    public record Skin(Identifier texture, boolean bust) {
    }

    /** Vysledek hledani jmena; uuid null a missing false = jeste se hleda. */
    private record Name(UUID uuid, boolean missing) {
    }

    /**
     * Shared placeholder while a lookup is queued or running; uuidByName returns its null uuid.
     */
    private static final Name LOOKING = new Name(null, false);
    /**
     * Stored only after a 404 or 204 answer. Nothing removes it afterwards, so that name is never
     * looked up again.
     */
    private static final Name NO_ACCOUNT = new Name(null, true);

    /** Stav skinu; prazdny zaznam = nacita se, failed = neni co ukazat. */
    private record Entry(Skin skin, boolean failed) {
    }

    /**
     * Placeholder from the first getSkin call until load or upload replaces it.
     */
    private static final Entry PENDING = new Entry(null, false);
    /**
     * Final state when both downloads or the upload fail. It is never put into USED, so eviction
     * never clears it and the head is not requested again.
     */
    private static final Entry MISSING = new Entry(null, true);

    /**
     * Keys are lower-cased with Locale.ROOT, so names differing only in case share one lookup.
     */
    private static final Map<String, Name> NAMES = new ConcurrentHashMap<>();
    private static final Map<UUID, Entry> CACHE = new ConcurrentHashMap<>();
    /** Jedno vlakno zpracovava jmena i skiny v poradi, jak prisly. */
    private static final BlockingQueue<Runnable> QUEUE = new LinkedBlockingQueue<>();
    /** Nahrane textury v LRU poradi podle pristupu. */
    private static final Map<UUID, Boolean> USED =
            Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true));

    static {
        // A single low-priority daemon thread drains QUEUE. Lookups and downloads therefore run
        // one at a time in arrival order, and the thread does not keep the JVM alive.
        Thread worker = new Thread(SkinService::processQueue, "CZSK-Skin-Fetcher");
        worker.setDaemon(true);
        worker.setPriority(Thread.MIN_PRIORITY);
        worker.start();
    }

    private SkinService() {
    }

    /** UUID uctu se jmenem {@code name}; null, dokud neni zname (nebo ucet neexistuje). */
    public static UUID uuidByName(String name) {
        if (name == null || name.isBlank()) {
            return null;
        }
        String key = name.toLowerCase(Locale.ROOT);
        // putIfAbsent checks and stores the placeholder in one atomic step. Only the caller that
        // finds no entry queues a lookup, so repeated or concurrent calls for one name make a
        // single request.
        Name entry = NAMES.putIfAbsent(key, LOOKING);
        if (entry == null) {
            QUEUE.offer(() -> lookup(key));
            return null;
        }
        // Null both while LOOKING and for NO_ACCOUNT; isNameMissing tells the two apart.
        return entry.uuid();
    }

    /** true, kdyz Mojang odpovedel, ze ucet s timto jmenem neexistuje. */
    public static boolean isNameMissing(String name) {
        Name entry = name == null ? null : NAMES.get(name.toLowerCase(Locale.ROOT));
        return entry != null && entry.missing();
    }

    /** Hlava hrace {@code uuid}; null, dokud neni stazena a nahrana. */
    public static Skin getSkin(UUID uuid) {
        if (uuid == null) {
            return null;
        }
        // Same pattern as uuidByName: the first caller stores PENDING and queues one load. Every
        // other caller gets the current entry's skin, which is null while pending or missing.
        Entry entry = CACHE.putIfAbsent(uuid, PENDING);
        if (entry == null) {
            QUEUE.offer(() -> load(uuid));
            return null;
        }
        // Posune klic v LRU poradi.
        USED.get(uuid);
        return entry.skin();
    }

    private static void processQueue() {
        while (true) {
            try {
                // Runs one task, then waits REQUEST_GAP_MS. A task that throws is only logged, and
                // the loop goes on.
                QUEUE.take().run();
                Thread.sleep(REQUEST_GAP_MS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and ends the worker; queued tasks are not run after
                // that.
                Thread.currentThread().interrupt();
                return;
            } catch (Exception e) {
                CzskTierTagger.LOGGER.debug("[Skin] Fronta: {}", e.getMessage());
            }
        }
    }

    /**
     * Runs on the worker with the lower-cased key from uuidByName and replaces its LOOKING
     * placeholder.
     */
    private static void lookup(String name) {
        try {
            HttpResponse<String> response = CLIENT.send(
                    request(profileUrl + URLEncoder.encode(name, StandardCharsets.UTF_8)),
                    HttpResponse.BodyHandlers.ofString());
            int code = response.statusCode();
            // Either code means no account has this name, so the name is marked missing for good.
            if (code == 404 || code == 204) {
                NAMES.put(name, NO_ACCOUNT);
                return;
            }
            if (code != 200) {
                // Bez odpovedi nevime nic: jmeno zustane nezname, ne chybejici, a zkusi se znovu.
                CzskTierTagger.LOGGER.debug("[Skin] Mojang vratil HTTP {} pro {}", code, name);
                NAMES.remove(name);
                return;
            }
            // The id comes as 32 hex digits without dashes. The pattern splits them 8-4-4-4-12 and
            // inserts dashes so that UUID.fromString accepts them. For example,
            // 0123456789abcdef0123456789abcdef becomes 01234567-89ab-cdef-0123-456789abcdef.
            String id = JsonParser.parseString(response.body()).getAsJsonObject().get("id").getAsString();
            UUID uuid = UUID.fromString(id.replaceFirst(
                    "(\\p{XDigit}{8})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{4})(\\p{XDigit}{12})",
                    "$1-$2-$3-$4-$5"));
            NAMES.put(name, new Name(uuid, false));
        } catch (Exception e) {
            CzskTierTagger.LOGGER.debug("[Skin] Jmeno {} se nepodarilo najit: {}", name, e.getMessage());
            // Network and parse failures also drop the entry, so a later uuidByName call queues
            // the lookup again.
            NAMES.remove(name);
        }
    }

    /**
     * Runs on the worker. Every path ends with CACHE holding MISSING or, once upload's main-thread
     * task succeeds, a loaded Entry.
     */
    private static void load(UUID uuid) {
        try {
            String hex = uuid.toString().replace("-", "");
            boolean bust = true;
            // Tries a 64-pixel bust render first; fetch returns null for any status other than 200
            // or for a body that is not a PNG.
            byte[] png = fetch(VISAGE_URL + "bust/" + BUST_SIZE + "/" + hex + ".png");
            if (png == null) {
                // Bez bysty aspon skin, ze ktereho se vykresli oblicej.
                bust = false;
                png = fetch(VISAGE_URL + "skin/" + hex + ".png");
            }
            if (png == null) {
                CACHE.put(uuid, MISSING);
                return;
            }
            // Only the bytes leave the worker; decoding and texture registration happen in upload.
            upload(uuid, png, bust);
        } catch (Exception e) {
            CzskTierTagger.LOGGER.debug("[Skin] {} se nepodarilo nacist: {}", uuid, e.getMessage());
            CACHE.put(uuid, MISSING);
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpResponse<byte[]> response = CLIENT.send(request(url), HttpResponse.BodyHandlers.ofByteArray());
        if (response.statusCode() != 200) {
            CzskTierTagger.LOGGER.debug("[Skin] Visage vratil HTTP {} pro {}", response.statusCode(), url);
            return null;
        }
        byte[] body = response.body();
        // A 200 response whose body lacks the PNG signature counts as missing, the same as an
        // error status.
        return isPng(body) ? body : null;
    }

    private static HttpRequest request(String url) {
        return HttpRequest.newBuilder()
                .uri(URI.create(url))
                .GET()
                .header("User-Agent", USER_AGENT)
                .timeout(Duration.ofSeconds(15))
                .build();
    }

    /**
     * Requires more than 8 bytes and checks the first four: 0x89 followed by the letters P, N, G.
     * Null or short input is rejected.
     */
    private static boolean isPng(byte[] data) {
        return data != null && data.length > 8
                && (data[0] & 0xFF) == 0x89
                && data[1] == 'P'
                && data[2] == 'N'
                && data[3] == 'G';
    }

    private static void upload(UUID uuid, byte[] png, boolean bust) {
        Minecraft client = Minecraft.getInstance();
        // client.execute moves decoding and texture registration onto the game's main thread; the
        // worker returns at once.
        client.execute(() -> {
            try {
                NativeImage image = NativeImage.read(new ByteArrayInputStream(png));
                Identifier id = Identifier.fromNamespaceAndPath(
                        "czsk_tier_tagger", "heads/" + uuid + (bust ? "-bust" : "-skin"));
                client.getTextureManager().register(id, new DynamicTexture(() -> id.toString(), image));
                CACHE.put(uuid, new Entry(new Skin(id, bust), false));
                // The entry becomes visible to getSkin first, then the UUID is marked most
                // recently used before the cap is checked.
                USED.put(uuid, Boolean.TRUE);
                enforceBudget();
            } catch (Exception e) {
                CzskTierTagger.LOGGER.debug("[Skin] {} se nepodarilo nahrat: {}", uuid, e.getMessage());
                CACHE.put(uuid, MISSING);
            }
        });
    }

    /** Uvolni nejdele nepouzite textury nad limit. */
    private static void enforceBudget() {
        // Nothing happens at or below the cap. With 65 uploaded textures, exactly one is evicted.
        if (USED.size() <= MAX_TEXTURES) {
            return;
        }
        Minecraft client = Minecraft.getInstance();
        Iterator<Map.Entry<UUID, Boolean>> iterator = USED.entrySet().iterator();
        // USED is an access-ordered LinkedHashMap, so iteration starts at the least recently used
        // key. The loop stops as soon as the size is back at MAX_TEXTURES.
        while (USED.size() > MAX_TEXTURES && iterator.hasNext()) {
            UUID old = iterator.next().getKey();
            iterator.remove();
            // With the CACHE entry gone, a later getSkin for this player stores PENDING and
            // downloads the head again.
            Entry entry = CACHE.remove(old);
            if (entry == null || entry.skin() == null) {
                continue;
            }
            Identifier texture = entry.skin().texture();
            // The texture is released in a separate task on the main thread.
            client.execute(() -> client.getTextureManager().release(texture));
        }
    }
}
