// Stand-in for Minecraft's LivingEntity: only named as the placer of a block.
package net.minecraft.world.entity;

public class LivingEntity {
}
