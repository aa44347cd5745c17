/** Stand-in for Minecraft's MultiBufferSource: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Hands out a consumer that keeps nothing; flushing does nothing. */
    class BufferSource implements MultiBufferSource {
        @Override public VertexConsumer m_6299_(RenderType type) { return VertexConsumer.NONE; }
        public void m_109912_(RenderType type) { }
    }
}
