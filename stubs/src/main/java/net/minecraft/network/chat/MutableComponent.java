/** Stand-in for Minecraft's MutableComponent: only what this mod uses, plain behaviour. */
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.f_131099_;

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    static MutableComponent hostCopy(Component c, boolean deep) {
        MutableComponent m = c instanceof MutableComponent mc ? new MutableComponent(mc.text, mc.key, mc.args) : new MutableComponent(c.hostContents(), null, new Object[0]);
        if (deep) { m.style = c.m_7383_(); m.siblings.addAll(c.m_7360_()); }
        return m;
    }


    @Override public String hostContents() { return text != null ? text : key; }
    /** Host: the arguments of a translatable text. */
    public List<Object> hostArgs() { return java.util.Arrays.asList(args); }
    @Override public Style m_7383_() { return style; }
    @Override public List<Component> m_7360_() { return siblings; }

    public MutableComponent m_6270_(Style s) { style = s; return this; }
    public MutableComponent m_7220_(Component c) { siblings.add(c); return this; }
    public MutableComponent m_130938_(UnaryOperator<Style> op) { return m_6270_(op.apply(style)); }
    public MutableComponent m_130940_(ChatFormatting f) { return m_6270_(style.hostFormat(f)); }

    /**
     * Gives the plain text here, unlike Minecraft, whose toString spells out contents, siblings
     * and style.
     */
    @Override public String toString() { return getString(); }
}
