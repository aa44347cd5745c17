/** Stand-in for Minecraft's LivingEntityRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Poses the model from the entity (look, walk, age) and runs the model and its layers; vertices go
 * to consumers that keep nothing.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) { return f_115291_.add(layer); }

    @Override public M m_7200_() { return f_115290_; }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.m_85836_();
        float bodyYaw = Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_);
        // Head yaw is not interpolated here, unlike body yaw and unlike Minecraft.
        float headYaw = entity.f_20885_;
        float pitch = Mth.m_14179_(partialTick, entity.f_19860_, entity.m_146909_());
        float age = entity.f_19797_ + partialTick;
        // No death tilt, (-1,-1,1) mirror or 1.501 drop follows; Minecraft applies all three.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
        m_7546_(entity, pose, partialTick);
        // Limb swing stays 0; Minecraft reads the walk animation here.
        float limbSpeed = 0.0F;
        float limbPos = 0.0F;
        f_115290_.m_6839_(entity, limbPos, limbSpeed, partialTick);
        f_115290_.m_6973_(entity, limbPos, limbSpeed, age, headYaw - bodyYaw, pitch);
        // Minecraft still draws invisible entities translucent for viewers who can see them.
        if (!entity.m_20145_()) {
            RenderType type = f_115290_.m_103119_(m_5478_(entity));
            f_115290_.m_7695_(pose, buffers.m_6299_(type), light, m_115338_(entity, m_6931_(entity, partialTick)), 1.0F, 1.0F, 1.0F, 1.0F);
        }
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, light, entity, limbPos, limbSpeed, partialTick, age, headYaw - bodyYaw, pitch);
        }
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    protected void m_7546_(T entity, PoseStack pose, float partialTick) { }

    protected float m_6931_(T entity, float partialTick) { return 0.0F; }

    protected float m_6441_(T entity) { return 90.0F; }

    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        // The red tint row while hurt or dying; the white flash column is not used here.
        return entity.f_20916_ > 0 || entity.f_20919_ > 0 ? OverlayTexture.m_118093_(0, 3) : OverlayTexture.f_118083_;
    }
}
