/*
 * Draws the soothsayer mob model at full brightness and adds two world-space effects around it:
 * fading tinted afterimages while it dashes, and in phase-two form a clock face of two dial rings,
 * twelve marks and two hands. When InspectorController reports the entity as selected, its tuning
 * can hide the shadow, skip all drawing, or shift and scale the model. Afterimage history is kept
 * per entity in a renderer-owned WeakHashMap. Render calls sample it at most once per game tick
 * after the first dash frame, and each snapshot expires by age.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.debug.InspectorController;
import com.pelsaria.client.model.TwilightSoothsayerModel;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class TwilightSoothsayerRenderer extends MobRenderer<TwilightSoothsayer, TwilightSoothsayerModel> {
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Afterimage lifetime in visual ticks; by this age a ghost's alpha has faded to zero and it is
     * removed.
     */
    private static final float DASH_GHOST_LIFETIME_TICKS = 9.0F;

    private static final ResourceLocation TEXTURE = PelsaRia.id("textures/entity/twilight_soothsayer/twilight_soothsayer.png");
    private static final ResourceLocation AFTERIMAGE_TEXTURE = PelsaRia.id("textures/entity/twilight_soothsayer/twilight_soothsayer_afterimage.png");
    private static final ResourceLocation TIME_DIAL = PelsaRia.id("textures/entity/twilight_soothsayer/arcana_ring.png");
    private static final ResourceLocation TIME_HAND = PelsaRia.id("textures/entity/twilight_soothsayer/fate_thread.png");

    /**
     * Weak keys let an entity's trail go once nothing else holds the entity; renderDashAfterimages
     * also removes a trail when it is empty and the entity is not dashing.
     */
    private final Map<TwilightSoothsayer, DashTrail> dashTrails = new WeakHashMap<>();
    private final float defaultShadow;

    public TwilightSoothsayerRenderer(EntityRendererProvider.Context context) {
        super(context, new TwilightSoothsayerModel(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
        // Saves the 0.5 radius passed to super, so every call can restore it.
        this.defaultShadow = this.f_114477_;
    }

    @Override
    public void m_7392_(TwilightSoothsayer entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        InspectorController.MaterialTuning tune = InspectorController.isSelected(entity)
                ? InspectorController.material(TEXTURE) : null;
        // f_114477_ is reset to the constructor's radius on every call, so one selected entity's
        // shadow override does not carry over to other entities drawn by this renderer. It stays
        // set after this returns, because the dispatcher draws the shadow afterwards.
        this.f_114477_ = this.defaultShadow;
        if (tune != null && !tune.shadow) this.f_114477_ = 0.0F;
        // A tuning with enabled false skips the model and both effects, but the shadow value
        // chosen above still stands.
        if (tune == null || tune.enabled) {
            pose.m_85836_();
            if (tune != null) {
                // Offset and scale apply only inside this push; the afterimages and clock draw
                // after the pop and ignore the tuning.
                pose.m_85837_(0.0D, 0.0D, tune.zOffset);
                pose.m_85841_(tune.scale, tune.scale, tune.scale);
            }
            // FULL_BRIGHT replaces packedLight, so world light never dims the model.
            super.m_7392_(entity, yaw, partialTick, pose, buffer, FULL_BRIGHT);
            pose.m_85849_();
            renderDashAfterimages(entity, partialTick, pose, buffer);
            renderPhaseTwoTimePresence(entity, partialTick, pose, buffer);
        }
    }

    private void renderDashAfterimages(TwilightSoothsayer entity, float partialTick, PoseStack pose, MultiBufferSource buffer) {
        DashTrail trail = this.dashTrails.computeIfAbsent(entity, ignored -> new DashTrail());
        // Dashing means the motion vector's m_165925_() exceeds 0.2, or spell gesture 4 is active.
        boolean dashing = entity.m_20184_().m_165925_() > 0.2D || entity.getSpellGesture() == 4;
        // Interpolated render position; the pose origin sits here, so snapshots are later drawn
        // relative to it.
        double ex = Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_());
        double ey = Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_());
        double ez = Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_());
        float visualTick = entity.f_19797_ + partialTick;

        // Render runs many times per tick, so after the first dashing frame a sample is taken at
        // most once per new game tick.
        if (dashing && (!trail.wasDashing || entity.f_19797_ > trail.lastSampleTick)) {
            Vec3 position = new Vec3(ex, ey, ez);
            AfterimageSnapshot last = trail.snapshots.peekLast();
            // A sample within squared distance 0.025 (about 0.16 blocks) of the newest one is
            // dropped. At most 8 samples are kept, oldest first out.
            if (last == null || last.position.m_82557_(position) > 0.025D) {
                trail.snapshots.addLast(new AfterimageSnapshot(position, Mth.m_14189_(partialTick, entity.f_20884_, entity.f_20883_), visualTick));
                while (trail.snapshots.size() > 8) trail.snapshots.removeFirst();
            }
            // The tick is recorded even when a sample was dropped for distance, so the next try
            // waits for the next tick.
            trail.lastSampleTick = entity.f_19797_;
        }
        trail.wasDashing = dashing;

        Iterator<AfterimageSnapshot> iterator = trail.snapshots.iterator();
        while (iterator.hasNext()) {
            if (visualTick - iterator.next().bornTick >= DASH_GHOST_LIFETIME_TICKS) iterator.remove();
        }
        if (trail.snapshots.isEmpty()) {
            // While dashing, the emptied trail is kept so wasDashing survives to the next frame.
            if (!dashing) this.dashTrails.remove(entity);
            return;
        }

        VertexConsumer ghost = buffer.m_6299_(RenderType.m_234338_(AFTERIMAGE_TEXTURE));
        for (AfterimageSnapshot snapshot : trail.snapshots) {
            float age = Mth.m_14036_((visualTick - snapshot.bornTick) / DASH_GHOST_LIFETIME_TICKS, 0.0F, 1.0F);
            float fade = 1.0F - age;
            // The fade is quadratic: at age 4.5 ticks, fade is 0.5 and alpha is 0.105. Below alpha
            // 0.008, reached after about 7.8 ticks, the ghost is skipped.
            float alpha = 0.42F * fade * fade;
            if (alpha <= 0.008F) continue;
            pose.m_85836_();
            pose.m_85837_(snapshot.position.f_82479_ - ex, snapshot.position.f_82480_ - ey, snapshot.position.f_82481_ - ez);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - snapshot.bodyYaw));
            // Flips X and Y and shifts by -1.501 in the flipped frame before drawing the model.
            // The model is tinted 0.78, 0.3, 1.0 with the faded alpha.
            pose.m_85841_(-1.0F, -1.0F, 1.0F);
            pose.m_85837_(0.0D, -1.501D, 0.0D);
            this.f_115290_.m_7695_(pose, ghost, FULL_BRIGHT, OverlayTexture.f_118083_, 0.78F, 0.3F, 1.0F, alpha);
            pose.m_85849_();
        }
    }

    private void renderPhaseTwoTimePresence(TwilightSoothsayer entity, float partialTick, PoseStack pose, MultiBufferSource buffer) {
        if (!entity.isPhaseTwoForm()) return;
        float time = entity.f_19797_ + partialTick;
        // Sine pulse between 0.72 and 1.0, about 57 ticks per cycle.
        float pulse = 0.86F + Mth.m_14031_(time * 0.11F) * 0.14F;
        pose.m_85836_();
        // The clock centre is lifted 1.08 and turned by the orientation from f_114476_; every
        // later piece is drawn in this frame.
        pose.m_85837_(0.0D, 1.08D, 0.0D);
        pose.m_252781_(this.f_114476_.m_253208_());
        pose.m_85836_();
        // Outer ring: 0.34 degrees per tick at 2.18 times pulse with alpha 178. The inner ring
        // counter-spins 0.19 degrees per tick at a fixed 1.76 with alpha 96.
        pose.m_252781_(Axis.f_252403_.m_252977_(time * 0.34F));
        AvelationRenderUtil.twoSidedQuad(pose, buffer, TIME_DIAL, 2.18F * pulse, 2.18F * pulse, 178, true, 0.008F);
        pose.m_85849_();
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(-time * 0.19F));
        AvelationRenderUtil.twoSidedQuad(pose, buffer, TIME_DIAL, 1.76F, 1.76F, 96, true, 0.011F);
        pose.m_85849_();
        // Twelve marks, 30 degrees apart, at radius 1.84; marks 0, 3, 6 and 9 are longer and
        // wider.
        for (int mark = 0; mark < 12; mark++) {
            pose.m_85836_();
            pose.m_252781_(Axis.f_252403_.m_252977_(mark * 30.0F));
            pose.m_85837_(0.0D, 1.84D, 0.016D);
            AvelationRenderUtil.twoSidedQuadTint(pose, buffer, TIME_HAND,
                    mark % 3 == 0 ? 0.04F : 0.026F,
                    mark % 3 == 0 ? 0.18F : 0.11F,
                    190, true, 0.004F, 198, 72, 255);
            pose.m_85849_();
        }
        // A long hand turning 4.8 degrees per tick, and a shorter, wider hand turning -0.72
        // degrees per tick.
        renderClockHand(pose, buffer, time * 4.8F, 1.18F, 0.032F, 235);
        renderClockHand(pose, buffer, -time * 0.72F, 0.82F, 0.044F, 215);
        pose.m_85849_();
    }

    /**
     * Rotating first and then translating by half the length keeps the quad's end at the centre,
     * so the hand sweeps around it. z = 0.022 puts the hands in front of the marks at 0.016.
     */
    private void renderClockHand(PoseStack pose, MultiBufferSource buffer, float angle, float length, float width, int alpha) {
        pose.m_85836_();
        pose.m_252781_(Axis.f_252403_.m_252977_(angle));
        pose.m_85837_(0.0D, length * 0.5D, 0.022D);
        AvelationRenderUtil.twoSidedQuadTint(pose, buffer, TIME_HAND, width, length * 0.5F, alpha, true, 0.004F, 210, 86, 255);
        pose.m_85849_();
    }

    @Override
    public ResourceLocation m_5478_(TwilightSoothsayer entity) {
        return TEXTURE;
    }

    /**
     * Per-entity afterimage state that persists across frames.
     */
    private static final class DashTrail {
        final Deque<AfterimageSnapshot> snapshots = new ArrayDeque<>();
        /**
         * Starts far below any real tick, so the first tick comparison passes without risk of
         * overflow.
         */
        int lastSampleTick = Integer.MIN_VALUE / 2;
        boolean wasDashing;
    }

    /**
     * One afterimage: interpolated position, body yaw and the visual tick at which it was
     * captured.
     */
    private static final class AfterimageSnapshot {
        final Vec3 position;
        final float bodyYaw;
        final float bornTick;

        AfterimageSnapshot(Vec3 position, float bodyYaw, float bornTick) {
            this.position = position;
            this.bodyYaw = bodyYaw;
            this.bornTick = bornTick;
        }
    }
}
