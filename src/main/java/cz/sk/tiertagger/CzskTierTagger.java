package cz.sk.tiertagger;

import cz.sk.tiertagger.compat.ModConflicts;
import cz.sk.tiertagger.local.FavoriteWatch;
import cz.sk.tiertagger.local.PlayerBook;
import cz.sk.tiertagger.local.TierHistory;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.world.entity.player.Player;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Vstupni bod modu: nacte config a lokalni data, zaregistruje prikazy, chat
 * a klientsky tik, ktery drzi data a stitky aktualni.
 */
public class CzskTierTagger implements ClientModInitializer {

    public static final String MOD_ID = "czsk_tier_tagger";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Verze dat, pro kterou uz je zapsany vlastni postup. */
    private static int recordedVersion = -1;

    @Override
    public void onInitializeClient() {
        ConfigManager.load();
        PlayerBook.load();
        TierHistory.load();
        DataFetcher.loadFromDisk();

        ClientCommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess) -> CommandManager.registerCommands(dispatcher));
        // action bar zustava, jak je
        ClientReceiveMessageEvents.MODIFY_GAME.register(
                (message, overlay) -> overlay ? message : ChatTagger.tag(message));
        ClientTickEvents.END_CLIENT_TICK.register(CzskTierTagger::tick);
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> FavoriteWatch.reset());
        LOGGER.info("[CZSK] Mod nacten");
    }

    private static void tick(Minecraft client) {
        DataFetcher.tick();
        FavoriteWatch.tick(client);
        ModConflicts.tick(client);
        PlayerBook.saveIfDirty();
        recordOwnProgress(client);
        refreshDisplayedTiers(client);
        retainListedPlayers(client);
    }

    /** Po kazdem nacteni dat zapise vlastni tiery do historie postupu. */
    private static void recordOwnProgress(Minecraft client) {
        int version = DataFetcher.getDataVersion();
        if (version == recordedVersion || client.player == null) return;
        recordedVersion = version;
        TierHistory.record(DataFetcher.lookup(client.player.getGameProfile().name()));
    }

    /** Preda kazdemu hraci ve svete jeho sufix (MixinPlayerEntity ho prida ke jmenu nad hlavou). */
    public static void refreshDisplayedTiers(Minecraft client) {
        if (client == null || client.level == null) return;
        for (Player player : client.level.players()) {
            if (player instanceof TierModifier modifier) {
                modifier.setSuffixText(SuffixCache.get(player.getGameProfile().name()));
            }
        }
    }

    /** Cache sufixu drzi jen hrace, kteri jsou v TAB listu. */
    private static void retainListedPlayers(Minecraft client) {
        ClientPacketListener connection = client.getConnection();
        if (connection == null) return;
        Set<String> names = new HashSet<>();
        for (PlayerInfo entry : connection.getListedOnlinePlayers()) {
            names.add(entry.getProfile().name().toLowerCase());
        }
        SuffixCache.retainOnly(names);
    }
}
