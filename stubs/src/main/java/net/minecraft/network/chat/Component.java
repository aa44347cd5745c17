/** Stand-in for Minecraft's Component: only what this mod uses, plain behaviour. */
package net.minecraft.network.chat;

import java.util.List;

/** Text: its own contents plus siblings. Without a language table a translatable text reads as its key. */
public interface Component {
    String hostContents();
    Style m_7383_();
    List<Component> m_7360_();

    default String getString() {
        StringBuilder sb = new StringBuilder(hostContents());
        for (Component c : m_7360_()) sb.append(c.getString());
        return sb.toString();
    }

    default MutableComponent m_6881_() { return MutableComponent.hostCopy(this, true); }

    static MutableComponent m_237113_(String text) { return new MutableComponent(text, null, new Object[0]); }
    static MutableComponent m_237115_(String key) { return new MutableComponent(null, key, new Object[0]); }
    static MutableComponent m_237110_(String key, Object... args) { return new MutableComponent(null, key, args); }
    static MutableComponent m_237119_() { return new MutableComponent("", null, new Object[0]); }
}
