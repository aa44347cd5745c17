/** Stand-in for Forge's LogicalSide: only what this mod uses, plain behaviour. */
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
