/*
 * Loads, holds and saves the mod settings as pretty-printed JSON in the Fabric config directory.
 * load creates and saves defaults when the file is missing, sanitizes what it reads, and rewrites
 * the file only when sanitizing changed the config version; getConfig hands out the current
 * instance.
 */
package cz.sk.tiertagger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import net.fabricmc.loader.api.FabricLoader;

public class ConfigManager {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final File CONFIG_FILE = new File(FabricLoader.getInstance().getConfigDir().toFile(), "czsk_tier_tagger.json");
    /**
     * volatile so a config replaced by load is seen by other threads calling getConfig.
     */
    private static volatile ModConfig config = new ModConfig();

    public static void load() {
        if (!CONFIG_FILE.exists()) {
            config = new ModConfig();
            save();
            return;
        }
        try (FileReader reader = new FileReader(CONFIG_FILE)) {
            ModConfig loaded = GSON.fromJson(reader, ModConfig.class);
            // Prázdný config se bere jako verze 0.
            int versionOnDisk = loaded == null ? 0 : loaded.configVersion;
            config = (loaded != null ? loaded : new ModConfig()).sanitized();
            if (versionOnDisk != config.configVersion) save(); // uložíme upravený config
        } catch (Exception e) {
            CzskTierTagger.LOGGER.error("[Config] Nepodařilo se načíst config, používám výchozí", e);
            // A read failure leaves defaults in memory without overwriting the unreadable file.
            config = new ModConfig();
        }
    }

    public static void save() {
        try (FileWriter writer = new FileWriter(CONFIG_FILE)) {
            GSON.toJson(config, writer);
        } catch (Exception e) {
            CzskTierTagger.LOGGER.error("[Config] Nepodařilo se uložit config", e);
        }
    }

    public static ModConfig getConfig() {
        return config;
    }
}
