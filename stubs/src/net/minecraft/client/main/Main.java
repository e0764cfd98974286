// Stand-in for Minecraft's client main: Fabric Loader's part (mods, `client` entrypoints, client command
// registration) and the game's part driven by input lines instead of a window (see the README's table of input lines):
// `/cmd`, `chat TEXT`, `join SERVER [NICK...]`, `leave`, `tick [N]`, `screen`, `press LABEL`, `click X Y [B]`,
// `type TEXT`, `key CODE`, `scroll X Y N`, `suggest TEXT`. Output on stdout; host complaints and logs on stderr.
// In-process (tests): start(username, gameDir) once, then handle(line) per input line.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.network.chat.Component;

public final class Main {
    public static final String GAME_VERSION = "1.21.11";
    private static final long TICK_MS = 50;

    private static Minecraft client;
    private static String username;
    private static final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
    // the pointer stays where the last click or scroll put it
    private static int mouseX = -1;
    private static int mouseY = -1;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String name = "Player";
        Path gameDir = Path.of(".");
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--username")) name = args[++i];
            else if (args[i].equals("--gameDir")) gameDir = Path.of(args[++i]);
        }
        start(name, gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) handle(line);
        System.out.flush();
        System.exit(0);
    }

    /**
     * Loads the mods, runs their `client` entrypoints, registers the client commands and opens the title screen.
     * Once per JVM: a later call returns the running client as it is.
     */
    public static synchronized Minecraft start(String name, Path gameDir) throws Exception {
        if (client != null) return client;
        FabricLoader loader = FabricLoader.launch(gameDir, GAME_VERSION);
        username = name;
        client = new Minecraft();
        loader.invokeClientEntrypoints();
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new CommandBuildContext() {
        });
        client.setScreenAndShow(null);
        return client;
    }

    /** One input line, then the queued work runs once and the open screen is drawn (unprinted), as in the game loop. */
    public static void handle(String line) throws InterruptedException {
        String[] parts = line.strip().split(" ", 2);
        String rest = parts.length > 1 ? parts[1] : "";
        int[] numbers;
        if (parts[0].startsWith("/")) command(line.strip().substring(1));
        else switch (parts[0]) {
            case "" -> { }
            case "chat" -> chat(rest);
            case "join" -> {
                if (rest.isBlank()) System.err.println("Bad input: " + line);
                else join(rest.strip().split(" +"));
            }
            case "leave" -> leave();
            case "tick" -> {
                if ((numbers = rest.isBlank() ? new int[] {1} : numbers(line, rest, 1)) != null) tick(numbers[0]);
            }
            case "screen" -> printScreen();
            case "press" -> press(rest);
            case "click" -> {
                if ((numbers = numbers(line, rest, 2)) != null) click(numbers);
            }
            case "type" -> rest.codePoints().forEach(c -> {
                if (screen() != null) screen().charTyped(new CharacterEvent(c, 0));
            });
            case "key" -> {
                if ((numbers = numbers(line, rest, 1)) != null && screen() != null)
                    screen().keyPressed(new KeyEvent(numbers[0], numbers[0], 0));
            }
            case "scroll" -> {
                if ((numbers = numbers(line, rest, 3)) != null) scroll(numbers);
            }
            // the typed text as it is, a trailing space included
            case "suggest" -> suggest(line.stripLeading().substring(parts[0].length()).stripLeading());
            default -> System.err.println("Unknown input: " + line);
        }
        client.runAllTasks();
        // then the game draws a frame; screens that lay out while drawing are up to date for the next line
        if (screen() != null) draw(screen());
    }

    /** At least `count` whole numbers, or null (and a complaint on stderr). */
    private static int[] numbers(String line, String text, int count) {
        String[] words = text.strip().split(" +");
        try {
            int[] out = new int[words.length];
            for (int i = 0; i < words.length; i++) out[i] = Integer.parseInt(words[i]);
            if (out.length >= count) return out;
        } catch (NumberFormatException ignored) {
        }
        System.err.println("Bad input: " + line);
        return null;
    }

    private static Screen screen() {
        return client.gui.screen();
    }

    private static void command(String input) {
        try {
            dispatcher.execute(input, new FabricClientCommandSource(client));
        } catch (CommandSyntaxException e) {
            client.gui.hud.getChat().addMessage(Component.literal(e.getMessage()));
        }
    }

    /** The chat box's suggestions for a typed command, as the argument's suggestion provider gives them. */
    private static void suggest(String typed) {
        try {
            for (String word : dispatcher.getCompletionSuggestions(typed.startsWith("/") ? typed.substring(1) : typed,
                    new FabricClientCommandSource(client)).join().getList()) System.out.println("[SUGGEST] " + word);
        } catch (CommandSyntaxException e) {
            System.err.println(e.getMessage());
        }
    }

    /** A game message from the server: the mod may change it, then chat shows it. */
    private static void chat(String text) {
        Component message = ClientReceiveMessageEvents.MODIFY_GAME.invoker()
                .modifyReceivedGameMessage(Component.literal(text), false);
        client.gui.hud.getChat().addMessage(message);
    }

    private static void join(String[] words) {
        if (client.getConnection() != null) leave();
        ClientLevel level = new ClientLevel();
        LocalPlayer player = new LocalPlayer(level, profile(username));
        level.players().add(player);
        List<PlayerInfo> listed = new ArrayList<>();
        listed.add(new PlayerInfo(player.getGameProfile()));
        for (int i = 1; i < words.length; i++) {
            RemotePlayer other = new RemotePlayer(level, profile(words[i]));
            level.players().add(other);
            listed.add(new PlayerInfo(other.getGameProfile()));
        }
        ClientPacketListener connection = new ClientPacketListener(listed);
        client.joinWorld(new ServerData(words[0], words[0]), connection, level, player);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, new PacketSender() {
        }, client);
    }

    /** Offline-mode profile, as a server without authentication gives it. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static void leave() {
        ClientPacketListener connection = client.getConnection();
        if (connection == null) {
            System.err.println("Not connected");
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, client);
        client.disconnect();
    }

    private static void tick(int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            long started = System.currentTimeMillis();
            client.runAllTasks();
            if (screen() != null) screen().tick();
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            // the game draws frames between ticks
            if (screen() != null) draw(screen());
            Thread.sleep(Math.max(0, started + TICK_MS - System.currentTimeMillis()));
        }
    }

    private static void printScreen() {
        Screen screen = screen();
        if (screen == null) {
            System.out.println("(no screen)");
            return;
        }
        System.out.println(screen.getClass().getSimpleName());
        for (String item : draw(screen).lines()) System.out.println("  " + item);
    }

    private static GuiGraphicsExtractor draw(Screen screen) {
        GuiGraphicsExtractor extractor = new GuiGraphicsExtractor();
        screen.extractBackground(extractor, mouseX, mouseY, 0);
        screen.extractRenderState(extractor, mouseX, mouseY, 0);
        return extractor;
    }

    private static void press(String label) {
        Screen screen = screen();
        if (screen != null) {
            for (AbstractWidget widget : screen.children()) {
                if (widget instanceof Button button && button.visible && button.getMessage().getString().equals(label)) {
                    if (button.active) button.onPress();
                    else System.err.println("Inactive button: " + label);
                    return;
                }
            }
        }
        System.err.println("No visible button: " + label);
    }

    private static void click(int[] at) {
        mouseX = at[0];
        mouseY = at[1];
        MouseButtonEvent event = new MouseButtonEvent(at[0], at[1], at.length > 2 ? at[2] : 0);
        if (screen() != null) screen().mouseClicked(event, false);
        if (screen() != null) screen().mouseReleased(event);
    }

    private static void scroll(int[] at) {
        mouseX = at[0];
        mouseY = at[1];
        if (screen() != null) screen().mouseScrolled(at[0], at[1], 0, at[2]);
    }
}
