// Stand-in for Minecraft's EntitySpawnReason: only the reason the mod passes.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    LOAD
}
