/*
 * Runs a local HTTP server that answers name-to-profile lookups and points SkinService.profileUrl
 * at it. Lookups are asynchronous: the first call for a name returns null, and later calls poll
 * until the answer arrives. A known name yields a UUID built from the undashed id, and a 404 marks
 * the name as missing. A 500 must not mark the name missing, so a later call retries and succeeds.
 */
package cz.sk.tiertagger.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class SkinServiceTest {

    @Test
    void resolvesKnownNameAndMarksUnknownAsMissing() throws Exception {
        AtomicInteger requests = new AtomicInteger(); // prvni dotaz na Zkus_Znovu skonci chybou serveru
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // jako Mojang: zname jmeno -> profil, jinak 404
            boolean retried = exchange.getRequestURI().getPath().equals("/zkus_znovu");
            boolean known = exchange.getRequestURI().getPath().equalsIgnoreCase("/Pepa_CZ")
                    || retried && requests.getAndIncrement() > 0;
            byte[] body = "{\"id\":\"0123456789abcdef0123456789abcdef\",\"name\":\"Pepa_CZ\"}"
                    .getBytes(StandardCharsets.UTF_8);
            // The status is 200 for a known name, 500 for the first Zkus_Znovu request and 404
            // otherwise; -1 means no body.
            exchange.sendResponseHeaders(known ? 200 : retried ? 500 : 404, known ? body.length : -1);
            if (known) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        SkinService.profileUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        try {
            // These first calls only start the fetches, so both return null.
            assertNull(SkinService.uuidByName("Pepa_CZ"));
            assertNull(SkinService.uuidByName("Nikdo_Takovy"));
            long deadline = System.currentTimeMillis() + 5000;
            // Polls every 20 ms for up to 5 s, using a different case from the first call, so the
            // cache must match names regardless of case.
            while ((SkinService.uuidByName("pepa_cz") == null || !SkinService.isNameMissing("Nikdo_Takovy"))
                    && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            // The 32 hex digits of the id are split 8-4-4-4-12 to form the UUID.
            assertEquals(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"), SkinService.uuidByName("PEPA_CZ"));
            assertFalse(SkinService.isNameMissing("Pepa_CZ"));
            assertTrue(SkinService.isNameMissing("Nikdo_Takovy"));
            // A name marked missing still gives no UUID.
            assertNull(SkinService.uuidByName("Nikdo_Takovy"));

            // po chybe serveru se jmeno hleda znovu
            deadline = System.currentTimeMillis() + 5000;
            while (SkinService.uuidByName("Zkus_Znovu") == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
            }
            assertEquals(UUID.fromString("01234567-89ab-cdef-0123-456789abcdef"), SkinService.uuidByName("Zkus_Znovu"));
        } finally {
            server.stop(0);
        }
    }
}
