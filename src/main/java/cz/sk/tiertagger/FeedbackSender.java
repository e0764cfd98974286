package cz.sk.tiertagger;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Odesila nahlasene chyby a namety majiteli modu. Zprava se posila POSTem do
 * formulare -- URL i nazvy poli jsou v configu.
 *
 * Odesilana pole:
 *   - feedbackFieldMessage -> druh zpravy velkymi pismeny a text
 *   - feedbackFieldContext -> verze modu a Minecraftu, hrac, nastaveni, stari dat a posledni chyba
 */
public final class FeedbackSender {
    private FeedbackSender() {}

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.ALWAYS)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    public static final int MIN_LENGTH = 10;
    public static final int MAX_LENGTH = 1500;

    /** Minimalni rozestup mezi odeslanimi (pro cooldownLeft()). */
    private static final long COOLDOWN_MS = 30_000;

    private static volatile long lastSent = 0;

    /** Ma smysl formular zobrazit? Prazdne URL znamena, ze je funkce vypnuta. */
    public static boolean isConfigured() {
        String url = ConfigManager.getConfig().feedbackUrl;
        return url != null && !url.isBlank();
    }

    /** Zbyva do dalsiho odeslani (v sekundach), 0 kdyz jiz jde. */
    public static long cooldownLeft() {
        long left = COOLDOWN_MS - (System.currentTimeMillis() - lastSent);
        // Rounds up: 1 ms left gives 1 s, and 29 001 ms gives 30 s. Before the first send,
        // lastSent is 0, so this returns 0.
        return left <= 0 ? 0 : (left + 999) / 1000;
    }

    /**
     * Odesle zpravu ve vyhrazenem vlakne a vysledek vrati v hlavnim vlakne.
     *
     * @param kind druh zpravy, pred text se prida velkymi pismeny
     * @param text zprava od hrace, zkratka na {@link #MAX_LENGTH}
     * @param done callback (true = odeslano)
     */
    public static void send(String kind, String text, Consumer<Boolean> done) {
        ModConfig config = ConfigManager.getConfig();
        String message = text == null ? "" : text.trim();
        // A rejected message calls done immediately on the caller's thread. Only the network path
        // returns through the game thread.
        if (!isConfigured() || message.length() < MIN_LENGTH) {
            done.accept(false);
            return;
        }
        // The length check and the cut apply to the trimmed text.
        if (message.length() > MAX_LENGTH) message = message.substring(0, MAX_LENGTH);

        // The form, including player and config context, is built on the calling thread before the
        // worker starts.
        String form = form(config, kind, message);
        // The cooldown starts when the request is prepared, whether or not the post later
        // succeeds.
        lastSent = System.currentTimeMillis();

        Thread thread = new Thread(() -> {
            // This is a blocking send, so it runs on its own thread.
            boolean ok = post(config.feedbackUrl, form);
            Minecraft.getInstance().execute(() -> done.accept(ok));
        }, "CZSK-Feedback");
        thread.setDaemon(true);
        thread.start();
    }

    private static String form(ModConfig config, String kind, String text) {
        StringBuilder out = new StringBuilder();
        field(out, config.feedbackFieldMessage, kind.toUpperCase() + "\n\n" + text);
        field(out, config.feedbackFieldContext, context());
        return out.toString();
    }

    private static void field(StringBuilder out, String name, String value) {
        // A blank message field name sends only the context.
        if (name == null || name.isBlank()) return; // zamerne vypnute pole
        // '&' goes only between fields, never before the first one.
        if (out.length() > 0) out.append('&');
        out.append(URLEncoder.encode(name, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(value, StandardCharsets.UTF_8));
    }

    private static String context() {
        StringBuilder out = new StringBuilder();
        out.append("mod: ").append(modVersion()).append('\n');
        out.append("minecraft: ").append(minecraftVersion()).append('\n');
        out.append("hrac: ").append(playerName()).append('\n');
        out.append("rezim: ").append(ConfigManager.getConfig().gamemode)
                .append(" / ").append(ConfigManager.getConfig().show).append('\n');
        long age = DataFetcher.getDataAgeMinutes();
        out.append("data: ").append(age < 0 ? "nenactena" : age + " min").append('\n');
        String error = DataFetcher.getLastError();
        out.append("posledni chyba: ").append(error == null ? "zadna" : error);
        return out.toString();
    }

    private static String modVersion() {
        return FabricLoader.getInstance().getModContainer("czsk_tier_tagger")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
    }

    private static String minecraftVersion() {
        return FabricLoader.getInstance().getModContainer("minecraft")
                .map(c -> c.getMetadata().getVersion().getFriendlyString()).orElse("?");
    }

    private static String playerName() {
        LocalPlayer player = Minecraft.getInstance().player;
        // player is null outside a world.
        return player == null ? "-" : player.getGameProfile().name();
    }

    private static boolean post(String url, String form) {
        try {
            HttpRequest request = HttpRequest.newBuilder()
                    .uri(URI.create(url))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("User-Agent", "CZSKTierTagger/czsk_tier_tagger")
                    .timeout(Duration.ofSeconds(20))
                    .POST(HttpRequest.BodyPublishers.ofString(form, StandardCharsets.UTF_8))
                    .build();
            // Presmerovani (3xx) se bere jako uspech
            HttpResponse<Void> response = CLIENT.send(request, HttpResponse.BodyHandlers.discarding());
            int code = response.statusCode();
            // Any 2xx or 3xx status counts as success.
            if (code >= 200 && code < 400) return true;
            CzskTierTagger.LOGGER.warn("[Feedback] Formular vratil HTTP {}", code);
            return false;
        } catch (Exception e) {
            CzskTierTagger.LOGGER.warn("[Feedback] Odeslani selhalo: {}", e.getMessage());
            return false;
        }
    }
}
