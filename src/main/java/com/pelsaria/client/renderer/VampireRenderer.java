/*
 * Draws the Vampire mob as either a textured humanoid model or, in bat form, a few flat quads, and
 * then adds time-driven effect sprites around it. The per-frame entry method picks the body path
 * from the bat flag and the f_20919_ counter. It then runs the transform burst, spawn presentation
 * and blood presentation passes in that order on every call. Each pass turns an entity tick
 * counter plus partialTick into a 0..1 progress value, which scales positions, sizes and alpha.
 * Every sprite goes through AvelationRenderUtil.twoSidedQuad between a matched m_85836_/m_85849_
 * pair, so later sprites start from the same base pose.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.VampireModel;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.entity.custom.Vampire;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class VampireRenderer extends MobRenderer<Vampire, VampireModel> {
    private static final ResourceLocation MALE = PelsaRia.id("textures/entity/vampire/vampire_male.png");
    private static final ResourceLocation FEMALE = PelsaRia.id("textures/entity/vampire/vampire_female.png");
    private static final ResourceLocation BAT_BODY = PelsaRia.id("textures/entity/vampire/bat_body.png");
    private static final ResourceLocation BAT_WING = PelsaRia.id("textures/entity/vampire/bat_wing.png");
    private static final ResourceLocation BLOOD_SLASH = PelsaRia.id("textures/entity/vampire/blood_slash.png");
    private static final ResourceLocation BLOOD_DROP = PelsaRia.id("textures/particle/vampire_blood_drop.png");
    private static final ResourceLocation WICKED_RED = PelsaRia.id("textures/entity/vampire/wicked_star_red.png");
    private static final ResourceLocation WICKED_BLACK = PelsaRia.id("textures/entity/vampire/wicked_star_black.png");
    private static final ResourceLocation WICKED_RAY = PelsaRia.id("textures/entity/vampire/wicked_ray.png");

    public VampireRenderer(EntityRendererProvider.Context context) {
        // The 0.42F passed to the superclass sits next to the model. Both extra layers are
        // registered here, so they run as part of the super call in the humanoid branch.
        super(context, new VampireModel(context.m_174023_(ModelLayers.f_171162_)), 0.42F);
        m_115326_(new VampireEmissiveLayer(this));
        m_115326_(new VampireScytheLayer(this));
    }

    @Override
    public void m_7392_(Vampire entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // The body is drawn only while f_20919_ is below 8. From 8 upward only the effect passes
        // below run, and they read the same counter to draw their dissolve sprites.
        if (entity.f_20919_ < 8) {
            if (entity.isBatForm()) renderBat(entity, partialTick, poseStack, buffer);
            else {
                poseStack.m_85836_();
                // In combat state 4 the whole model spins about Axis.f_252436_. open ramps from 0
                // to 1 over ages 3–9, and close falls from 1 to 0 over ages 58–67. For example, at
                // age 20 both are 1, so spin = 17 × 24.5 = 416.5 degrees.
                if (entity.getCombatState() == 4) {
                    float age = entity.getCombatStateAge() + partialTick;
                    float open = smooth(Mth.m_14036_((age - 3F) / 6F, 0F, 1F));
                    float close = 1F - smooth(Mth.m_14036_((age - 58F) / 9F, 0F, 1F));
                    float spin = Math.max(0F, age - 3F) * 24.5F * open * close;
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(spin));
                }
                // The super call sits inside the pose pair, so the spin rotation reaches the model
                // and its layers but not the effect passes that follow.
                super.m_7392_(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
                poseStack.m_85849_();
            }
        }
        renderTransformBurst(entity, partialTick, poseStack, buffer);
        renderWickedAppearance(entity, partialTick, poseStack, buffer);
        renderBloodPresentation(entity, partialTick, poseStack, buffer);
    }

    private void renderBat(Vampire entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        // Uses the entity tick count rather than combat age, so the flap and bob continue through
        // any combat state.
        float age = entity.f_19797_ + partialTick;
        poseStack.m_85836_();
        poseStack.m_85837_(0D, 0.29D, 0D);
        poseStack.m_252781_(f_114476_.m_253208_());
        // The body bobs ±0.055 along y, and the wings below swing ±34 degrees around a resting
        // 18-degree tilt.
        float flight = Mth.m_14031_(age * 0.55F) * 0.055F;
        poseStack.m_252880_(0F, flight, 0F);
        AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BAT_BODY, 0.25F, 0.31F, 255, false, 0.001F);
        float wings = Mth.m_14031_(age * 1.15F) * 34F;
        poseStack.m_85836_();
        // Each wing is first moved to the body edge (±0.13), then rotated, then pushed out 0.19,
        // so that it pivots at its inner end rather than its centre.
        poseStack.m_85837_(-0.13D, 0.018D, 0D);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(-18F - wings));
        poseStack.m_85837_(-0.19D, 0D, 0D);
        AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BAT_WING, 0.33F, 0.18F, 245, false, 0.001F);
        poseStack.m_85849_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.13D, 0.018D, 0D);
        poseStack.m_252781_(Axis.f_252403_.m_252977_(18F + wings));
        poseStack.m_85837_(0.19D, 0D, 0D);
        // The negative x scale mirrors the same wing texture for the right side.
        poseStack.m_85841_(-1F, 1F, 1F);
        AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BAT_WING, 0.33F, 0.18F, 245, false, 0.001F);
        poseStack.m_85849_();
        poseStack.m_85849_();
    }

    private void renderTransformBurst(Vampire entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        // The counter counts down, and progress is 0 at ticks = 8. For example, ticks = 4 with
        // partialTick 0 gives progress 0.5, radius 0.755 and alpha 0.5. Values above 8 make
        // progress negative, and alpha then clamps at 1.
        int ticks = entity.getTransformFlashTicks();
        if (ticks <= 0) return;
        float progress = 1F - ((ticks - partialTick) / 8F);
        float radius = 0.28F + progress * 0.95F;
        float alpha = Mth.m_14036_(1F - progress, 0F, 1F);
        for (int i = 0; i < 9; i++) {
            // 0.6981317 × 9 is 2π, so the nine bats form an even ring that turns 1.4 radians over
            // the whole burst.
            double angle = i * 0.6981317007977318D + progress * 1.4D;
            poseStack.m_85836_();
            // Heights alternate between 0.62 and 0.90 on odd indices.
            poseStack.m_85837_(Math.cos(angle) * radius, 0.62D + (i % 2) * 0.28D, Math.sin(angle) * radius);
            poseStack.m_252781_(f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(angle) + Mth.m_14031_((entity.f_19797_ + partialTick) * 0.8F + i) * 16F));
            AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BAT_BODY, 0.12F + progress * 0.05F, 0.15F + progress * 0.05F, (int)(175F * alpha), false, 0.001F);
            poseStack.m_85849_();
        }
    }

    private void renderWickedAppearance(Vampire entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        int remaining = entity.getSpawnPresentationTicks();
        if (remaining <= 0) return;
        // age assumes the counter starts at 62. emergence ramps over ages 3–15, and decay fades
        // over the last 14 ticks. For example, remaining = 7 gives age 55, emergence 1, decay 0.5
        // and fog 0.5.
        float age = (62 - remaining) + partialTick;
        float emergence = Mth.m_14036_((age - 3F) / 12F, 0F, 1F);
        float decay = Mth.m_14036_(remaining / 14F, 0F, 1F);
        float fog = emergence * decay;
        // Near-invisible frames are skipped entirely, including the ray, the stars and the bats.
        if (fog <= 0.01F) return;
        poseStack.m_85836_();
        poseStack.m_85837_(0D, 3.5D, 0D);
        poseStack.m_252781_(f_114476_.m_253208_());
        AvelationRenderUtil.twoSidedQuad(poseStack, buffer, WICKED_RAY, 0.34F, 3.9F, (int)(205F * fog), true, 0.004F);
        poseStack.m_85849_();
        // Seeded per entity so the star layout stays stable between frames.
        Random random = new Random(2970443501L + entity.m_19879_() * 71L);
        for (int i = 0; i < 18; i++) {
            // Each star takes its angle, radius and height from the seeded sequence in a fixed
            // order. Adding or reordering a draw here shifts every later star. Drift speed varies
            // with i % 3.
            double angle = random.nextDouble() * Math.PI * 2D + age * (0.017D + (i % 3) * 0.004D);
            double radius = 0.65D + random.nextDouble() * 2.25D;
            double y = 0.25D + random.nextDouble() * 2.75D;
            poseStack.m_85836_();
            poseStack.m_85837_(Math.cos(angle) * radius, y, Math.sin(angle) * radius);
            poseStack.m_252781_(f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252403_.m_252977_(age * (2.3F + i % 4)));
            // Star size lies in 0.09–0.21. Every third star uses the black texture.
            float s = 0.09F + random.nextFloat() * 0.12F;
            AvelationRenderUtil.twoSidedQuad(poseStack, buffer, i % 3 == 0 ? WICKED_BLACK : WICKED_RED, s, s, (int)(220F * fog), true, 0.002F);
            poseStack.m_85849_();
        }
        // The five bats appear only between ages 12 and 48. i × 0.4π spaces them 72 degrees apart,
        // each on a slightly wider and higher orbit.
        if (age > 12F && age < 48F) {
            for (int i = 0; i < 5; i++) {
                double angle = age * (0.035D + i * 0.002D) + i * Math.PI * 0.4D;
                double radius = 1.25D + i * 0.20D;
                poseStack.m_85836_();
                poseStack.m_85837_(Math.cos(angle) * radius, 0.65D + i * 0.38D, Math.sin(angle) * radius);
                poseStack.m_252781_(f_114476_.m_253208_());
                poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14031_(age * 0.35F + i) * 16F));
                AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BAT_BODY, 0.15F, 0.18F, (int)(160F * fog), false, 0.001F);
                poseStack.m_85849_();
            }
        }
    }


    private void renderBloodPresentation(Vampire entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        int state = entity.getCombatState();
        int age = entity.getCombatStateAge();
        float visual = entity.f_19797_ + partialTick;
        if (state == 2 && !entity.isBatForm()) {
            // hitFrame is the combat age at which each melee variant's slash peaks. Unknown
            // variants share variant 4's value of 10.
            int hitFrame = switch (entity.getMeleeVariant()) {
                case 1 -> 9;
                case 2 -> 12;
                case 3 -> 11;
                case 4 -> 10;
                default -> 10;
            };
            // The visible window runs from 3.2 ticks before to 5 ticks after the hit frame. swing
            // covers that 8.2-tick span. fade holds until −0.25 and reaches 0 at 4.5. For example,
            // variant 1 at age 9.0 gives swing ≈ 0.39, fade ≈ 0.99 and travel ≈ −62 + 50 = −12
            // degrees.
            float contactAge = age + partialTick - hitFrame;
            if (contactAge >= -3.2F && contactAge <= 5.0F) {
                float swing = Mth.m_14036_((contactAge + 3.2F) / 8.2F, 0F, 1F);
                float fade = 1F - smooth(Mth.m_14036_((contactAge + 0.25F) / 4.75F, 0F, 1F));
                float baseAngle = switch (entity.getMeleeVariant()) {
                    case 1 -> -62F;
                    case 2 -> 62F;
                    case 3 -> -34F;
                    case 4 -> 36F;
                    default -> -52F;
                };
                // Variant 2 starts on the opposite side and sweeps in the reverse direction.
                float travel = baseAngle + swing * (entity.getMeleeVariant() == 2 ? -128F : 128F);
                poseStack.m_85836_();
                // The rotation is derived from m_146908_(), so the −0.72 offset along local z
                // follows it. The lift of sin(swing·π) × 0.26 peaks at mid-swing.
                poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - entity.m_146908_()));
                poseStack.m_85837_(0D, 1.08D + Mth.m_14031_(swing * 3.1415927F) * 0.26D, -0.72D);
                poseStack.m_252781_(f_114476_.m_253208_());
                poseStack.m_252781_(Axis.f_252403_.m_252977_(travel));
                AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BLOOD_SLASH, 0.84F + swing * 0.34F, 0.13F, (int)(225F * fade), true, 0.003F);
                poseStack.m_85849_();
                // The seed depends on the entity id and variant, so the spray pattern repeats for
                // each swing. The 14 droplets fan from −1.10 radians in 0.17 steps.
                Random random = new Random(entity.m_19879_() * 991L + entity.getMeleeVariant() * 113L);
                for (int i = 0; i < 14; i++) {
                    double angle = -1.10D + i * 0.17D + random.nextDouble() * 0.08D;
                    double radius = 0.48D + swing * (0.72D + random.nextDouble() * 0.62D);
                    poseStack.m_85836_();
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(180F - entity.m_146908_()));
                    poseStack.m_85837_(Math.sin(angle) * radius, 0.62D + (i % 5) * 0.20D, -Math.cos(angle) * radius);
                    poseStack.m_252781_(f_114476_.m_253208_());
                    poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(angle) + i * 19F));
                    // Indices 0, 3, 5, 6, 9, 10 and 12 take the larger black texture, seven of the
                    // fourteen.
                    ResourceLocation texture = i % 3 == 0 || i % 5 == 0 ? WICKED_BLACK : WICKED_RED;
                    float size = texture == WICKED_BLACK ? 0.16F + (i % 3) * 0.025F : 0.09F + (i % 2) * 0.018F;
                    AvelationRenderUtil.twoSidedQuad(poseStack, buffer, texture, size, size, (int)((texture == WICKED_BLACK ? 215 : 235) * fade), true, 0.002F);
                    poseStack.m_85849_();
                }
            }
        }
        // The charge glint shows from combat age 31 to 52. It grows over 31–47, with alpha rising
        // from 70 to 190. It uses the integer age without partialTick, so it steps once per tick.
        if (state == 3 && age >= 31 && age <= 52 && !entity.isBatForm()) {
            float charge = Mth.m_14036_((age - 31) / 16F, 0F, 1F);
            poseStack.m_85836_();
            poseStack.m_85837_(0.45D, 1.35D, -0.10D);
            poseStack.m_252781_(f_114476_.m_253208_());
            poseStack.m_252781_(Axis.f_252403_.m_252977_(-30F + age * 3F));
            AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BLOOD_SLASH, 0.40F + charge * 0.28F, 0.10F, (int)(70 + charge * 120), true, 0.002F);
            poseStack.m_85849_();
        }
        if (state == 4 && !entity.isBatForm()) {
            renderSlashBarrageBursts(entity, partialTick, poseStack, buffer);
            // The 22 shards are spaced 360/22 degrees apart and all orbit at 25 degrees per tick
            // of combat age. i % 6 sets their radial and height rings.
            for (int i = 0; i < 22; i++) {
                float rotation = age * 25F + i * (360F / 22F);
                float lift = Mth.m_14031_((visual + i * 1.7F) * 0.42F);
                poseStack.m_85836_();
                poseStack.m_252781_(Axis.f_252436_.m_252977_(rotation));
                poseStack.m_85837_(0.72D + (i % 6) * 0.16D, 0.38D + (i % 6) * 0.22D + lift * 0.10D, 0D);
                poseStack.m_252781_(f_114476_.m_253208_());
                poseStack.m_252781_(Axis.f_252403_.m_252977_(rotation * 0.7F + i * 23F));
                // Even indices plus 7 and 21 use black, thirteen in all. Alpha cycles through 175,
                // 197 and 219.
                ResourceLocation texture = i % 2 == 0 || i % 7 == 0 ? WICKED_BLACK : WICKED_RED;
                float size = texture == WICKED_BLACK ? 0.17F + (i % 4) * 0.022F : 0.10F + (i % 3) * 0.014F;
                AvelationRenderUtil.twoSidedQuad(poseStack, buffer, texture, size, size, 175 + (i % 3) * 22, true, 0.002F);
                poseStack.m_85849_();
            }
        }
        if (entity.f_20919_ > 0) {
            float convergence = Mth.m_14036_(entity.f_20919_ / 8F, 0F, 1F);
            Random random = new Random(entity.m_19879_() * 193L + 725005L);
            // Below 8, convergence pulls the drops inward by the factor 1.15 − 0.78 × convergence.
            // For example, f_20919_ = 4 gives 0.76. From 8 to 20 they spread outward by 0.42 per
            // tick. Both radius branches draw exactly one random value, which keeps the height
            // draw aligned.
            if (entity.f_20919_ <= 20) {
                for (int i = 0; i < 15; i++) {
                    double angle = random.nextDouble() * Math.PI * 2D + visual * 0.035D;
                    double radius = entity.f_20919_ < 8 ? (1.15D - convergence * 0.78D) * (0.35D + random.nextDouble() * 0.65D) : 0.35D + (entity.f_20919_ - 8 + partialTick) * 0.42D + random.nextDouble() * 0.55D;
                    poseStack.m_85836_();
                    poseStack.m_85837_(Math.cos(angle) * radius, 0.25D + random.nextDouble() * 1.65D, Math.sin(angle) * radius);
                    poseStack.m_252781_(f_114476_.m_253208_());
                    AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BLOOD_DROP, 0.125F, 0.205F, 190, true, 0.001F);
                    poseStack.m_85849_();
                }
            }
            // From 7 on, four bats fly outward. Their alpha reaches 0 once burst hits 6, that is,
            // around f_20919_ = 13.
            if (entity.f_20919_ >= 7) {
                float burst = Math.max(0F, entity.f_20919_ - 7 + partialTick);
                for (int i = 0; i < 4; i++) {
                    double angle = i * Math.PI * 0.5D + 0.35D;
                    double radius = 0.25D + burst * (0.26D + i * 0.025D);
                    poseStack.m_85836_();
                    poseStack.m_85837_(Math.cos(angle) * radius, 0.58D + i * 0.22D + burst * 0.05D, Math.sin(angle) * radius);
                    poseStack.m_252781_(f_114476_.m_253208_());
                    poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(angle) + burst * (14F + i * 5F)));
                    AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BAT_BODY, 0.10F, 0.13F, (int)(170F * Mth.m_14036_(1F - burst / 6F, 0F, 1F)), false, 0.001F);
                    poseStack.m_85849_();
                }
            }
            if (entity.f_20919_ >= 8) {
                // The splats lie flat through the 90-degree turn about Axis.f_252529_ and fade out
                // over the 50 ticks after f_20919_ reaches 8.
                float pool = Mth.m_14036_(1F - (entity.f_20919_ - 8 + partialTick) / 50F, 0F, 1F);
                Random poolRandom = new Random(entity.m_19879_() * 1374772973L);
                for (int i = 0; i < 9; i++) {
                    double angle = i * 0.6981317007977318D + poolRandom.nextDouble() * 0.32D;
                    // Splat 0 is centred and larger, at 0.78 × 0.58. The y offset rises by 0.0007
                    // per splat so that overlapping splats never share a plane.
                    double radius = i == 0 ? 0D : 0.35D + poolRandom.nextDouble() * 1.65D;
                    poseStack.m_85836_();
                    poseStack.m_85837_(Math.cos(angle) * radius, 0.025D + i * 0.0007D, Math.sin(angle) * radius);
                    poseStack.m_252781_(Axis.f_252529_.m_252977_(90F));
                    poseStack.m_252781_(Axis.f_252403_.m_252977_((float) Math.toDegrees(angle) + poolRandom.nextFloat() * 70F));
                    float w = i == 0 ? 0.78F : 0.24F + poolRandom.nextFloat() * 0.38F;
                    float hgt = i == 0 ? 0.58F : 0.16F + poolRandom.nextFloat() * 0.30F;
                    AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BLOOD_DROP, w, hgt, (int)(205F * pool), true, 0.002F);
                    poseStack.m_85849_();
                }
            }
        }
    }

    private void renderSlashBarrageBursts(Vampire entity, float partialTick, PoseStack poseStack, MultiBufferSource buffer) {
        // Burst peaks fall at combat ages 15, 28, 41 and 55. The last one is the larger finisher
        // with 22 slashes.
        int[] events = new int[] {15, 28, 41, 55};
        float age = entity.getCombatStateAge() + partialTick;
        DebugHitboxController.State debugHitbox = DebugHitboxController.get(entity, 4, "boss");
        for (int burst = 0; burst < events.length; burst++) {
            float eventAge = age - events[burst];
            // Each burst is drawn from 2 ticks before its event to 4.5 ticks after. blast grows
            // over the 2 lead-in ticks, and fade falls from −0.15 to 4.2.
            if (eventAge < -2F || eventAge > 4.5F) continue;
            boolean finisher = burst == events.length - 1;
            float blast = smooth(Mth.m_14036_((eventAge + 2F) / 2F, 0F, 1F));
            float fade = 1F - smooth(Mth.m_14036_((eventAge + 0.15F) / 4.35F, 0F, 1F));
            // The base reach is 3.55 for the finisher and 3.15 otherwise. It passes through
            // DebugHitboxController.adjustRadius, so the drawn ring matches the adjusted value.
            float radius = (float) DebugHitboxController.adjustRadius(finisher ? 3.55D : 3.15D, debugHitbox);
            radius = Mth.m_14179_(blast, 0.32F, radius * 0.96F);
            int slashes = finisher ? 22 : 17;
            float burstRotation = entity.m_146908_() + burst * 31F + age * (finisher ? 7F : 4F);
            for (int i = 0; i < slashes; i++) {
                // Alternating ±5-degree offsets break up the even spacing.
                float angle = burstRotation + i * (360F / slashes) + ((i & 1) == 0 ? -5F : 5F);
                float height = 0.48F + (i % 4) * 0.30F + (finisher ? (i % 2) * 0.08F : 0F);
                float opacityVariance = 0.82F + (i % 3) * 0.09F;
                int alpha = (int)(245F * fade * opacityVariance);
                // Slashes whose alpha has dropped to 2 or below are not drawn.
                if (alpha <= 2) continue;
                poseStack.m_85836_();
                // The debugHitbox x, y and z offsets are applied first, so the ring is centred on
                // the same point as that state.
                poseStack.m_85837_(debugHitbox.x(), debugHitbox.y(), debugHitbox.z());
                poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
                poseStack.m_85837_(0D, height, -radius);
                poseStack.m_252781_(f_114476_.m_253208_());
                poseStack.m_252781_(Axis.f_252403_.m_252977_(angle + 72F + i * 9F));
                float width = (finisher ? 1.08F : 0.90F) * (0.82F + blast * 0.24F);
                float thickness = finisher ? 0.24F : 0.20F;
                AvelationRenderUtil.twoSidedQuad(poseStack, buffer, BLOOD_SLASH, width, thickness, alpha, true, 0.003F);
                poseStack.m_85849_();
                // Even slashes also get a star shard at 0.84 of the radius and 0.08 lower. Every
                // fourth slash uses the black texture.
                if ((i & 1) == 0) {
                    poseStack.m_85836_();
                    poseStack.m_85837_(debugHitbox.x(), debugHitbox.y(), debugHitbox.z());
                    poseStack.m_252781_(Axis.f_252436_.m_252977_(angle));
                    poseStack.m_85837_(0D, height - 0.08D, -radius * 0.84F);
                    poseStack.m_252781_(f_114476_.m_253208_());
                    ResourceLocation texture = i % 4 == 0 ? WICKED_BLACK : WICKED_RED;
                    float size = texture == WICKED_BLACK ? 0.20F : 0.115F;
                    AvelationRenderUtil.twoSidedQuad(poseStack, buffer, texture, size, size, (int)(205F * fade), true, 0.002F);
                    poseStack.m_85849_();
                }
            }
        }
    }

    @Override
    protected float m_6441_(Vampire entity) {
        return 0F;
    }

    @Override
    public ResourceLocation m_5478_(Vampire entity) {
        // The texture is chosen only by isFemaleVariant().
        return entity.isFemaleVariant() ? FEMALE : MALE;
    }

    /**
     * Smoothstep: the input is clamped to 0..1 and then shaped as 3v² − 2v³. For example, 0.25
     * maps to 0.15625 and 0.5 stays 0.5.
     */
    private static float smooth(float value) {
        value = Mth.m_14036_(value, 0F, 1F);
        return value * value * (3F - 2F * value);
    }
}
