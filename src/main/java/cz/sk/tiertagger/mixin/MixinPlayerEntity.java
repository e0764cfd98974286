/*
 * Mixed into Player, adds a per-player suffix component that TierModifier callers set and read,
 * and whenever it is set wraps the result of getDisplayName as original, then the separator, then
 * the suffix; with no suffix the name is returned untouched.
 */
package cz.sk.tiertagger.mixin;

import cz.sk.tiertagger.ShowedTier;
import cz.sk.tiertagger.TierModifier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pripoji sufix s tierem za zobrazovane jmeno hrace. Puvodni Component zustava
 * beze zmeny, sufix se jen prida za oddelovac.
 */
@Mixin(Player.class)
public class MixinPlayerEntity implements TierModifier {

    /**
     * Null means no suffix is shown.
     */
    @Unique
    private Component czskTierSuffix = null;

    @Override
    public Component getSuffixText() {
        return czskTierSuffix;
    }

    @Override
    public void setSuffixText(Component value) {
        czskTierSuffix = value;
    }


    @Inject(method = "getDisplayName", at = @At("RETURN"), cancellable = true)
    private void onGetDisplayName(CallbackInfoReturnable<Component> cir) {
        // Read once into a local, so the null check and the append use the same value even if
        // setSuffixText runs in between.
        Component suffix = czskTierSuffix;
        if (suffix == null) return;
        Component original = cir.getReturnValue();
        if (original == null) return;
        // Builds a new empty component and appends the original to it, so the returned original
        // component is not modified.
        cir.setReturnValue(
                Component.empty().append(original).append(ShowedTier.separator()).append(suffix));
    }
}
