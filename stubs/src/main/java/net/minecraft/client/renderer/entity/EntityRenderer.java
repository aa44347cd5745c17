/** Stand-in for Minecraft's EntityRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    protected final EntityRenderDispatcher f_114476_;
    protected float f_114477_;
    protected float f_114478_ = 1.0F;

    protected EntityRenderer(EntityRendererProvider.Context context) {
        this.f_114476_ = context.m_174022_();
    }

    public abstract ResourceLocation m_5478_(T entity);

    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) { }

    public boolean m_5523_(T entity, Frustum frustum, double camX, double camY, double camZ) {
        return frustum.m_113029_(entity.m_20191_().m_82400_(0.5D));
    }

    /**
     * Not burning gives 0; Minecraft reads the level's block light at pos here.
     */
    protected int m_6086_(T entity, BlockPos pos) { return entity.m_6060_() ? 15 : 0; }

    public final int m_114505_(T entity, float partialTick) {
        BlockPos pos = BlockPos.m_274446_(entity.m_20182_());
        // Sky light is fixed at 15 here instead of read from the level.
        return (m_6086_(entity, pos) & 0xF) << 4 | 15 << 20;
    }

}
