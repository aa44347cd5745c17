/** Stand-in for Minecraft's UseAnim: only what this mod uses, plain behaviour. */
package net.minecraft.world.item;

public enum UseAnim { NONE, EAT, DRINK, BLOCK, BOW, SPEAR, CROSSBOW, SPYGLASS, TOOT_HORN, BRUSH }
