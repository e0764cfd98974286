/*
 * Tests the feedback form against a local HTTP server that records each decoded request body. A
 * message that is too short is refused. A longer one is posted once, and a second send right after
 * it is blocked by the cooldown without another request reaching the server. The form URL in the
 * config is pointed at this server after Main.start.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.HostOutput;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FeedbackScreenTest {

    @TempDir
    static Path gameDir;

    @Test
    void refusesShortSendsLongThenWaitsForCooldown() throws Exception {
        // The server's handler thread writes to this list and the test thread reads it, hence the
        // concurrent list.
        List<String> forms = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back with getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/form", exchange -> {
            forms.add(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
                    StandardCharsets.UTF_8));
            // A length of -1 sends the 200 status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Minecraft client = Main.start("Tester", gameDir);
            ConfigManager.getConfig().feedbackUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/form";
            client.setScreenAndShow(new FeedbackScreen(null, "chyba"));

            Main.handle("type kratke");
            Main.handle("press Odeslat");
            assertTrue(HostOutput.of("screen").contains("Zprava je moc kratka"));

            // Typing appends to the earlier text, and the leading space makes the field read
            // "kratke a ted uz dost dlouhe".
            Main.handle("type  a ted uz dost dlouhe");
            Main.handle("press Odeslat");
            String shown = HostOutput.of("screen");
            // The send completes later than the press, so up to 100 ticks are pumped until the
            // success text appears.
            for (int i = 0; i < 100 && !shown.contains("Odeslano, diky!"); i++) {
                Main.handle("tick");
                shown = HostOutput.of("screen");
            }
            assertTrue(shown.contains("Odeslano, diky!"), shown);
            assertEquals(1, forms.size());
            // The body is expected to hold the category from the constructor in upper case, a
            // blank line, and then the message.
            assertTrue(forms.get(0).contains("CHYBA\n\nkratke a ted uz dost dlouhe"), forms.get(0));

            // This press comes right after the success, so it falls inside the cooldown and the
            // server still holds exactly one form.
            Main.handle("press Odeslat");
            assertTrue(HostOutput.of("screen").contains("Pockej jeste"));
            assertEquals(1, forms.size());
        } finally {
            // Stopping with a delay of 0 shuts the server down even when an assertion has failed.
            server.stop(0);
        }
    }
}
