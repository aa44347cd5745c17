/** Stand-in for Minecraft's CommandSourceStack: only what this mod uses, plain behaviour. */
package net.minecraft.commands;

public class CommandSourceStack {
}
