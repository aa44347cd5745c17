/** Stand-in for Minecraft's SharedConstants: only what this mod uses, plain behaviour. */
package net.minecraft;

public class SharedConstants {
    private static final WorldVersion VERSION = () -> "1.20.1";
    public static WorldVersion m_183709_() { return VERSION; }
}
