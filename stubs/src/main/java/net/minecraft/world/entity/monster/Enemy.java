/** Stand-in for Minecraft's Enemy: only what this mod uses, plain behaviour. */
package net.minecraft.world.entity.monster;

public interface Enemy { }
