/** Stand-in for Minecraft's TooltipFlag: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

/** The mod only passes it through appendHoverText. */
public interface TooltipFlag { }
