/*
 * Registers the client command tree /czsktiertagger with the subcommands search, history, gui and
 * -config, and opens the matching screen for each. Player arguments are single words, completed
 * from DataFetcher's current player list by tierlistSuggester. When no player is given, the bare
 * command and history fall back to the local player's profile name. Every executor returns 1 and
 * hands the screen change to Minecraft.execute.
 */
package cz.sk.tiertagger;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import cz.sk.tiertagger.gui.PlayerInfoScreen;
import cz.sk.tiertagger.gui.SettingsScreen;
import cz.sk.tiertagger.gui.TierHistoryScreen;
import cz.sk.tiertagger.gui.TierlistScreen;
import cz.sk.tiertagger.tiers.PlayerInfo;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;

public class CommandManager {

    /** Limit nabízených jmen. */
    private static final int MAX_SUGGESTIONS = 50;

    public static final String COMMAND = "czsktiertagger";

    public static void registerCommands(CommandDispatcher<FabricClientCommandSource> dispatcher) {
        dispatcher.register(ClientCommands.literal(COMMAND)
            .then(ClientCommands.literal("search")
                .then(ClientCommands.argument("hrac", StringArgumentType.word())
                    .suggests(tierlistSuggester())
                    .executes(ctx -> {
                        // word() only accepts an unquoted token, so the name arrives without
                        // spaces or quotes.
                        show(StringArgumentType.getString(ctx, "hrac"));
                        return 1;
                    })))
            .then(ClientCommands.literal("history")
                .then(ClientCommands.argument("hrac", StringArgumentType.word())
                    .suggests(tierlistSuggester())
                    .executes(ctx -> {
                        history(StringArgumentType.getString(ctx, "hrac"));
                        return 1;
                    }))
                // bez argumentu: tvoje historie
                .executes(ctx -> {
                    Minecraft mc = Minecraft.getInstance();
                    // mc.player is null outside a world; the command then opens nothing but still
                    // reports success.
                    if (mc.player != null) history(mc.player.getGameProfile().name());
                    return 1;
                }))
            .then(ClientCommands.literal("gui").executes(ctx -> {
                Minecraft mc = Minecraft.getInstance();
                mc.execute(() -> mc.setScreenAndShow(new TierlistScreen(null)));
                return 1;
            }))
            .then(ClientCommands.literal("-config").executes(ctx -> {
                openSettings();
                return 1;
            }))
            // bez argumentu: zobrazí tvoje info
            .executes(ctx -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.player != null) show(mc.player.getGameProfile().name());
                return 1;
            }));
    }

    /** Otevře nastavení (volá ho i {@code /czsktiertagger -config}). */
    public static void openSettings() {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreenAndShow(new SettingsScreen(null)));
    }

    private static void show(String player) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreenAndShow(new PlayerInfoScreen(player)));
    }

    private static void history(String player) {
        Minecraft mc = Minecraft.getInstance();
        mc.execute(() -> mc.setScreenAndShow(new TierHistoryScreen(player, null)));
    }

    /** Návrhy z aktuální tierlisty: nejdřív nicky začínající napsaným textem, pak ty, které ho obsahují. */
    private static SuggestionProvider<FabricClientCommandSource> tierlistSuggester() {
        return (ctx, builder) -> {
            // getRemaining is the text typed for this argument so far, lowercased so matching
            // ignores case.
            String remaining = builder.getRemaining().toLowerCase();
            List<String> starts = new ArrayList<>();
            List<String> contains = new ArrayList<>();
            for (PlayerInfo p : DataFetcher.allPlayers()) {
                String nick = p.getNick();
                if (nick == null) continue;
                String lower = nick.toLowerCase();
                // A nick goes into at most one list. With nothing typed, every nick starts with
                // the empty string, so all of them land in starts and contains stays empty.
                // Example: typing "ste" over Steve, xSteve and Bob gives starts [Steve] and
                // contains [xSteve].
                if (lower.startsWith(remaining)) starts.add(nick);
                else if (!remaining.isEmpty() && lower.contains(remaining)) contains.add(nick);
            }
            starts.sort(String.CASE_INSENSITIVE_ORDER);
            contains.sort(String.CASE_INSENSITIVE_ORDER);
            // shown counts across both loops, so the limit of 50 covers prefix and substring
            // matches together. Because it is incremented during the check, a full first loop
            // leaves it at 51 and the second loop breaks at once.
            int shown = 0;
            for (String nick : starts) {
                if (shown++ >= MAX_SUGGESTIONS) break;
                builder.suggest(nick);
            }
            for (String nick : contains) {
                if (shown++ >= MAX_SUGGESTIONS) break;
                builder.suggest(nick);
            }
            return builder.buildFuture();
        };
    }
}
