package cz.sk.tiertagger.mixin;

import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.SuffixCache;

import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pripoji sufix s tierem (a hvezdicku oblibenych) za jmeno v TAB listu.
 * Puvodni Component zustava beze zmeny, sufix se jen prida za oddelovac.
 */
@Mixin(PlayerTabOverlay.class)
public class MixinPlayerTabOverlay {

    @Inject(method = "getNameForDisplay", at = @At("RETURN"), cancellable = true)
    void onGetNameForDisplay(PlayerInfo entry, CallbackInfoReturnable<Component> cir) {
        Component suffix = SuffixCache.get(entry.getProfile().name());
        if (suffix == null) return;
        Component original = cir.getReturnValue();
        if (original == null) return;
        cir.setReturnValue(
                Component.empty().append(original).append(ShowedTier.separator()).append(suffix));
    }
}
