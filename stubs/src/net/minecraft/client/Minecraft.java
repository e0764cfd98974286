// Stand-in for Minecraft's client: the window, font, GUI and HUD, the world/player/connection once joined,
// textures, and the main-thread queue that `execute` fills (from any thread) and the host runs.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Minecraft {
    private static final Logger LOGGER = LoggerFactory.getLogger("Minecraft");
    private static Minecraft instance;

    public final Font font = new Font();
    public final Gui gui = new Gui();
    public LocalPlayer player;
    public ClientLevel level;
    private ClientPacketListener connection;
    private ServerData currentServer;
    private final Window window = new Window(640, 360, 2);
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued work, as the game loop does before each frame (host). */
    public void runAllTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            try {
                task.run();
            } catch (RuntimeException e) {
                LOGGER.error("Error executing task", e);
            }
        }
    }

    /** The old screen is removed; null means the title screen outside a world, no screen in one. */
    public void setScreenAndShow(Screen screen) {
        Screen old = gui.screen();
        if (old != null) old.removed();
        if (screen == null && level == null) screen = new TitleScreen();
        gui.setScreen(screen);
        if (screen != null) screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
    }

    /** Joined a server (host): world, player and connection are there, the screen closes. */
    public void joinWorld(ServerData server, ClientPacketListener connection, ClientLevel level, LocalPlayer player) {
        this.currentServer = server;
        this.connection = connection;
        this.level = level;
        this.player = player;
        setScreenAndShow(null);
    }

    /** Left the server (host): back on the title screen. */
    public void disconnect() {
        currentServer = null;
        connection = null;
        level = null;
        player = null;
        setScreenAndShow(null);
    }

    public Window getWindow() {
        return window;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }
}
