// Stand-in for Minecraft's EntityType: only the villager, made for the level it is drawn in.
package net.minecraft.world.entity;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.npc.villager.Villager;

public final class EntityType<T extends Entity> {
    public static final EntityType<Villager> VILLAGER = new EntityType<>(Villager::new);

    private final Supplier<T> factory;

    private EntityType(Supplier<T> factory) {
        this.factory = factory;
    }

    /** The game takes any Level here; the mod only ever passes the client's. */
    public T create(ClientLevel level, EntitySpawnReason reason) {
        return factory.get();
    }
}
