/*
 * Checks the download of both snapshots against a local HTTP server. The tier and subtier URLs in
 * the config point at it, a refresh is started, and ticks are pumped until the completion callback
 * reports a status string.
 */
package cz.sk.tiertagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DataFetcherTest {

    private static HttpServer server;
    /**
     * volatile because the server's handler thread reads the body that a test has just set.
     */
    private static volatile String tiers;

    @BeforeAll
    static void start(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any path containing subtiers gets a fixed one-player subtier snapshot; every other
            // path gets the current tiers text.
            boolean sub = exchange.getRequestURI().getPath().contains("subtiers");
            byte[] body = (sub ? "{\"players\":[{\"nick\":\"Alfa\",\"tiers\":{\"Bow\":{\"t\":\"LT2\"}}}]}" : tiers)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/data/";
        ConfigManager.getConfig().tiersCsvUrl = base + "czsktiers/overall.json";
        ConfigManager.getConfig().subtiersCsvUrl = base + "subtiers/overall.json";
    }

    @AfterAll
    static void stop() {
        server.stop(0);
    }

    private static String fetch() throws Exception {
        AtomicReference<String> result = new AtomicReference<>();
        DataFetcher.notifyWhenDone(result::set);
        DataFetcher.refreshCache();
        // The result arrives during ticks, so up to 200 ticks are run; null is returned if it
        // never arrives.
        for (int i = 0; i < 200 && result.get() == null; i++) Main.handle("tick");
        return result.get();
    }

    @Test
    void fetchesSnapshotsAndKeepsThemOnDisk() throws Exception {
        tiers = "{\"players\":[{\"nick\":\"Alfa\",\"tiers\":{\"Sword\":{\"t\":\"HT3\"},\"Axe\":{\"pts\":5}}}]}";
        assertTrue(fetch().startsWith("ok:1:"));
        // The 21 combines one mode given as a tier and one given as 5 raw points. The next line
        // shows that lookups ignore the case of both nick and mode.
        assertEquals(21, DataFetcher.lookup("alfa").getTierTotal());
        assertEquals(24, DataFetcher.lookup("ALFA").getSubtierScore("bow"));
        assertEquals(tiers, Files.readString(
                FabricLoader.getInstance().getConfigDir().resolve("czsk_tier_tagger/tiers.json")));

        // A snapshot with no players is refused with a fail status instead of replacing the loaded
        // data.
        tiers = "{\"players\":[]}";
        assertEquals("fail:Žebříček tierů neobsahuje žádné hráče", fetch());
        assertEquals(21, DataFetcher.lookup("alfa").getTierTotal()); // predchozi data zustavaji
    }
}
