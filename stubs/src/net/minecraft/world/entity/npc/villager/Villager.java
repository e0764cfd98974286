// Stand-in for Minecraft's Villager: nothing but the entity the mod draws in a GUI.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.world.entity.LivingEntity;

public class Villager extends LivingEntity {
}
