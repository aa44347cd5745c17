/** Stand-in for Minecraft's StringTag: only what this mod uses, plain behaviour. */
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    StringTag(String value) { this.value = value; }

    @Override public byte m_7060_() { return 8; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value; }
    /**
     * Backslashes stay unescaped here, unlike Minecraft's quoting, which escapes them.
     */
    @Override public String toString() { return '"' + value.replace("\"", "\\\"") + '"'; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
