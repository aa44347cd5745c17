/*
 * Draws an execution effect aimed at a target entity. Six strings seeded from getExecutionSeed
 * leave points around getBaseCenter and reach toward random points on the target. After tick 49
 * the strings tighten and spinning shards appear between target and base. The Random is rebuilt
 * from the seed each frame, so every frame replays the same values. All world positions become
 * offsets from the entity's interpolated position, because the pose starts there.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.Random;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Renders the execution: six strings shooting from around the base onto the target, then spinning red and black shards as they tear. */
public final class AvelationExecutionRenderer extends EntityRenderer<AvelationExecution> {
    private static final ResourceLocation STRING = PelsaRia.id("textures/entity/avelation/puppet_string.png");
    private static final ResourceLocation RED_SHARD = PelsaRia.id("textures/entity/avelation/wicked_star_red.png");
    private static final ResourceLocation BLACK_SHARD = PelsaRia.id("textures/entity/avelation/wicked_star_black.png");

    public AvelationExecutionRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.0F;
    }

    @Override
    public void m_7392_(AvelationExecution entity, float entityYaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffer, int light) {
        LivingEntity target = entity.getTargetEntity();
        // Without a target nothing is drawn, not even the super pass.
        if (target == null) return;
        float t = entity.f_19797_ + partialTick;
        Vec3 exe = new Vec3(Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()),
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()));
        // The aim point sits at 0.52 of target.m_20206_() above the target's interpolated
        // position.
        Vec3 center = new Vec3(Mth.m_14139_(partialTick, target.f_19854_, target.m_20185_()),
                Mth.m_14139_(partialTick, target.f_19855_, target.m_20186_())
                        + target.m_20206_() * 0.52D,
                Mth.m_14139_(partialTick, target.f_19856_, target.m_20189_()));
        Random random = new Random(entity.getExecutionSeed() * -7046029254386353131L);
        // compression ramps from 0 to 1 between tick 49 and tick 59; at t=54 it is 0.5.
        float compression = Mth.m_14036_((t - 49.0F) / 10.0F, 0.0F, 1.0F);
        for (int i = 0; i < 6; i++) {
            // Strings launch 4 ticks apart, at ticks 17, 21, 25, 29, 33 and 37.
            int start = 17 + i * 4;
            // Strings not launched yet still draw their random values so later strings stay stable.
            if (t < start) { consume(random, 6); continue; }
            // Draw order matters: two doubles are drawn here, one for reach and three for the
            // victim offset, six in all, matching consume(random, 6).
            Vec3 launch = randomDirection(random, i);
            // Reach lies in [4.8, 8.5) and grows by up to 3.4 more under full compression.
            double reach = 4.8D + random.nextDouble() * 3.7D;
            Vec3 base = entity.getBaseCenter().m_82549_(launch.m_82490_(reach + compression * 3.4D));
            // On each axis the jitter spans the larger of a minimum and a share of the target's
            // size, so small targets still get spread.
            Vec3 victim = center.m_82520_((random.nextDouble() - 0.5D) * Math.max(0.35D, target.m_20205_() * 0.78D),
                    (random.nextDouble() - 0.5D) * Math.max(0.55D, target.m_20206_() * 0.72D),
                    (random.nextDouble() - 0.5D) * Math.max(0.35D, target.m_20205_() * 0.78D));
            // attach eases in over 5 ticks; smooth(0.25) = 0.15625 and smooth(0.5) = 0.5, so the
            // tip starts slowly.
            float attach = smooth(Mth.m_14036_((t - start) / 5.0F, 0F, 1F));
            // The string tip moves from base to victim as attach goes from 0 to 1.
            Vec3 shooter = base.m_82549_(victim.m_82546_(base).m_82490_(attach));

            pose.m_85836_();
            // Width grows from 0.034 to 0.052 with compression, and the integer argument grows
            // from 210 to 255 with attach.
            AvelationRenderUtil.ribbonSegment(pose, buffer, STRING, base.m_82546_(exe), shooter.m_82546_(exe),
                    0.034F + compression * 0.018F, (int) (210F + attach * 45F), true);
            pose.m_85849_();

            if (compression > 0F) {
                // Each shard sits the fraction compression*(0.26 + i*0.035) of the way from victim
                // to base; for i=5 under full compression that is 0.435.
                Vec3 shard = victim.m_82549_(base.m_82546_(victim).m_82490_(compression * (0.26D + i * 0.035D)));
                pose.m_85836_();
                pose.m_85837_(shard.f_82479_ - exe.f_82479_, shard.f_82480_ - exe.f_82480_, shard.f_82481_ - exe.f_82481_);
                pose.m_252781_(this.f_114476_.m_253208_());
                pose.m_252781_(Axis.f_252403_.m_252977_(t * (19F + i * 4F)));
                // Sizes cycle through 0.16, 0.215 and 0.27 by i%3; even strings get red shards and
                // odd strings black.
                float size = 0.16F + (i % 3) * 0.055F;
                AvelationRenderUtil.twoSidedQuad(pose, buffer, (i & 1) == 0 ? RED_SHARD : BLACK_SHARD,
                        size, size, 240, true, 0.002F);
                pose.m_85849_();
            }
        }
        super.m_7392_(entity, entityYaw, partialTick, pose, buffer, light);
    }

    private static Vec3 randomDirection(Random random, int i) {
        // Each string's heading is its own sixth of a full turn, plus jitter of up to ±0.36 rad.
        double yaw = 6.283185307179586 * (i / 6.0D) + (random.nextDouble() - 0.5D) * 0.72D;
        // The vertical component runs from about -0.55 to 0.90, so strings lean upward.
        double y = (random.nextDouble() - 0.38D) * 1.45D;
        return new Vec3(Math.cos(yaw), y, Math.sin(yaw)).m_82541_();
    }

    private static void consume(Random random, int count) {
        for (int i = 0; i < count; i++) random.nextDouble();
    }

    /**
     * Smoothstep for inputs in [0,1]: 0 maps to 0 and 1 maps to 1, with zero slope at both ends.
     */
    private static float smooth(float value) { return value * value * (3F - 2F * value); }

    /**
     * The drawing above passes its textures directly and never reads this value.
     */
    @Override
    public ResourceLocation m_5478_(AvelationExecution entity) { return STRING; }
}
