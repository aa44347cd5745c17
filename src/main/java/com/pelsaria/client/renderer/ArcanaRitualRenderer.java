/*
 * Draws the arcana ritual entity as flat, full-bright textured quads, animated by the entity's
 * tick age plus the partial tick. A pulsing ring is drawn on every frame. From the erupt tick
 * until two ticks past the shatter tick, crystal and hand quads rise out of the ground, grow and
 * then fade. All geometry goes through drawQuad, which emits one quad centred on the current pose
 * origin.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.ArcanaRitual;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class ArcanaRitualRenderer extends EntityRenderer<ArcanaRitual> {
    private static final ResourceLocation RING = PelsaRia.id("textures/entity/twilight_soothsayer/arcana_ring.png");
    private static final ResourceLocation CRYSTAL = PelsaRia.id("textures/entity/twilight_soothsayer/arcana_crystal.png");
    private static final ResourceLocation HAND = PelsaRia.id("textures/entity/twilight_soothsayer/arcana_crystal_hand.png");
    /**
     * Passed as the light value to every vertex, so the quads use it instead of the packedLight
     * argument.
     */
    private static final int FULL_BRIGHT = 0x00f000f0;

    // Crystal columns: [x, z, scale]. Y comes from the rise progress.
    private static final double[][] CRYSTALS = {
            {-1.45, -0.72, 0.72}, {1.28, -0.88, 0.84}, {-0.65, 1.20, 1.05},
            {0.82, 1.35, 0.88}, {0.05, -1.55, 1.12}, {-1.72, 0.42, 0.68}, {1.62, 0.35, 0.76}
    };
    /**
     * Hand columns use the same [x, z, scale] layout as CRYSTALS, but they rise from a base of
     * -0.18 by up to 1.12 rather than from -0.25 by up to 0.95.
     */
    private static final double[][] HANDS = {{-0.72, 0.15, 0.92}, {0.68, -0.12, 0.82}, {0.08, 0.72, 1.04}};

    public ArcanaRitualRenderer(EntityRendererProvider.Context context) { super(context); }

    @Override
    public void m_7392_(ArcanaRitual ritual, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        // The fractional age keeps the animation smooth between ticks, and every timing check
        // below compares against it.
        float age = ritual.f_19797_ + partialTick;
        pose.m_85836_();
        // The small lift and the fixed -90 degree turn set the ring quad's placement relative to
        // the entity origin.
        pose.m_85837_(0.0D, 0.035D, 0.0D);
        pose.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
        // warningPulse swings between 0.70 and 0.94, so the ring's half-size moves between about
        // 2.00 and 2.68 while its alpha stays fixed at 0.70.
        float warningPulse = 0.82F + 0.12F * Mth.m_14031_(age * 0.32F);
        drawQuad(pose, buffers.m_6299_(RenderType.m_110473_(RING)), 2.85F * warningPulse, 2.85F * warningPulse, 0.70F, FULL_BRIGHT);
        pose.m_85849_();

        int eruptTick = ritual.getEruptTick();
        int shatterTick = ritual.getShatterTick();
        // The window runs to shatterTick + 2 inclusive so the two-tick fade below can reach zero.
        // Outside it, no crystals or hands are drawn.
        if (age >= eruptTick && age <= shatterTick + 2) {
            float riseTicks = ritual.isRelicCast() ? 2.0F : 5.0F;
            // rise ramps from 0 to 1 over 2 ticks for a relic cast and over 5 ticks otherwise. For
            // example, 2.5 ticks after eruption on a normal cast, rise is 0.5, so a crystal sits
            // at Y = -0.25 + 0.475 = 0.225 at half its scale.
            float rise = Mth.m_14036_((age - eruptTick) / riseTicks, 0.0F, 1.0F);
            // fade stays at 1 through shatterTick and then drops linearly: one tick later it is
            // 0.5, and two ticks later it is 0.
            float fade = age > shatterTick ? Mth.m_14036_(1.0F - (age - shatterTick) / 2.0F, 0.0F, 1.0F) : 1.0F;
            for (int i = 0; i < CRYSTALS.length; i++) {
                double[] c = CRYSTALS[i];
                pose.m_85836_();
                pose.m_85837_(c[0], -0.25D + rise * 0.95D, c[1]);
                // The same rotation, taken from the inherited f_114476_ field, is applied after
                // each crystal's and each hand's translation, so all of them share one
                // orientation.
                pose.m_252781_(this.f_114476_.m_253208_());
                float scale = (float)c[2] * rise;
                drawQuad(pose, buffers.m_6299_(RenderType.m_110473_(CRYSTAL)), 0.72F * scale, 1.65F * scale, fade, FULL_BRIGHT);
                pose.m_85849_();
            }
            for (int i = 0; i < HANDS.length; i++) {
                double[] h = HANDS[i];
                pose.m_85836_();
                pose.m_85837_(h[0], -0.18D + rise * 1.12D, h[1]);
                pose.m_252781_(this.f_114476_.m_253208_());
                float scale = (float)h[2] * rise;
                drawQuad(pose, buffers.m_6299_(RenderType.m_110473_(HAND)), 0.92F * scale, 1.95F * scale, fade, FULL_BRIGHT);
                pose.m_85849_();
            }
        }
        super.m_7392_(ritual, yaw, partialTick, pose, buffers, packedLight);
    }

    /**
     * Emits one quad, 2*halfWidth by 2*halfHeight, in the pose's XY plane, with UVs covering the
     * whole texture and a +Z normal. Alpha is scaled to 0..255 and clamped, so 0.70 becomes 178
     * and any value above 1 stays at 255.
     */
    private static void drawQuad(PoseStack pose, VertexConsumer consumer, float halfWidth, float halfHeight, float alpha, int light) {
        PoseStack.Pose current = pose.m_85850_();
        Matrix4f matrix = current.m_252922_();
        Matrix3f normal = current.m_252943_();
        consumer.m_252986_(matrix, -halfWidth, -halfHeight, 0.0F).m_6122_(255,255,255, Math.max(0, Math.min(255, (int)(alpha * 255.0F)))).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(matrix,  halfWidth, -halfHeight, 0.0F).m_6122_(255,255,255, Math.max(0, Math.min(255, (int)(alpha * 255.0F)))).m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(matrix,  halfWidth,  halfHeight, 0.0F).m_6122_(255,255,255, Math.max(0, Math.min(255, (int)(alpha * 255.0F)))).m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
        consumer.m_252986_(matrix, -halfWidth,  halfHeight, 0.0F).m_6122_(255,255,255, Math.max(0, Math.min(255, (int)(alpha * 255.0F)))).m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
    }

    /**
     * Returns the ring texture; the drawing above picks its textures explicitly through each
     * render type.
     */
    @Override
    public ResourceLocation m_5478_(ArcanaRitual ritual) { return RING; }
}
