/** Stand-in for Minecraft's ListTag: only what this mod uses, plain behaviour. */
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** A list of tags of one type (the type of the first element). */
public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {}

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    /**
     * No element type check in this stub: a tag of another type is stored, unlike Minecraft, which
     * throws UnsupportedOperationException.
     */
    @Override public Tag set(int i, Tag t) { return list.set(i, t); }
    @Override public void add(int i, Tag t) { list.add(i, t); }
    @Override public Tag remove(int i) { return list.remove(i); }

    /** getElementType */
    public byte m_7264_() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    public CompoundTag m_128728_(int i) { return i >= 0 && i < size() && get(i) instanceof CompoundTag c ? c : new CompoundTag(); }
    public float m_128775_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n && n.m_7060_() == 5 ? n.m_7057_() : 0f; }
    public double m_128772_(int i) { return i >= 0 && i < size() && get(i) instanceof NumericTag n && n.m_7060_() == 6 ? n.m_7061_() : 0d; }

    @Override public byte m_7060_() { return 9; }
    @Override public ListTag m_6426_() { ListTag copy = new ListTag(); for (Tag t : list) copy.add(t.m_6426_()); return copy; }
    @Override public String m_7916_() { return toString(); }
    @Override public String toString() { return list.toString(); }
}
