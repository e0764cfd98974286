// Stand-in for Fabric Loader: the config dir GAME/config; the mods are every fabric.mod.json on the classpath
// and in the jars of GAME/mods (those only give metadata, their classes are not loaded) plus `minecraft`.
// The host starts it with launch() and then runs the `client` entrypoints of the classpath mods.
package net.fabricmc.loader.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.Person;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class FabricLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger("FabricLoader");
    private static final String MOD_JSON = "fabric.mod.json";
    private static FabricLoader instance;

    private final Path configDir;
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final List<String> clientEntrypoints = new ArrayList<>();

    private FabricLoader(Path configDir) {
        this.configDir = configDir;
    }

    /**
     * Before launch() has run, this throws; the real FabricLoader.getInstance() always returns the
     * loader.
     */
    public static FabricLoader getInstance() {
        if (instance == null) throw new IllegalStateException("Fabric Loader not started (Main.start)");
        return instance;
    }

    /** Finds the mods and creates the config dir (host). */
    public static FabricLoader launch(Path gameDir, String gameVersion) throws IOException {
        FabricLoader loader = new FabricLoader(gameDir.resolve("config"));
        Files.createDirectories(loader.configDir);
        loader.add(new ModMetadata("minecraft", "Minecraft", new Version(gameVersion), List.of(), List.of()));
        Enumeration<URL> found = Thread.currentThread().getContextClassLoader().getResources(MOD_JSON);
        for (URL url : Collections.list(found)) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                // Only the `client` entrypoints are collected. Real Fabric Loader also runs `main`
                // entrypoints, before `client`, but this stub ignores them.
                if (loader.add(metadata(json))) loader.clientEntrypoints.addAll(entrypoints(json));
            }
        }
        Path modsDir = gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).sorted().toList()) {
                    try (ZipFile zip = new ZipFile(jar.toFile())) {
                        ZipEntry entry = zip.getEntry(MOD_JSON);
                        if (entry == null) continue;
                        try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                            loader.add(metadata(JsonParser.parseReader(reader).getAsJsonObject()));
                        }
                    }
                }
            }
        }
        instance = loader;
        return loader;
    }

    /** Calls onInitializeClient() of every `client` entrypoint (host). */
    public void invokeClientEntrypoints() throws ReflectiveOperationException {
        for (String className : clientEntrypoints) {
            Class<?> type = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            ((ClientModInitializer) type.getDeclaredConstructor().newInstance()).onInitializeClient();
        }
    }

    private boolean add(ModMetadata metadata) {
        if (mods.containsKey(metadata.getId())) {
            LOGGER.warn("Mod {} found twice, keeping the first", metadata.getId());
            return false;
        }
        mods.put(metadata.getId(), new ModContainer(metadata));
        return true;
    }

    private static ModMetadata metadata(JsonObject json) {
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        return new ModMetadata(id, name, new Version(json.get("version").getAsString()),
                people(json.getAsJsonArray("authors")), people(json.getAsJsonArray("contributors")));
    }

    /** People are plain names or objects with a "name". */
    private static List<Person> people(JsonArray array) {
        List<Person> out = new ArrayList<>();
        if (array == null) return out;
        for (JsonElement person : array) {
            out.add(new Person(person.isJsonObject()
                    ? person.getAsJsonObject().get("name").getAsString() : person.getAsString()));
        }
        return out;
    }

    private static List<String> entrypoints(JsonObject json) {
        List<String> out = new ArrayList<>();
        JsonObject entrypoints = json.getAsJsonObject("entrypoints");
        JsonArray client = entrypoints == null ? null : entrypoints.getAsJsonArray("client");
        // Entries are read only as plain class names. Real Fabric also accepts object entries with
        // an adapter and a value, and `Class::member` references.
        if (client != null) for (JsonElement entry : client) out.add(entry.getAsString());
        return out;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(mods.get(id));
    }

    /**
     * Real Fabric Loader also lists built-in mods such as `java` and `fabricloader`; this stub
     * lists only `minecraft` and the mods it found.
     */
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableCollection(mods.values());
    }
}
