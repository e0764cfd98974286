package cz.sk.tiertagger.local;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.HostOutput;
import cz.sk.tiertagger.SheetCache;

import java.nio.file.Path;
import java.util.Collection;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FavoriteWatchTest {

    @Test
    void favouriteArrivingAfterIntroIsAnnouncedOnce(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("{\"players\":[{\"nick\":\"Alfa\",\"tiers\":{\"Sword\":{\"t\":\"HT3\"}}}]}",
                null, System.currentTimeMillis());
        // Alfa gets a tier from this data, so the test shows a tier alone triggers no notice.
        DataFetcher.loadFromDisk();
        PlayerBook.setFavorite("Fanda", true);
        PlayerBook.setFavorite("Jirka", true);
        Main.handle("join mc.example Fanda");
        // Fanda is online at join, so he is in the intro and must not be announced again.
        Main.handle("tick 3"); // uvodni hlaseni s Fandou

        // hrac prisel v prubehu session: pribude v seznamu online (join ho postavil jako ArrayList)
        Collection<PlayerInfo> online = Minecraft.getInstance().getConnection().getListedOnlinePlayers();
        // Added straight to the list, as an arrival without any packet.
        online.add(new PlayerInfo(new GameProfile(UUID.randomUUID(), "Jirka")));
        online.add(new PlayerInfo(new GameProfile(UUID.randomUUID(), "Alfa")));
        // Jirka jednou; Fanda uz byl ohlasen, Alfa ma tier, ale neni oblibeny
        assertEquals("[CHAT] \u2605 Jirka se prave pripojil", HostOutput.of("tick 3").strip());
    }
}
