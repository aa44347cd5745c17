/*
 * Renders the aurora arrow as a spinning, layered cross of textured quads aligned with its flight
 * direction, plus a glow aura drawn under a separately applied rotation. The render method centres
 * the pose, orients it from the arrow's motion and hands one pose to drawCross. drawCross draws
 * two perpendicular planes, each built from soft, glow, base and star layers. Rain arrows use
 * smaller sizes and a dimmer aura, and draw and vertex emit single full-bright quads.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.AuroraArrow;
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
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class AuroraArrowRenderer extends EntityRenderer<AuroraArrow> {
    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/pryzene/aurora_arrow.png");
    private static final ResourceLocation SOFT_GLOW = PelsaRia.id("textures/entity/soft_glow.png");
    private static final ResourceLocation GLOW = PelsaRia.id("textures/entity/pryzene/aurora_arrow_glow.png");
    private static final ResourceLocation STAR = PelsaRia.id("textures/particle/star.png");
    private static final int FULL_BRIGHT = 0x00f000f0;

    public AuroraArrowRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AuroraArrow arrow, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        pose.m_85836_();
        // Raises the origin by half of arrow.m_20206_(). This outer level stays in effect for both
        // the cross and the aura.
        pose.m_85837_(0.0D, arrow.m_20206_() * 0.5D, 0.0D);
        pose.m_85836_();
        Vec3 motion = arrow.m_20184_();
        // A near-zero motion vector cannot be normalized into a direction, so a still arrow falls
        // back to pointing straight down.
        if (motion.m_82556_() < 1.0E-6D) {
            motion = new Vec3(0.0D, -1.0D, 0.0D);
        }
        motion = motion.m_82541_();
        // The rotation turns local -Y onto the motion direction, so each quad's height axis lies
        // along the flight path.
        Quaternionf align = new Quaternionf().rotationTo(new Vector3f(0.0F, -1.0F, 0.0F), new Vector3f((float)motion.f_82479_, (float)motion.f_82480_, (float)motion.f_82481_));
        pose.m_252781_(align);
        // The spin grows by 2.5 degrees per tick of age and is applied after the alignment.
        pose.m_252781_(Axis.f_252436_.m_252977_((arrow.f_19797_ + partialTick) * 2.50F));
        // pulse swings between 0.94 and 1.06 and scales both the cross and the aura. A normal
        // arrow's half-size therefore ranges from about 0.58 to 0.66 wide and from 1.60 to 1.80
        // tall.
        float pulse = 1.0F + Mth.m_14031_((arrow.f_19797_ + partialTick) * 0.90F) * 0.06F;
        float halfW = (arrow.isRainArrow() ? 0.42F : 0.62F) * pulse;
        float halfH = (arrow.isRainArrow() ? 1.18F : 1.70F) * pulse;
        VertexConsumer base = buffer.m_6299_(RenderType.m_110473_(TEXTURE));
        VertexConsumer glow = buffer.m_6299_(RenderType.m_110488_(GLOW));
        VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
        VertexConsumer star = buffer.m_6299_(RenderType.m_110488_(STAR));
        PoseStack.Pose p = pose.m_85850_();
        // The alphas go in as soft 98, base 215, glow 255 and star 182. Inside drawCross, the
        // perpendicular plane lowers them to 92, 203, 247 and 166.
        drawCross(soft, base, glow, star, p.m_252922_(), p.m_252943_(), halfW, halfH, 98, 215, 255, 182);
        // Popping here drops the alignment and spin, so the aura starts from the centred pose
        // only.
        pose.m_85849_();
        pose.m_85836_();
        pose.m_252781_(this.f_114476_.m_253208_());
        PoseStack.Pose aura = pose.m_85850_();
        float auraSize = (arrow.isRainArrow() ? 0.52F : 0.68F) * pulse;
        // The aura puts a larger soft layer (1.35 times auraSize) behind a glow layer. For a
        // normal arrow at pulse 1, the half-sizes are 0.918 and 0.68.
        draw(soft, aura.m_252922_(), aura.m_252943_(), auraSize * 1.35F, auraSize * 1.35F, -0.018F, arrow.isRainArrow() ? 72 : 88);
        draw(glow, aura.m_252922_(), aura.m_252943_(), auraSize, auraSize, -0.010F, 184);
        pose.m_85849_();
        // This second pop matches the push made before the half-height lift.
        pose.m_85849_();
        super.m_7392_(arrow, yaw, partialTick, pose, buffer, packedLight);
    }

    private static void drawCross(VertexConsumer soft, VertexConsumer base, VertexConsumer glow, VertexConsumer star, Matrix4f matrix, Matrix3f normal, float w, float h, int softAlpha, int baseAlpha, int glowAlpha, int starAlpha) {
        // Layers are emitted soft first, then glow, base, a narrower glow and the star core. Each
        // sits at a slightly different z so that none shares the base's depth.
        draw(soft, matrix, normal, w * 1.92F, h * 1.56F, -0.020F, softAlpha);
        draw(glow, matrix, normal, w * 1.42F, h * 1.20F, -0.010F, glowAlpha);
        draw(base, matrix, normal, w, h, 0.0F, baseAlpha);
        draw(glow, matrix, normal, w * 0.98F, h * 0.90F, -0.012F, glowAlpha);
        draw(star, matrix, normal, w * 0.58F, h * 0.70F, -0.015F, starAlpha);
        // 1.5707964 radians is a quarter turn about Y, which gives a second plane at right angles
        // to the first.
        Quaternionf turn = new Quaternionf().rotationY(1.5707964F);
        // Copying before rotating leaves the caller's matrix and normal unchanged, because JOML's
        // rotate works in place.
        Matrix4f crossMatrix = new Matrix4f(matrix).rotate(turn);
        Matrix3f crossNormal = new Matrix3f(normal).rotate(turn);
        // The soft and star alphas are clamped at zero after their reductions.
        draw(soft, crossMatrix, crossNormal, w * 1.68F, h * 1.30F, -0.020F, Math.max(0, softAlpha - 6));
        draw(glow, crossMatrix, crossNormal, w * 1.24F, h * 1.08F, -0.010F, glowAlpha - 8);
        draw(base, crossMatrix, crossNormal, w, h, 0.0F, baseAlpha - 12);
        draw(star, crossMatrix, crossNormal, w * 0.52F, h * 0.62F, -0.015F, Math.max(0, starAlpha - 16));
    }

    /**
     * Emits one quad centred on the origin at depth z, with V flipped so the texture's top row
     * lands at +halfHeight.
     */
    private static void draw(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float halfWidth, float halfHeight, float z, int alpha) {
        vertex(consumer, matrix, normal, -halfWidth, -halfHeight, z, 0.0F, 1.0F, alpha);
        vertex(consumer, matrix, normal,  halfWidth, -halfHeight, z, 1.0F, 1.0F, alpha);
        vertex(consumer, matrix, normal,  halfWidth,  halfHeight, z, 1.0F, 0.0F, alpha);
        vertex(consumer, matrix, normal, -halfWidth,  halfHeight, z, 0.0F, 0.0F, alpha);
    }

    /**
     * Each vertex is white with the given alpha, full-bright light and a +Z normal.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normal, float x, float y, float z, float u, float v, int alpha) {
        consumer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(normal, 0.0F, 0.0F, 1.0F).m_5752_();
    }

    /**
     * Returns the base arrow texture; each layer above sets its own texture through its render
     * type.
     */
    @Override
    public ResourceLocation m_5478_(AuroraArrow entity) { return TEXTURE; }
}
