/** Stand-in for Minecraft's VertexConsumer: only what this mod uses, plain behaviour. */
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Vertex sink; the stand-in draws nothing, every call just returns this. */
public interface VertexConsumer {
    VertexConsumer m_5483_(double x, double y, double z);
    VertexConsumer m_6122_(int r, int g, int b, int a);
    VertexConsumer m_7421_(float u, float v);
    VertexConsumer m_7122_(int u, int v);
    VertexConsumer m_7120_(int u, int v);
    VertexConsumer m_5601_(float x, float y, float z);
    void m_5752_();
    void m_7404_(int r, int g, int b, int a);
    void m_141991_();
    default VertexConsumer m_85950_(float r, float g, float b, float a) { return m_6122_((int) (r * 255), (int) (g * 255), (int) (b * 255), (int) (a * 255)); }
    default VertexConsumer m_86008_(int overlay) { return m_7122_(overlay & 0xFFFF, overlay >> 16 & 0xFFFF); }
    default VertexConsumer m_85969_(int light) { return m_7120_(light & 0xFFFF, light >> 16 & 0xFFFF); }
    /**
     * The matrix is ignored here, unlike Minecraft, which first transforms the position by it.
     */
    default VertexConsumer m_252986_(Matrix4f m, float x, float y, float z) { return m_5483_(x, y, z); }
    /**
     * The matrix is ignored here, unlike Minecraft, which first transforms the normal by it.
     */
    default VertexConsumer m_252939_(Matrix3f m, float x, float y, float z) { return m_5601_(x, y, z); }

    /** A consumer that keeps nothing. */
    VertexConsumer NONE = new VertexConsumer() {
        public VertexConsumer m_5483_(double x, double y, double z) { return this; }
        public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
        public VertexConsumer m_7421_(float u, float v) { return this; }
        public VertexConsumer m_7122_(int u, int v) { return this; }
        public VertexConsumer m_7120_(int u, int v) { return this; }
        public VertexConsumer m_5601_(float x, float y, float z) { return this; }
        public void m_5752_() { }
        public void m_7404_(int r, int g, int b, int a) { }
        public void m_141991_() { }
    };
}
