/*
 * Checks the startup warning about a conflicting mod. A jar holding only a fabric.mod.json entry
 * is written into the game's mods folder before the client starts, so the first tick shows
 * ConflictScreen with the mod's display name and its description. Pressing Rozumim must return to
 * the title screen and save the acknowledgement. The test confirms this by reloading the config
 * from disk and checking that no new conflict remains.
 */
package cz.sk.tiertagger.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.sk.tiertagger.ConfigManager;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.compat.ModConflicts;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConflictScreenTest {

    /**
     * The field is static, so JUnit creates one directory for the whole class, and the mods folder
     * inside it must exist before Main.start.
     */
    @TempDir
    static Path gameDir;

    @Test
    void listsDetectedModAndRemembersIt() throws Exception {
        Path mods = Files.createDirectories(gameDir.resolve("mods"));
        // Only the Fabric metadata entry is written, and its name field is the text the screen is
        // expected to list.
        try (ZipOutputStream jar = new ZipOutputStream(Files.newOutputStream(mods.resolve("totemcounter.jar")))) {
            jar.putNextEntry(new ZipEntry("fabric.mod.json"));
            jar.write("{\"schemaVersion\":1,\"id\":\"totemcounter\",\"name\":\"Totem Counter\",\"version\":\"1.0\"}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        Minecraft client = Main.start("Tester", gameDir);

        // The warning screen is expected after a tick, not right after start.
        Main.handle("tick");
        String shown = HostOutput.of("screen");
        assertTrue(shown.startsWith("ConflictScreen"), shown);
        assertTrue(shown.contains("Totem Counter") && shown.contains("pripisuje pocet totemu k nickum"), shown);

        Main.handle("press Rozumim");
        assertInstanceOf(TitleScreen.class, client.gui.screen());
        // jako po dalsim spusteni: config z disku uz mod zna
        ConfigManager.load();
        assertFalse(ModConflicts.hasNew());
    }
}
