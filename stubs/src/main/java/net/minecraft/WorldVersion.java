/** Stand-in for Minecraft's WorldVersion: only what this mod uses, plain behaviour. */
package net.minecraft;

public interface WorldVersion {
    String m_132493_();
}
