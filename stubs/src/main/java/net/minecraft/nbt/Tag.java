/** Stand-in for Minecraft's Tag: only what this mod uses, plain behaviour. */
package net.minecraft.nbt;

public interface Tag {
    /** getId: 1 byte, 2 short, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound, 11 int array. */
    byte m_7060_();
    Tag m_6426_();
    String m_7916_();
}
