/*
 * Spawns a shrinking cloud that gives each living entity inside it one instant heal or harm,
 * scaled by its horizontal distance from the centre. After the initial wait it checks every fourth
 * tick, skips clones and summons, and removes itself if its owner no longer resolves or has died.
 * Affected UUIDs are remembered so no entity is hit twice by the same cloud.
 */
package com.pelsaria.entity.avelation;

import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.event.AvelationEvents;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

final class AvelationMysteryCloud extends AreaEffectCloud {
    private final UUID ownerUuid;
    private final boolean healing;
    /**
     * UUIDs already affected; each entity receives the effect at most once per cloud.
     */
    private final Set<UUID> affected = new HashSet<>();

    AvelationMysteryCloud(Level level, Vec3 point, LivingEntity owner, boolean healing, int color) {
        super(level, point.f_82479_, point.f_82480_, point.f_82481_);
        this.ownerUuid = owner.m_20148_();
        this.healing = healing;
        this.m_19718_(owner);
        // Starts at radius 3.25 and shrinks by 0.018 per tick, tinted with the potion's colour.
        this.m_19712_(3.25F);
        this.m_19734_(120);
        this.m_19740_(4);
        this.m_19738_(-0.018F);
        this.m_19714_(color);
    }

    @Override
    public boolean m_142391_() { return false; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_ || this.m_213877_()) return;
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // Work happens only once the age reaches the m_146790_ threshold, and then only on every
        // fourth tick.
        if (this.f_19797_ < this.m_146790_() || (this.f_19797_ & 3) != 0) return;

        LivingEntity owner = resolveOwner(level);
        if (owner == null || !owner.m_6084_()) {
            this.m_146870_();
            return;
        }
        float radius = this.m_19743_();
        // A cloud shrunk to 0.05 or less affects nobody.
        if (radius <= 0.05F) return;
        AABB area = new AABB(this.m_20185_() - radius, this.m_20186_() - 1.8, this.m_20189_() - radius,
                this.m_20185_() + radius, this.m_20186_() + 1.8, this.m_20189_() + radius);
        // Healing clouds use instant health; all others use instant damage.
        MobEffect effect = healing ? MobEffects.f_19601_ : MobEffects.f_19602_;
        for (LivingEntity target : level.m_6443_(LivingEntity.class, area, LivingEntity::m_6084_)) {
            if (affected.contains(target.m_20148_()) || isProtectedSummon(target)) continue;
            // The box is square with 1.8 blocks of vertical reach, so this circular
            // horizontal-distance test trims its corners.
            double dx = target.m_20185_() - this.m_20185_(), dz = target.m_20189_() - this.m_20189_();
            double distance = Math.sqrt(dx * dx + dz * dz);
            if (distance > radius) continue;
            // Strength falls off toward the edge but never drops below 0.15.
            double strength = Math.max(0.15, 1.0 - distance / radius);
            // At radius 3.25, an entity 1.625 blocks away gets strength 0.5, and one 3.0 away
            // would get 0.077, raised to 0.15; amplifier 2 is passed with it.
            effect.m_19461_(this, owner, target, 2, strength);
            affected.add(target.m_20148_());
        }
    }

    private boolean isProtectedSummon(LivingEntity target) {
        return target instanceof AvelationClone || AvelationEvents.isSummon(target);
    }

    @Nullable
    private LivingEntity resolveOwner(ServerLevel level) {
        Entity entity = level.m_8791_(ownerUuid);
        return entity instanceof LivingEntity owner ? owner : null;
    }
}
