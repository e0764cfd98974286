// Stand-in for the web services the mod calls (snapshot server, Visage renders, Mojang's name lookup, the feedback
// form): one HTTPS server on 127.0.0.1 with a self-signed certificate for their names, routed by the Host header.
// Run from the repo root: data from stubs/web/, keys in target/web/ (made by keytool when missing). Port 443 or args[0].
package standin.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers HTTPS requests on the loopback address on behalf of several web services, picking a
 * handler from the Host header once any port is stripped from it. Before the server is created,
 * main loads the name-to-UUID table and builds the TLS context; the context calls keytool to make
 * a key and certificate for all the host names when the truststore file is missing. Handlers reply
 * with files under stubs/web/data, generated PNGs, profile JSON, or a printout of posted form
 * fields, and 404 otherwise; each exchange is closed once its handler returns.
 */
public final class WebStandIn {
    private static final String[] NAMES = {"snapshots.example", "visage.surgeplay.com", "api.mojang.com", "docs.google.com"};
    private static final Path WEB = Path.of("stubs", "web");
    private static final Path DATA = WEB.resolve("data").toAbsolutePath().normalize();
    private static final Path KEYS = Path.of("target", "web");
    private static final String PASS = "changeit";
    private static final Pattern RENDER = Pattern.compile("/(full|bust)/(\\d+)/[0-9a-fA-F-]+\\.png");
    private static final Pattern SKIN = Pattern.compile("/skin/[0-9a-fA-F-]+\\.png");
    private static final String PROFILE = "/users/profiles/minecraft/";

    private static JsonObject profiles;

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 443;
        profiles = JsonParser.parseString(Files.readString(WEB.resolve("profiles.json"))).getAsJsonObject();
        SSLContext context = sslContext(); // klice pred create(): uz create() posloucha a start.sh ceka jen na port
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange);
            }
        });
        server.start();
        System.err.println("[WEB] Web stand-in posloucha na 127.0.0.1:" + port);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        switch (host) {
            case "snapshots.example" -> data(exchange, path);
            case "visage.surgeplay.com" -> render(exchange, path);
            case "api.mojang.com" -> profile(exchange, path);
            case "docs.google.com" -> form(exchange, path);
            default -> send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    /** /data/... ze souboru ve stubs/web/data. */
    private static void data(HttpExchange exchange, String path) throws IOException {
        Path file = path.startsWith("/data/") ? DATA.resolve(path.substring(6)).normalize() : null;
        if (file == null || !file.startsWith(DATA) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        send(exchange, 200, "application/json", Files.readAllBytes(file));
    }

    /** Prazdne (pruhledne) PNG: full 512x832, bust ctverec velikosti z adresy, skin 64x64. */
    private static void render(HttpExchange exchange, String path) throws IOException {
        Matcher m = RENDER.matcher(path);
        int width;
        int height;
        if (m.matches()) {
            boolean full = m.group(1).equals("full");
            width = full ? 512 : Integer.parseInt(m.group(2));
            height = full ? 832 : width;
        } else if (SKIN.matcher(path).matches()) {
            width = height = 64;
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Visage draws the player's skin into the picture; this stub always sends an empty, fully
        // transparent ARGB image of the chosen size instead.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    /** Jmeno -> UUID ze stubs/web/profiles.json (bez ohledu na velikost pismen), jinak 404. */
    private static void profile(HttpExchange exchange, String path) throws IOException {
        String name = path.startsWith(PROFILE) ? path.substring(PROFILE.length()) : "";
        for (Map.Entry<String, JsonElement> entry : profiles.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(name)) {
                JsonObject body = new JsonObject();
                body.addProperty("id", entry.getValue().getAsString());
                body.addProperty("name", entry.getKey());
                send(exchange, 200, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(exchange, 404, "text/plain", new byte[0]);
    }

    /** POST formulare: vypise dekodovana pole na stdout a odpovi 200. */
    private static void form(HttpExchange exchange, String path) throws IOException {
        if (!exchange.getRequestMethod().equals("POST") || !path.endsWith("/formResponse")) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            System.out.println("[FORM] " + key + " = " + value);
        }
        // Google Forms answers a submitted response with an HTML page; this stub sends status 200
        // with no body at all.
        send(exchange, 200, "text/html", new byte[0]);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) exchange.getResponseBody().write(body);
    }

    /** TLS s certifikatem z target/web/keystore.p12; chybi-li truststore, vyrobi keytool oba znovu. */
    private static SSLContext sslContext() throws Exception {
        Path keystore = KEYS.resolve("keystore.p12");
        Path truststore = KEYS.resolve("truststore.p12");
        if (!Files.exists(truststore)) {
            Files.createDirectories(KEYS);
            Files.deleteIfExists(keystore);
            String san = "SAN=dns:" + String.join(",dns:", NAMES);
            String cert = KEYS.resolve("web.crt").toString();
            keytool("-genkeypair", "-alias", "web", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=" + NAMES[0], "-ext", san, "-keystore", keystore.toString(), "-storepass", PASS);
            keytool("-exportcert", "-rfc", "-alias", "web", "-keystore", keystore.toString(), "-storepass", PASS,
                    "-file", cert);
            keytool("-importcert", "-noprompt", "-alias", "web", "-file", cert,
                    "-keystore", truststore.toString(), "-storepass", PASS);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, PASS.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASS.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Spusti keytool z tehoz JDK; jeho vystup jde na stderr. */
    private static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "keytool").toString()));
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getInputStream().transferTo(System.err);
        if (process.waitFor() != 0) throw new IllegalStateException("keytool selhal: " + args[0]);
    }
}
