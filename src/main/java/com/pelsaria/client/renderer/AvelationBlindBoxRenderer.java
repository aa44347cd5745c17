/*
 * Draws a blind-box entity from hand-built quads: an open-topped body plus a separate hinged lid,
 * each face with its own texture and a fixed light value. While getStage() is 0 it also draws a
 * pulsing marker at getLandingY and spins the box. From stage 1 it uses getLandedAge to squash the
 * box briefly, shakes it from stage 2, and opens the lid through lidOpenness. The render method
 * builds the pose, then renderClosedBox and renderLid emit faces through drawFace and
 * drawFaceHorizontal, which read the current top pose for both matrices.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationBlindBox;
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

public class AvelationBlindBoxRenderer extends EntityRenderer<AvelationBlindBox> {
    /**
     * The body mixes front and side textures, while BOX_TOP covers every face of the lid.
     */
    private static final ResourceLocation BOX_FRONT = PelsaRia.id("textures/entity/avelation/blind_box_front.png");
    private static final ResourceLocation BOX_SIDE = PelsaRia.id("textures/entity/avelation/blind_box_side.png");
    private static final ResourceLocation BOX_TOP = PelsaRia.id("textures/entity/avelation/blind_box_top.png");
    private static final ResourceLocation INDICATOR = PelsaRia.id("textures/entity/avelation/landing_indicator.png");

    public AvelationBlindBoxRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.35F;
    }

    @Override
    public void m_7392_(AvelationBlindBox box, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int light) {
        // Age plus partial tick gives a smooth float clock that drives every wave and spin below.
        float time = box.f_19797_ + partialTick;
        if (box.getStage() == 0) {
            pose.m_85836_();
            // The pose origin follows the box, so the marker is placed at getLandingY relative to
            // the box's interpolated height; the extra 0.045 lifts it just off the ground.
            double y = Mth.m_14139_(partialTick, box.f_19855_, box.m_20186_());
            pose.m_85837_(0.0, box.getLandingY() - y + 0.045, 0.0);
            pose.m_252781_(Axis.f_252529_.m_252977_(90.0F));
            // The marker's scale on the first two axes varies around 0.84 with amplitude 0.12,
            // while the third axis stays at 1.
            float pulse = 0.84F + Mth.m_14031_(time * 0.35F) * 0.12F;
            pose.m_85841_(pulse, pulse, 1.0F);
            // Hostile boxes pass 215 instead of 150 to the quad helper, so the two kinds of marker
            // differ.
            AvelationRenderUtil.twoSidedQuad(pose, buffer, INDICATOR, 0.82F, 0.82F,
                    box.isHostileBox() ? 215 : 150, true, 0.002F);
            pose.m_85849_();
        }

        // The body gets its own pose so the stage transforms and lid transforms are undone before
        // super renders.
        pose.m_85836_();
        if (box.getStage() == 0) {
            pose.m_252781_(Axis.f_252436_.m_252977_(time * 3.1F));
            pose.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(time * 0.17F) * 9.0F));
        } else {
            // landedTime counts from the landed age, so the squash plays only over the first 9
            // ticks after landing.
            float landedTime = box.getLandedAge() + partialTick;
            if (landedTime < 9.0F) {
                // Over those 9 ticks the wave argument runs from 0 to pi. Width is 1.12 -
                // squash*0.12, so squash 1 gives width 1, and squash 0.82 gives about 1.022, a
                // bulge while the height shrinks.
                float squash = 1.0F - Mth.m_14031_((landedTime / 9.0F) * 3.1415927F) * 0.18F;
                pose.m_85841_(1.12F - squash * 0.12F, squash, 1.12F - squash * 0.12F);
            }
            // From stage 2 a small sideways jitter of amplitude 0.03 shakes the box.
            if (box.getStage() >= 2) {
                pose.m_85837_(Mth.m_14031_(time * 1.15F) * 0.03, 0.0, 0.0);
            }
        }
        // Lifting by 0.58 puts the body's bottom at -0.5 + 0.58 = 0.08 and its rim at 0.34 + 0.58
        // = 0.92 above the entity origin.
        pose.m_85837_(0.0, 0.58, 0.0);
        // In stage 0 the added time*2.2 term keeps the box turning; landed boxes only follow yaw.
        pose.m_252781_(Axis.f_252436_.m_252977_(yaw + (box.getStage() == 0 ? time * 2.2F : 0.0F)));
        float openAmount = lidOpenness(box, partialTick);
        // The body has no top face; the lid drawn next closes that opening.
        renderClosedBox(pose, buffer, BOX_FRONT, BOX_SIDE);
        renderLid(pose, buffer, openAmount);
        pose.m_85849_();
        super.m_7392_(box, yaw, partialTick, pose, buffer, light);
    }

    /**
     * Maps stage and landed age to a lid fraction from 0 to 1. Stages 0 and 1 stay shut, stage 2
     * opens up to 0.45 starting 12 ticks after landing, stage 3 adds up to 0.55 more from 24
     * ticks, and any later stage is fully open. For example, stage 2 at t=18 gives (18-12)/12 =
     * 0.5, held to the 0.45 bound, and stage 3 at t=29 gives 0.45 + (29-24)/10 = 0.95.
     */
    private float lidOpenness(AvelationBlindBox box, float partialTick) {
        if (box.getStage() < 2) return 0.0F;
        float t = box.getLandedAge() + partialTick;
        if (box.getStage() == 2) return Mth.m_14036_((t - 12.0F) / 12.0F, 0.0F, 0.45F);
        if (box.getStage() == 3) return 0.45F + Mth.m_14036_((t - 24.0F) / 10.0F, 0.0F, 0.55F);
        return 1.0F;
    }

    /**
     * Builds four walls 1 unit wide, from -0.5 up to 0.34, plus a bottom, with the front texture
     * only on the +z wall. The top stays open because renderLid covers it.
     */
    private void renderClosedBox(PoseStack pose, MultiBufferSource buffer, ResourceLocation front, ResourceLocation side) {
        float s = 0.5F;
        float top = 0.34F;
        float bottom = -0.50F;
        drawFace(pose, buffer, side, -s, bottom, -s, s, top, -s, 0, 0, -1);
        drawFace(pose, buffer, front, s, bottom, s, -s, top, s, 0, 0, 1);
        drawFace(pose, buffer, side, -s, bottom, s, -s, top, -s, -1, 0, 0);
        drawFace(pose, buffer, side, s, bottom, -s, s, top, s, 1, 0, 0);
        // The bottom's z corners are swapped compared with a top face, so its winding faces down
        // along its -y normal.
        drawFaceHorizontal(pose, buffer, side, -s, s, s, -s, bottom, 0, -1, 0);
    }

    /**
     * Hinges the lid on the back top edge. It moves to z=-0.5 at y=0.34 and rotates there by -108
     * degrees times openAmount. It then shifts back by 0.5 in z and up by half the 0.08 thickness,
     * so the closed lid sits on the rim. With openAmount 1 the lid swings 108 degrees, past a
     * right angle.
     */
    private void renderLid(PoseStack pose, MultiBufferSource buffer, float openAmount) {
        float front = 0.5F;
        float top = 0.34F;
        float lidThickness = 0.08F;
        pose.m_85836_();
        pose.m_252880_(0.0F, top, -front);
        pose.m_252781_(Axis.f_252529_.m_252977_(-108.0F * openAmount));
        pose.m_252880_(0.0F, lidThickness * 0.5F, front);
        drawCuboid(pose, buffer, BOX_TOP, BOX_TOP, BOX_TOP, BOX_TOP, BOX_TOP, BOX_TOP,
                -front, -lidThickness * 0.5F, -front, front, lidThickness * 0.5F, front);
        pose.m_85849_();
    }

    /**
     * Emits the six faces of an axis-aligned box between the two corners, one texture per side;
     * the bottom face swaps z for the same winding reason as renderClosedBox.
     */
    private void drawCuboid(PoseStack pose, MultiBufferSource buffer, ResourceLocation top, ResourceLocation bottom, ResourceLocation north, ResourceLocation south, ResourceLocation west, ResourceLocation east, float x0, float y0, float z0, float x1, float y1, float z1) {
        drawFace(pose, buffer, north, x0, y0, z0, x1, y1, z0, 0, 0, -1);
        drawFace(pose, buffer, south, x1, y0, z1, x0, y1, z1, 0, 0, 1);
        drawFace(pose, buffer, west, x0, y0, z1, x0, y1, z0, -1, 0, 0);
        drawFace(pose, buffer, east, x1, y0, z0, x1, y1, z1, 1, 0, 0);
        drawFaceHorizontal(pose, buffer, top, x0, z0, x1, z1, y1, 0, 1, 0);
        drawFaceHorizontal(pose, buffer, bottom, x0, z1, x1, z0, y0, 0, -1, 0);
    }

    /**
     * Emits one vertical quad in the order bottom-start, bottom-end, top-end, top-start, with v=1
     * on the bottom so textures stand upright; that corner order decides which side faces out.
     * Colour is opaque white and the light is fixed at 15728880 instead of the light passed to
     * render.
     */
    private void drawFace(PoseStack pose, MultiBufferSource buffer, ResourceLocation tex, float x0, float y0, float z0, float x1, float y1, float z1, float nx, float ny, float nz) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(tex));
        // Every transform applied before the call is baked into these positions and normals, so
        // callers must set up the pose first.
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        consumer.m_252986_(matrix, x0, y0, z0).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(matrix, x1, y0, z1).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(matrix, x1, y1, z1).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(matrix, x0, y1, z0).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
    }

    /**
     * Works like drawFace for a flat quad at height y, walking (x0,z0), (x1,z0), (x1,z1), (x0,z1);
     * swapping z0 and z1 flips which side faces out.
     */
    private void drawFaceHorizontal(PoseStack pose, MultiBufferSource buffer, ResourceLocation tex, float x0, float z0, float x1, float z1, float y, float nx, float ny, float nz) {
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(tex));
        PoseStack.Pose last = pose.m_85850_();
        Matrix4f matrix = last.m_252922_();
        Matrix3f normal = last.m_252943_();
        consumer.m_252986_(matrix, x0, y, z0).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(matrix, x1, y, z0).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(matrix, x1, y, z1).m_6122_(255, 255, 255, 255).m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
        consumer.m_252986_(matrix, x0, y, z1).m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_).m_85969_(15728880).m_252939_(normal, nx, ny, nz).m_5752_();
    }

    /**
     * The quads above pick their textures directly and never read this value.
     */
    @Override
    public ResourceLocation m_5478_(AvelationBlindBox box) {
        return BOX_FRONT;
    }
}
