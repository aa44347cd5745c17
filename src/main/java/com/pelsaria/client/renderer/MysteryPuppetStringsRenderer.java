/*
 * Draws four textured strings from points high above a rig's target down to fixed spots on the
 * target's body. Attach points are fractions of the target's size, and anchors sit above it and
 * sway with the target's tick count. Each pair is handed to AvelationRenderUtil.ribbonSegment. The
 * m_5523_ override, which receives the frustum, decides visibility from the target rather than the
 * rig, so the rig's own position plays no part.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.MysteryPuppetStrings;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public final class MysteryPuppetStringsRenderer extends EntityRenderer<MysteryPuppetStrings> {
    private static final ResourceLocation STRING = PelsaRia.id("textures/entity/avelation/puppet_string.png");

    public MysteryPuppetStringsRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(MysteryPuppetStrings rig, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        LivingEntity target = rig.getTargetEntity();
        // The return comes before the super call, so without a living target not even the base
        // render pass runs.
        if (target == null || !target.m_6084_()) return;

        // The minimums keep strings separated on small targets, e.g. a targetHeight of 0.5 is
        // raised to 0.7, putting the upper attach points at 0.574 (0.7 × 0.82).
        double targetHeight = Math.max(0.7D, target.m_20206_());
        double targetWidth = Math.max(0.35D, target.m_20205_());
        // Adding partialTick lets the value change between ticks. Upper anchors apply it as +sway
        // and -sway and lower anchors as -sway and +sway, so the two pairs move against each
        // other.
        float sway = Mth.m_14031_((target.f_19797_ + partialTick) * 0.1F) * 0.10F;
        // attach[i] pairs with anchors[i], so both arrays must keep the same left/right and
        // upper/lower order. The upper points are at 82% of targetHeight and the lower ones at
        // 48%, slightly forward.
        Vec3[] attach = new Vec3[] {
                new Vec3(-targetWidth * 0.34D, targetHeight * 0.82D, 0.0D),
                new Vec3(targetWidth * 0.34D, targetHeight * 0.82D, 0.0D),
                new Vec3(-targetWidth * 0.46D, targetHeight * 0.48D, 0.02D),
                new Vec3(targetWidth * 0.46D, targetHeight * 0.48D, 0.02D)
        };
        // Anchors sit 3.2 and 2.75 above targetHeight and farther out than their attach points, so
        // each string slants outward as it rises.
        Vec3[] anchors = new Vec3[] {
                new Vec3(-targetWidth * 0.72D + sway, targetHeight + 3.2D, -0.22D),
                new Vec3(targetWidth * 0.72D - sway, targetHeight + 3.2D, -0.22D),
                new Vec3(-targetWidth * 0.88D - sway, targetHeight + 2.75D, 0.18D),
                new Vec3(targetWidth * 0.88D + sway, targetHeight + 2.75D, 0.18D)
        };

        for (int i = 0; i < attach.length; i++) {
            AvelationRenderUtil.ribbonSegment(poseStack, buffer, STRING, anchors[i], attach[i], 0.025F, 205, true);
        }

        super.m_7392_(rig, entityYaw, partialTick, poseStack, buffer, packedLight);
    }

    @Override
    public boolean m_5523_(MysteryPuppetStrings rig, Frustum frustum, double cameraX, double cameraY, double cameraZ) {
        LivingEntity target = rig.getTargetEntity();
        // Visible while the target lives and is within 256 blocks of the camera.
        return target != null && target.m_6084_() && target.m_20275_(cameraX, cameraY, cameraZ) <= 65536.0D;
    }

    @Override
    public ResourceLocation m_5478_(MysteryPuppetStrings rig) {
        return STRING;
    }
}
