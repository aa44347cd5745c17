/** Stand-in for Forge's Dist: only what this mod uses, plain behaviour. */
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
