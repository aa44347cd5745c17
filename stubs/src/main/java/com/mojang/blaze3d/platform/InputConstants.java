/** Stand-in for Minecraft's InputConstants: only what this mod uses, plain behaviour. */
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public final class InputConstants {
    /** Keys the host holds down (GLFW key codes); the stand-in has no real keyboard. */
    public static final Set<Integer> HOST_DOWN = new HashSet<>();

    private InputConstants() { }

    public static boolean m_84830_(long window, int key) { return HOST_DOWN.contains(key); }

    public enum Type { KEYSYM, SCANCODE, MOUSE;
        public Key m_84895_(int code) { return new Key(this, code); }
    }

    public static final class Key {
        private final Type type;
        private final int value;
        public Key(Type type, int value) { this.type = type; this.value = value; }
        public Type m_84868_() { return type; }
        public int m_84873_() { return value; }
    }
}
