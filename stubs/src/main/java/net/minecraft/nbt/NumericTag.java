/** Stand-in for Minecraft's NumericTag: only what this mod uses, plain behaviour. */
package net.minecraft.nbt;

/** One number of a fixed tag type. */
public class NumericTag implements Tag {
    private final byte id;
    private final Number value;

    NumericTag(byte id, Number value) { this.id = id; this.value = value; }

    /**
     * Truncates toward zero here, unlike Minecraft's FloatTag and DoubleTag, which floor: -1.5
     * gives -1 here, -2 there.
     */
    public int m_7047_() { return value.intValue(); }
    public long m_7046_() { return value.longValue(); }
    public float m_7057_() { return value.floatValue(); }
    public double m_7061_() { return value.doubleValue(); }
    public byte m_7063_() { return value.byteValue(); }
    public short m_7053_() { return value.shortValue(); }

    @Override public byte m_7060_() { return id; }
    @Override public Tag m_6426_() { return this; }
    @Override public String m_7916_() { return value.toString(); }
    @Override public String toString() { return m_7916_(); }
    @Override public boolean equals(Object o) { return o instanceof NumericTag n && n.id == id && n.value.equals(value); }
    @Override public int hashCode() { return 31 * id + value.hashCode(); }
}
