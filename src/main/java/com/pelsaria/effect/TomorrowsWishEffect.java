/*
 * A beneficial effect that runs on every tick. While the entity is below maximum health, it heals
 * a little every 40 entity ticks. On the server it scatters flower particles around the entity
 * every 6 ticks.
 */
package com.pelsaria.effect;

import com.pelsaria.particle.ModParticles;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

public final class TomorrowsWishEffect extends MobEffect {
    public TomorrowsWishEffect() {
        super(MobEffectCategory.BENEFICIAL, 0xE5FFF3);
    }

    @Override
    public boolean m_6584_(int duration, int amplifier) {
        // Always true, so the gating below depends on the entity's own tick count, not on
        // remaining duration.
        return true;
    }

    @Override
    public void m_6742_(LivingEntity entity, int amplifier) {
        // Amplifier 0 heals 0.5 per 40 ticks, and amplifier 2 heals 1.0.
        if (entity.f_19797_ % 40 == 0 && entity.m_21223_() < entity.m_21233_()) {
            entity.m_5634_(0.5F + 0.25F * amplifier);
        }
        if (entity.m_9236_() instanceof ServerLevel level && entity.f_19797_ % 6 == 0) {
            // Any amplifier above 0 adds a third particle. The spread never drops below 0.45 for
            // narrow entities.
            int count = amplifier > 0 ? 3 : 2;
            double spread = Math.max(0.45D, entity.m_20205_() * 0.65D + 0.25D);
            for (int i = 0; i < count; i++) {
                double angle = entity.m_217043_().m_188500_() * Math.PI * 2.0D;
                double radius = spread * (0.45D + entity.m_217043_().m_188500_() * 0.55D);
                double x = entity.m_20185_() + Math.cos(angle) * radius;
                double y = entity.m_20186_() + 0.15D + entity.m_217043_().m_188500_() * Math.max(0.80D, entity.m_20206_());
                double z = entity.m_20189_() + Math.sin(angle) * radius;
                level.m_8767_(ModParticles.TOMORROWS_WISH_FLOWER.get(), x, y, z, 1, 0.025D, 0.045D, 0.025D, 0.015D);
            }
        }
    }
}
