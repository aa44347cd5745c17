/*
 * Draws the prop Avelation holds during its current attack, chosen from the attack state and
 * attack age. The props are twin whips, a spinning ball, a chip, an opening box, or a seeded
 * random object for the chaos barrage. Every prop is anchored to a hand bone through
 * BoneAttachmentController. That anchor then gets either the debug held transform, when a project
 * is loaded, or a built-in transform, and the final pose is recorded before drawing. Each draw
 * sits inside its own push/pop, and the creeper model is built once in the constructor and reused.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.debug.BoneAttachmentController;
import com.pelsaria.client.debug.DebugHeldTransformController;
import com.pelsaria.client.debug.DebugTraceController;
import com.pelsaria.client.model.AvelationModel;
import com.pelsaria.entity.custom.Avelation;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class AvelationHeldPropLayer extends RenderLayer<Avelation, AvelationModel> {
    /**
     * BALL_GLOW is the same texture as BALL. The glow pass differs only in its larger size, lower
     * alpha and the flag passed to twoSidedQuad.
     */
    private static final ResourceLocation BALL = PelsaRia.id("textures/entity/avelation/ball.png"), BALL_GLOW = BALL;
    private static final ResourceLocation CHIP_TOP = PelsaRia.id("textures/entity/avelation/chip_top.png");
    private static final ResourceLocation CHIP_SIDE_RED = PelsaRia.id("textures/entity/avelation/chip_side_red.png");
    private static final ResourceLocation CHIP_SIDE_BLACK = PelsaRia.id("textures/entity/avelation/chip_side_black.png");
    private static final ResourceLocation BOX_FRONT = PelsaRia.id("textures/entity/avelation/blind_box_front.png");
    private static final ResourceLocation BOX_SIDE = PelsaRia.id("textures/entity/avelation/blind_box_side.png");
    private static final ResourceLocation BOX_TOP = PelsaRia.id("textures/entity/avelation/blind_box_top.png");
    private static final ResourceLocation CREEPER_TEXTURE = new ResourceLocation("minecraft", "textures/entity/creeper/creeper.png");
    private static final ResourceLocation WHIP_BASE = PelsaRia.id("textures/entity/avelation/whip_base.png");
    private static final ResourceLocation WHIP_MID = PelsaRia.id("textures/entity/avelation/whip_mid.png");
    private static final ResourceLocation WHIP_TIP = PelsaRia.id("textures/entity/avelation/whip_tip.png");
    private static final ResourceLocation WHIP_BASE_GLOW = WHIP_BASE, WHIP_MID_GLOW = WHIP_MID, WHIP_TIP_GLOW = WHIP_TIP;
    /**
     * Block pool for the chaos barrage. It is indexed by floorMod(variant, length), so with
     * nextInt(10) each of the ten entries is equally likely.
     */
    private static final BlockState[] BLOCKS = {Blocks.f_50504_.m_49966_(), Blocks.f_50505_.m_49966_(), Blocks.f_50108_.m_49966_(), Blocks.f_50109_.m_49966_(), Blocks.f_50655_.m_49966_(), Blocks.f_50697_.m_49966_(), Blocks.f_50452_.m_49966_(), Blocks.f_50730_.m_49966_(), Blocks.f_50734_.m_49966_(), Blocks.f_50451_.m_49966_()};

    private final CreeperModel<Avelation> creeperModel;

    public AvelationHeldPropLayer(RenderLayerParent<Avelation, AvelationModel> parent, EntityModelSet models) {
        super(parent);
        // The creeper parts are baked once here, so each frame only poses and renders them.
        this.creeperModel = new CreeperModel<>(models.m_171103_(ModelLayers.f_171285_));
    }

    @Override
    public void m_6494_(PoseStack p, MultiBufferSource b, int l, Avelation e, float s, float ss, float pt, float age, float yaw, float pitch) {
        // t is the attack age in whole ticks and drives the phases. time includes the partial tick
        // and drives smooth spin and wobble.
        int attack = e.getAttackState(); int t = e.getAttackAge(); float time = e.f_19797_ + pt;
        // Whips show only for attack ages 20 to 124 inclusive. The left whip passes mirror -1,
        // which flips its sideways offsets.
        if (attack == Avelation.ATTACK_WHIP && t >= 20 && t <= 124) {
            renderWhipFromHand(p, b, e, time, t, HumanoidArm.RIGHT, "avelation_whip", 1f);
            renderWhipFromHand(p, b, e, time, t, HumanoidArm.LEFT, "avelation_whip_left", -1f);
            return;
        }
        if (attack == Avelation.ATTACK_RICOCHET_BALL) {
            // The enraged ricochet throws twice, otherwise once. The ball is held for the 22 ticks
            // before each throw tick, for example ages 58 to 79 and 90 to 111.
            int[] throwTicks = e.isEnraged() ? new int[]{80, 112} : new int[]{80};
            for (int throwTick : throwTicks) if (t >= throwTick - 22 && t < throwTick) {
                withRightHand(p, e, "avelation_ball", () -> {
                    p.m_85837_(0.0, 0.02 + Mth.m_14031_(time * 0.42f) * 0.025, -0.04);
                    p.m_252781_(Axis.f_252403_.m_252977_(time * 6.0f));
                    AvelationRenderUtil.twoSidedQuad(p, b, BALL, 0.46f, 0.46f, 245, false, 0f);
                    AvelationRenderUtil.twoSidedQuad(p, b, BALL_GLOW, 0.48f, 0.48f, 155, true, 0.008f);
                });
                return;
            }
            // Outside those windows the ricochet attack draws nothing, and it never falls through
            // to the other props.
            return;
        } else if (attack == Avelation.ATTACK_HOUSE_ALWAYS_WINS && t < 34) {
            // The chip is held for the first 34 ticks, and the low bit of the attack seed picks a
            // black or red side.
            withRightHand(p, e, "avelation_coin", () -> {
                p.m_85837_(0, 0.025, -0.095);
                renderChip(p, b, (e.getAttackSeed() & 1) != 0, time);
            });
        } else if (attack == Avelation.ATTACK_BLIND_BOX && t < 39) {
            withRightHand(p, e, "avelation_box", () -> {
                // The box shakes sideways until age 27. The lid fraction ramps from 0 at age 24 to
                // 1 at age 35; for example, age 29 gives 5/11 ≈ 0.45.
                p.m_85837_(t < 27 ? Mth.m_14031_(time * 1.35f) * 0.018 : 0.0, 0.01, -0.02);
                renderBox(p, b, Mth.m_14036_((t - 24f) / 11f, 0f, 1f));
            });
        } else if (attack == Avelation.ATTACK_CHAOS_BARRAGE && t >= 50 && t <= 138) {
            // idx changes every 10 ticks. Integer division truncates toward zero, so ages 50 to 67
            // all give idx 0 and age 68 gives 1. Seeding from the attack seed and idx holds one
            // object steady for each window across frames.
            int idx = Math.max(0, (t - 58) / 10); Random r = new Random(e.getAttackSeed() * 31L + idx * 99877L);
            // A roll of 0–7 gives kind 2 (8%), 8–14 gives kind 3 (7%), 15–22 gives kind 4 (8%),
            // and anything else gives kind 1 (77%). variant is drawn after the roll every time, so
            // the sequence stays stable.
            int roll = r.nextInt(100); int kind = roll < 8 ? 2 : roll < 15 ? 3 : roll < 23 ? 4 : 1; int variant = r.nextInt(10);
            withRightHand(p, e, "avelation_chaos_object", () -> {
                p.m_85837_(0, 0.020, -0.03); p.m_252781_(Axis.f_252403_.m_252977_(time * 8f));
                if (kind == 2) renderHeldBlock(p, b, Blocks.f_50077_.m_49966_()); else if (kind == 3) renderHeldCreeper(p, b, e, time);
                else if (kind == 4) AvelationRenderUtil.twoSidedQuad(p, b, PelsaRia.id("textures/entity/avelation/wicked_star_red.png"), 0.24f, 0.24f, 225, true, 0f);
                else renderHeldBlock(p, b, BLOCKS[Math.floorMod(variant, BLOCKS.length)]);
            });
        }
    }

    /**
     * Pushes a pose, anchors it to the right hand, applies fixed turns and an offset, then applies
     * the per-key debug or built-in transform. The anchor is captured before draw runs, so the
     * recorded pose excludes the callback's own translations. The pose is popped after drawing.
     */
    private void withRightHand(PoseStack p, Avelation e, String key, Runnable draw) {
        p.m_85836_();
        BoneAttachmentController.applyAnchor(p, this.m_117386_(), e, key, BoneAttachmentController.Bone.RIGHT_HAND);
        p.m_252781_(Axis.f_252529_.m_252977_(-90f)); p.m_252781_(Axis.f_252436_.m_252977_(180f));
        p.m_85837_(0.035, 0.035, -0.035);
        if (BoneAttachmentController.hasLoadedProject(e)) DebugHeldTransformController.apply(p, e, key);
        else BoneAttachmentController.applyBuiltInAvelationPropTransform(p, key, e.getAttackAge());
        BoneAttachmentController.captureRenderedAnchor(e, key, p);
        DebugTraceController.onHeldProp(key); draw.run(); p.m_85849_();
    }

    /**
     * After scaling to 0.3, the -0.5 shift in scaled space centres the unit block on the anchor.
     */
    private void renderHeldBlock(PoseStack p, MultiBufferSource b, BlockState state) { p.m_85836_(); p.m_85841_(0.3f, 0.3f, 0.3f); p.m_85837_(-0.5, -0.5, -0.5); Minecraft.m_91087_().m_91289_().m_110912_(state, p, b, 15728880, OverlayTexture.f_118083_); p.m_85849_(); }

    private void renderHeldCreeper(PoseStack p, MultiBufferSource b, Avelation e, float time) {
        p.m_85836_();
        p.m_252781_(Axis.f_252436_.m_252977_(180f));
        // The -1.5 shift happens in scaled space, so it moves only 0.42. Together with the 180°
        // turn, the negative X/Y scale flips the model into place.
        p.m_85841_(-0.28f, -0.28f, 0.28f);
        p.m_85837_(0, -1.5, 0);
        // The model is posed with time as its age and with zero limb swing and head angles.
        creeperModel.m_6973_(e, 0f, 0f, time, 0f, 0f);
        creeperModel.m_7695_(p, b.m_6299_(RenderType.m_110458_(CREEPER_TEXTURE)), 15728880, OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);
        p.m_85849_();
    }
    /**
     * The chip tilts 58° about X and spins 5° per tick of time about Z.
     */
    private void renderChip(PoseStack p, MultiBufferSource b, boolean black, float time) { p.m_85836_(); p.m_252781_(Axis.f_252529_.m_252977_(58f)); p.m_252781_(Axis.f_252403_.m_252977_(time * 5.0f)); AvelationRenderUtil.cylinder(p, b, CHIP_TOP, black ? CHIP_SIDE_BLACK : CHIP_SIDE_RED, 0.235f, 0.042f, 24, 250, false); p.m_85849_(); }

    /**
     * The body uses half-extent h, and the lid hinges on the top back edge. It moves to (0,h,-h),
     * swings -105°·open about X, shifts h forward to its centre, then lies flat. Open 0 leaves the
     * lid closed and open 1 swings it 105°.
     */
    private void renderBox(PoseStack p, MultiBufferSource b, float open) { p.m_85836_(); float h=0.32f; drawBoxBody(p,b,h); p.m_85836_(); p.m_85837_(0,h,-h); p.m_252781_(Axis.f_252529_.m_252977_(-105f*open)); p.m_85837_(0,0,h); p.m_252781_(Axis.f_252529_.m_252977_(-90f)); AvelationRenderUtil.twoSidedQuad(p,b,BOX_TOP,h,h,245,false,0f); p.m_85849_(); p.m_85849_(); }
    /**
     * Draws the front, back, two sides and bottom as separate quads. The top is left open for
     * renderBox's lid.
     */
    private void drawBoxBody(PoseStack p, MultiBufferSource b, float h) {
        p.m_85836_();p.m_252880_(0,0,h);AvelationRenderUtil.twoSidedQuad(p,b,BOX_FRONT,h,h,245,false,0f);p.m_85849_();
        p.m_85836_();p.m_252880_(0,0,-h);p.m_252781_(Axis.f_252436_.m_252977_(180f));AvelationRenderUtil.twoSidedQuad(p,b,BOX_SIDE,h,h,245,false,0f);p.m_85849_();
        p.m_85836_();p.m_252880_(h,0,0);p.m_252781_(Axis.f_252436_.m_252977_(90f));AvelationRenderUtil.twoSidedQuad(p,b,BOX_SIDE,h,h,245,false,0f);p.m_85849_();
        p.m_85836_();p.m_252880_(-h,0,0);p.m_252781_(Axis.f_252436_.m_252977_(-90f));AvelationRenderUtil.twoSidedQuad(p,b,BOX_SIDE,h,h,245,false,0f);p.m_85849_();
        p.m_85836_();p.m_252880_(0,-h,0);p.m_252781_(Axis.f_252529_.m_252977_(90f));AvelationRenderUtil.twoSidedQuad(p,b,BOX_SIDE,h,h,245,false,0f);p.m_85849_();
    }

    /**
     * Anchors like withRightHand, with a mirrored x offset. It then builds 12 points along the
     * whip in that local space and draws a ribbon between each consecutive pair.
     */
    private void renderWhipFromHand(PoseStack p, MultiBufferSource b, Avelation e, float time, int t, HumanoidArm arm, String propKey, float mirror) {
        p.m_85836_();
        BoneAttachmentController.Bone bone = arm == HumanoidArm.RIGHT ? BoneAttachmentController.Bone.RIGHT_HAND : BoneAttachmentController.Bone.LEFT_HAND;
        BoneAttachmentController.applyAnchor(p, this.m_117386_(), e, propKey, bone);
        p.m_252781_(Axis.f_252529_.m_252977_(-90f));
        p.m_252781_(Axis.f_252436_.m_252977_(180f));
        p.m_85837_(0.02 * mirror, 0.03, -0.03);
        if (BoneAttachmentController.hasLoadedProject(e)) DebugHeldTransformController.apply(p, e, propKey);
        else BoneAttachmentController.applyBuiltInAvelationPropTransform(p, propKey, t);
        BoneAttachmentController.captureRenderedAnchor(e, propKey, p);
        DebugTraceController.onHeldProp(propKey);

        Vec3 previous = Vec3.f_82478_;
        int segments = 12;
        for (int i=1; i<=segments; i++) {
            float s=(float)i/segments; double length=3.65*s;
            // The travelling wave grows toward the tip, from amplitude 0.12 at the base to 0.44 at
            // the tip, before each phase scales it.
            double wave = Math.sin(s*Math.PI*1.65+time*0.08)*(0.12+0.32*s);
            Vec3 next;
            // In phases by age: until 37 the whip sweeps sideways from +0.82 to -0.72, and until
            // 50 it swings to +1.05. Until 62 it shortens to 62% and dips. Until 74 it stretches
            // from 0.84 to 1.18 of its length. After that it shrinks to 0.77 and droops downward.
            if (t<37) {
                float k=smooth(Mth.m_14036_((t-23)/14f,0f,1f));
                next = new Vec3(length, Math.sin(s*Math.PI)*0.34, mirror*(0.82*(1-k)-0.72*k)*s + wave*0.35);
            } else if (t<50) {
                float k=smooth(Mth.m_14036_((t-37)/13f,0f,1f));
                next = new Vec3(length, Math.sin(s*Math.PI)*0.30, mirror*(-0.72*(1-k)+1.05*k)*s + wave*0.30);
            } else if (t<62) {
                next = new Vec3(length*0.62, 0.22-Math.sin(s*Math.PI)*0.48, mirror*(0.52+wave)*s);
            } else if (t<74) {
                float k=smooth(Mth.m_14036_((t-62)/12f,0f,1f));
                next = new Vec3(length*(0.84+0.34*k), -0.08-0.12*s, mirror*0.12*s + wave*0.12);
            } else {
                float k=smooth(Mth.m_14036_((t-74)/10f,0f,1f));
                next = new Vec3(length*(1.05-0.28*k), -0.10-length*0.78*k, mirror*0.10*s + wave*0.16);
            }
            ResourceLocation base=i==1?WHIP_BASE:i==segments?WHIP_TIP:WHIP_MID;
            ResourceLocation glow=i==1?WHIP_BASE_GLOW:i==segments?WHIP_TIP_GLOW:WHIP_MID_GLOW;
            float width=i==1?0.055f:i==segments?0.040f:0.045f;
            // Segment i fades in over 3 ticks starting at age 19+i. The base is visible from age
            // 21, and the tip becomes fully visible at age 34.
            float reveal=Mth.m_14036_((t-(19f+i))/3f,0f,1f);
            if(reveal>0f){
                AvelationRenderUtil.ribbonSegment(p,b,base,previous,next,width,Math.round(240*reveal),false);
                AvelationRenderUtil.ribbonSegment(p,b,glow,previous,next,width+0.007f,Math.round(125*reveal),true);
            }
            // Chaining previous makes each segment start where the last one ended, so the ribbon
            // stays joined.
            previous=next;
        }
        p.m_85849_();
    }

    /**
     * Smoothstep 3x²−2x³ on a clamped input, so phase ramps ease in and out. For example, 0.25
     * gives 0.15625 and 0.5 gives 0.5.
     */
    private static float smooth(float x){x=Mth.m_14036_(x,0f,1f);return x*x*(3f-2f*x);}
}
