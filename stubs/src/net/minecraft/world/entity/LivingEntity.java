// Stand-in for Minecraft's LivingEntity: nothing but the type the others extend.
package net.minecraft.world.entity;

public abstract class LivingEntity extends Entity {
}
