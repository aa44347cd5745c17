/*
 * Renders a pillar entity as a tower of scaled block models crowned by rotating translucent
 * ribbons. The tower is turned by the entity's yaw and scaled, 0.58 for relic pillars, then drawn
 * by renderStructure through renderBlock. The ribbons use a separate pose that is scaled but not
 * yaw-turned, are lifted 7 units, and spin with the entity's age. Each ribbon is a double-sided
 * quad built by drawAtZ, drawOneSide and v, layered four times at small z offsets with different
 * textures and alpha.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.block.ModBlocks;
import com.pelsaria.entity.AuroraDomainPillar;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public class AuroraDomainPillarRenderer extends EntityRenderer<AuroraDomainPillar> {
    private static final ResourceLocation RIBBON = PelsaRia.id("textures/entity/pryzene/domain_ribbon.png");
    private static final ResourceLocation SOFT_GLOW = PelsaRia.id("textures/particle/aura_glow.png");
    private static final ResourceLocation FALLBACK = PelsaRia.id("textures/entity/pryzene/domain_pillar.png");
    private static final int FULL_BRIGHT = 0xF000F0;

    /**
     * Looked up each time a block is drawn rather than cached; base and accent return the same
     * state, as do platform, shaft and cap, so the names only separate the calls by where they are
     * used.
     */
    private static BlockState base() { return ModBlocks.AURORA_FILIGREE.get().m_49966_(); }
    private static BlockState platform() { return ModBlocks.AURORA_MARBLE.get().m_49966_(); }
    private static BlockState shaft() { return ModBlocks.AURORA_MARBLE.get().m_49966_(); }
    private static BlockState shaftGlass() { return ModBlocks.RADIANT_AURORA_GLASS.get().m_49966_(); }
    private static BlockState core() { return ModBlocks.CELESTIAL_PILLAR_CORE.get().m_49966_(); }
    private static BlockState accent() { return ModBlocks.AURORA_FILIGREE.get().m_49966_(); }
    private static BlockState cap() { return ModBlocks.AURORA_MARBLE.get().m_49966_(); }

    public AuroraDomainPillarRenderer(EntityRendererProvider.Context c) { super(c); this.f_114477_ = 0.0F; }

    @Override
    public void m_7392_(AuroraDomainPillar e, float yaw, float partial, PoseStack pose, MultiBufferSource buffer, int light) {
        // Relic pillars shrink both the tower and the ribbons by this factor.
        float relicScale = e.isRelicPillar() ? 0.58F : 1.0F;
        pose.m_85836_();
        // Only the tower follows the entity's yaw; the ribbon angle below depends on age alone.
        pose.m_252781_(Axis.f_252436_.m_252977_(e.m_146908_()));
        pose.m_85841_(relicScale, relicScale, relicScale);
        renderStructure(pose, buffer);
        pose.m_85849_();

        pose.m_85836_();
        pose.m_85841_(relicScale, relicScale, relicScale);
        // The lift comes after the scale, so it shrinks too: a relic pillar's ribbons start 7 x
        // 0.58 = 4.06 units up.
        pose.m_85837_(0.0D, 7.0D, 0.0D);
        VertexConsumer ribbon = buffer.m_6299_(RenderType.m_110473_(RIBBON));
        VertexConsumer ribbonGlow = buffer.m_6299_(RenderType.m_110488_(RIBBON));
        VertexConsumer soft = buffer.m_6299_(RenderType.m_110488_(SOFT_GLOW));
        // three rotating ribbon planes, 60 degrees apart
        for (int i = 0; i < 3; i++) {
            pose.m_85836_();
            // At age 100 the three ribbons stand at 125, 185 and 245 degrees and keep turning 1.25
            // per tick.
            pose.m_252781_(Axis.f_252436_.m_252977_((e.f_19797_ + partial) * 1.25F + i * 60));
            PoseStack.Pose p = pose.m_85850_();
            // Half widths of 1.75, 2.01 and 2.27, so the three ribbons do not overlap exactly.
            float width = 1.75F + i * 0.26F;
            drawAtZ(ribbon, p.m_252922_(), p.m_252943_(), width, 6.55F, 172, 0.0F);
            // Glow copies sit 0.006 in front of and behind the ribbon; the soft halo is drawn only
            // on the front side, 0.012 out.
            drawAtZ(ribbonGlow, p.m_252922_(), p.m_252943_(), width * 1.08F, 6.68F, 224, 0.006F);
            drawAtZ(ribbonGlow, p.m_252922_(), p.m_252943_(), width * 1.08F, 6.68F, 224, -0.006F);
            drawAtZ(soft, p.m_252922_(), p.m_252943_(), width * 1.18F, 6.76F, 52, 0.012F);
            pose.m_85849_();
        }
        pose.m_85849_();
        super.m_7392_(e, yaw, partial, pose, buffer, light);
    }

    private static void renderStructure(PoseStack pose, MultiBufferSource buffer) {
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                // A diamond of 13 base blocks (|x|+|z| up to 2); the platform loop below gives 5.
                if (Math.abs(x) + Math.abs(z) <= 2) renderBlock(pose, buffer, base(), x * 0.62F, 0.25F, z * 0.62F, 0.62F);
            }
        }
        for (int x = -1; x <= 1; x++) {
            for (int z = -1; z <= 1; z++) {
                if (Math.abs(x) + Math.abs(z) <= 1) renderBlock(pose, buffer, platform(), x * 0.64F, 0.90F, z * 0.64F, 0.64F);
            }
        }

        for (int y = 0; y < 12; y++) {
            // Segments run from y 1.45 up to 1.45 + 11 x 0.92 = 11.57.
            float py = 1.45F + y * 0.92F;
            // Rows 1, 4, 7 and 10 get the core block, rows 0, 2, 6 and 8 the shaft block, and rows
            // 3, 5, 9 and 11 the glass.
            BlockState segment = y % 3 == 1 ? core() : (y % 2 == 0 ? shaft() : shaftGlass());
            renderBlock(pose, buffer, segment, 0.0F, py, 0.0F, 0.84F);
            // Fins sit on rows 0, 3, 6 and 9; only row 0 uses cap, and only row 9 pulls them in to
            // 0.80.
            if (y % 3 == 0) {
                float reach = y > 8 ? 0.80F : 0.98F;
                BlockState fin = y % 4 == 0 ? cap() : accent();
                renderBlock(pose, buffer, fin, reach, py, 0.0F, 0.34F);
                renderBlock(pose, buffer, fin, -reach, py, 0.0F, 0.34F);
                renderBlock(pose, buffer, fin, 0.0F, py, reach, 0.34F);
                renderBlock(pose, buffer, fin, 0.0F, py, -reach, 0.34F);
            }
            // Small core pieces at the four diagonal corners, 0.12 above the row's centre.
            if (y == 3 || y == 7 || y == 10) {
                renderBlock(pose, buffer, core(), 0.74F, py + 0.12F, 0.74F, 0.26F);
                renderBlock(pose, buffer, core(), -0.74F, py + 0.12F, 0.74F, 0.26F);
                renderBlock(pose, buffer, core(), 0.74F, py + 0.12F, -0.74F, 0.26F);
                renderBlock(pose, buffer, core(), -0.74F, py + 0.12F, -0.74F, 0.26F);
            }
        }

        // The crown starts 1.08 above the top segment and steps down in size, from 0.98 to 0.24.
        float top = 12.65F;
        renderBlock(pose, buffer, core(), 0.0F, top, 0.0F, 0.98F);
        renderBlock(pose, buffer, accent(), 0.0F, top + 0.78F, 0.0F, 0.66F);
        renderBlock(pose, buffer, cap(), 0.0F, top + 1.32F, 0.0F, 0.42F);
        renderBlock(pose, buffer, core(), 0.0F, top + 1.85F, 0.0F, 0.24F);
    }

    /**
     * Subtracting half of size centres the block on (cx, cy, cz), and the unit model is then
     * scaled to edge size.
     */
    private static void renderBlock(PoseStack pose, MultiBufferSource buffer, BlockState state, float cx, float cy, float cz, float size) {
        pose.m_85836_();
        pose.m_252880_(cx - size * 0.5F, cy - size * 0.5F, cz - size * 0.5F);
        pose.m_85841_(size, size, size);
        Minecraft.m_91087_().m_91289_().m_110912_(state, pose, buffer, FULL_BRIGHT, OverlayTexture.f_118083_);
        pose.m_85849_();
    }

    private static void draw(VertexConsumer c, Matrix4f m, Matrix3f n, float w, float h, int alpha) {
        drawAtZ(c, m, n, w, h, alpha, 0.0F);
    }

    /**
     * Draws the front face, then the back face, at the same z.
     */
    private static void drawAtZ(VertexConsumer c, Matrix4f m, Matrix3f n, float w, float h, int alpha, float z) {
        drawOneSide(c, m, n, w, h, alpha, z, false);
        drawOneSide(c, m, n, w, h, alpha, z, true);
    }

    /**
     * w and h are half extents, so the quad is 2w wide. The back face reverses vertex order and
     * flips the normal to -z, which makes the same rectangle visible from the other side.
     */
    private static void drawOneSide(VertexConsumer c, Matrix4f m, Matrix3f n, float w, float h, int alpha, float z, boolean backFace) {
        if (!backFace) {
            v(c, m, n, -w, -h, z, 0.0F, 1.0F, alpha, 1.0F);
            v(c, m, n, w, -h, z, 1.0F, 1.0F, alpha, 1.0F);
            v(c, m, n, w, h, z, 1.0F, 0.0F, alpha, 1.0F);
            v(c, m, n, -w, h, z, 0.0F, 0.0F, alpha, 1.0F);
        } else {
            v(c, m, n, -w, h, z, 0.0F, 0.0F, alpha, -1.0F);
            v(c, m, n, w, h, z, 1.0F, 0.0F, alpha, -1.0F);
            v(c, m, n, w, -h, z, 1.0F, 1.0F, alpha, -1.0F);
            v(c, m, n, -w, -h, z, 0.0F, 1.0F, alpha, -1.0F);
        }
    }

    /**
     * Vertex colour is white with the given alpha, so only the texture and alpha shape the result;
     * light is fixed at FULL_BRIGHT.
     */
    private static void v(VertexConsumer c, Matrix4f m, Matrix3f n, float x, float y, float z, float u, float vCoord, int alpha, float normalZ) {
        c.m_252986_(m, x, y, z).m_6122_(255, 255, 255, alpha).m_7421_(u, vCoord).m_86008_(OverlayTexture.f_118083_).m_85969_(FULL_BRIGHT).m_252939_(n, 0.0F, 0.0F, normalZ).m_5752_();
    }

    /**
     * Returns a fixed texture for the entity; the drawing above picks its own textures.
     */
    @Override public ResourceLocation m_5478_(AuroraDomainPillar entity) { return FALLBACK; }
}
