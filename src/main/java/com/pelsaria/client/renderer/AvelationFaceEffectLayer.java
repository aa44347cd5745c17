/*
 * Draws the face overlay of an enraged Avelation: two star eyes and a smile, plus three faint
 * offset copies of them, all placed in the pose of the model's head part. A seeded random jitter
 * moves the features, and it changes a few times per second rather than every frame. Each feature
 * is a textured quad given its own pose, then translated and rolled about Z.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.AvelationModel;
import com.pelsaria.entity.custom.Avelation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public final class AvelationFaceEffectLayer extends RenderLayer<Avelation, AvelationModel> {
    private static final ResourceLocation STAR = PelsaRia.id("textures/entity/avelation/wicked_star_red.png");
    private static final ResourceLocation SMILE = PelsaRia.id("textures/entity/avelation/smile.png");

    public AvelationFaceEffectLayer(RenderLayerParent<Avelation, AvelationModel> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack p, MultiBufferSource b, int l, Avelation e, float s, float ss, float pt, float age, float yaw, float pitch) {
        // Nothing is drawn unless the entity is enraged, and nothing is drawn while e.m_20145_()
        // is true.
        if (!e.isEnraged() || e.m_20145_()) return;
        // The step advances 0.72 per game tick, so the pattern changes slightly slower than ticks.
        // For example, age 100 with partial 0.5 gives floor(72.36) = 72.
        int tick = Mth.m_14143_((e.f_19797_ + pt) * 0.72f);
        // Seeding from the entity id and the step keeps the jitter fixed for every frame with the
        // same step and different between entities. The order of r's calls below must stay fixed,
        // because every offset, roll and alpha comes from this one sequence.
        Random r = new Random((long) e.m_19879_() << 32 ^ tick * -7046029254386353131L);
        float sx = (r.nextFloat() - 0.5f) * 0.022f;
        float sy = (r.nextFloat() - 0.5f) * 0.018f;
        p.m_85836_();
        // The quads follow part f_102808_ from here on. The matching pop at the end discards this
        // pose.
        this.m_117386_().f_102808_.m_104299_(p);
        // Jittered "wicked star" eyes and a smile, attached to the head.
        feature(p, b, STAR, -0.135f + sx, -0.285f + sy, -0.258f, 0.072f, 0.072f, 245, r.nextFloat() * 6f - 3f);
        // The right eye uses -sy, so the two eyes shift vertically in opposite directions.
        feature(p, b, STAR, 0.135f + sx, -0.285f - sy, -0.258f, 0.072f, 0.072f, 245, r.nextFloat() * 6f - 3f);
        feature(p, b, SMILE, sx * 0.35f, -0.105f + sy, -0.261f, 0.225f, 0.073f, 235, r.nextFloat() * 4f - 2f);
        // Faint, more strongly displaced echoes of both eyes and the mouth.
        for (int i = 0; i < 3; i++) {
            boolean mouth = i == 2;
            // Horizontal spread widens with each copy: ±0.055, ±0.075 and ±0.095.
            float x = (r.nextFloat() - 0.5f) * (0.11f + i * 0.04f);
            float y = mouth ? -0.105f : -0.285f + r.nextFloat() * 0.025f;
            // Copies 0 and 1 sit on the left and right eyes, and copy 2 is the mouth. Alpha falls
            // between 55 and 124, and roll falls within ±9 degrees.
            feature(p, b, mouth ? SMILE : STAR, x + (mouth ? 0f : (i == 0 ? -0.135f : 0.135f)), y, -0.265f - i * 0.002f, mouth ? 0.21f : 0.068f, mouth ? 0.06f : 0.062f, 55 + r.nextInt(70), r.nextFloat() * 18f - 9f);
        }
        p.m_85849_();
    }

    /**
     * Isolates one quad in its own pushed pose: translate, roll by degrees about Z, draw, then pop
     * so the caller's pose is unchanged.
     */
    private static void feature(PoseStack p, MultiBufferSource b, ResourceLocation texture, float x, float y, float z, float hw, float hh, int alpha, float roll) {
        p.m_85836_();
        p.m_252880_(x, y, z);
        p.m_252781_(Axis.f_252403_.m_252977_(roll));
        AvelationRenderUtil.twoSidedQuad(p, b, texture, hw, hh, alpha, true, 0.002f);
        p.m_85849_();
    }
}
