/*
 * Calls the tab-list mixin handler directly with a callback preset to the plain nick, then reads
 * back the name it leaves. The cases are a tiered player, a favourite without a tier and an
 * unknown nick. The sheet and the favourite are set after Main.start.
 */
package cz.sk.tiertagger.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.authlib.GameProfile;

import cz.sk.tiertagger.DataFetcher;
import cz.sk.tiertagger.SheetCache;
import cz.sk.tiertagger.local.PlayerBook;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

class MixinPlayerTabOverlayTest {

    private static String tabName(String nick) {
        // The callback is cancellable and starts with the literal nick, which is what comes back
        // when the handler leaves it unchanged.
        CallbackInfoReturnable<Component> cir =
                new CallbackInfoReturnable<>("getNameForDisplay", true, Component.literal(nick));
        new MixinPlayerTabOverlay().onGetNameForDisplay(new PlayerInfo(new GameProfile(UUID.randomUUID(), nick)), cir);
        return cir.getReturnValue().getString();
    }

    @Test
    void tabNamesGetBadgeOrStar(@TempDir Path gameDir) throws Exception {
        Main.start("Pepa_CZ", gameDir);
        SheetCache.save("{\"players\":[{\"nick\":\"Alfa_CZ\",\"tiers\":{\"Mace\":{\"t\":\"LT1\"}}}]}",
                null, System.currentTimeMillis());
        DataFetcher.loadFromDisk();
        PlayerBook.setFavorite("Fanda", true);

        // Mace LT1 is the only tier, so it is the one shown; Alfa_CZ is the only player with a
        // tier and also gets the trailing rank tag.
        assertEquals("Alfa_CZ | \uF008 LT1 | \uF021", tabName("Alfa_CZ"));
        // A favourite without a tier gets only the star after the separator.
        assertEquals("Fanda | \u2605", tabName("Fanda"));
        assertEquals("Nikdo", tabName("Nikdo"));
    }
}
