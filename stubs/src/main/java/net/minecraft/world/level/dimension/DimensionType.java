/** Stand-in for Minecraft's DimensionType: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.dimension;

/** Only the flag the mod reads; the plain overworld has it set. */
public record DimensionType(boolean f_223549_) { }
