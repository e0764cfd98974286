// Stand-in for Minecraft's Player: its profile and names. Mixins are not applied here, so unlike the game's
// Player this one is no TierModifier (MixinPlayerEntity makes the real one one).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;

    protected Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public Component getName() {
        return Component.literal(gameProfile.name());
    }

    public Component getDisplayName() {
        return getName();
    }
}
