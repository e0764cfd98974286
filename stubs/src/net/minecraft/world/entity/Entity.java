// Stand-in for Minecraft's Entity: nothing but the type the others extend.
package net.minecraft.world.entity;

public abstract class Entity {
}
