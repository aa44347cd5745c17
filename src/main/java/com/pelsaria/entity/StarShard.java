/*
 * A SmallFireball subclass that hovers in place after aim until a countdown ends, then turns
 * toward a stored target and flies, bursting over an area when it hits. aim sets the synced tier
 * and shard count, the owner, the target and the hover countdown, and zeroes all motion; without
 * aim, hoverTicks stays 0 and every tick goes straight to the superclass. While hovering, each
 * tick clears motion, the client spawns star particles and the other side launches when the
 * countdown reaches 0. On impact, burst plays a sound, spawns particles and damages each living
 * entity in a box around the hit point that passes the owner-based filters.
 */
package com.pelsaria.entity;

import com.pelsaria.LunarTier;
import com.pelsaria.effect.ArcanaManager;
import com.pelsaria.effect.AuroraFireEffect;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.entity.custom.WitchCat;
import com.pelsaria.item.ModItems;
import com.pelsaria.particle.GlowParticleOptions;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.potion.WiccanPotionUtil;
import com.pelsaria.sound.ModSounds;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class StarShard extends SmallFireball {

    /**
     * Half-width of the axis-aligned box that burst searches, so the reach is a cube 3 blocks
     * across, corners included, not a sphere.
     */
    private static final double BLAST_RADIUS = 1.5;

    /**
     * Returns the damage for each shard, so the whole volley totals the tier base plus 0.75 for
     * every shard past the natural count; for example, LUNAR with 3 shards gives (2.0 + 1.5) / 3 ≈
     * 1.17 each, while CELESTIAL with 2 gives 6.5 / 2 = 3.25 each, so short volleys hit harder per
     * shard.
     */
    private static float blastDamage(LunarTier tier, int starCount) {
        int count = Math.max(1, Math.min(4, starCount));
        int naturalCount = switch (tier) {
            case LUNAR -> 1;
            case GALAXY -> 2;
            case STELLAR -> 3;
            case CELESTIAL -> 4;
        };
        float naturalVolleyDamage = switch (tier) {
            case LUNAR -> 2.0F;
            case GALAXY -> 3.25F;
            case STELLAR -> 4.5F;
            case CELESTIAL -> 6.5F;
        };
        // Extra shards beyond the tier's natural volley add a little damage, spread over the whole volley.
        float totalVolleyDamage = naturalVolleyDamage + Math.max(0, count - naturalCount) * 0.75F;
        return totalVolleyDamage / count;
    }

    /**
     * Lowers the volume as the count grows, so 4 shards each play at 0.54; the count is clamped to
     * 1..4 first, so 0 plays at 1.0.
     */
    private static float volleySoundScale(int starCount) {
        int count = Math.max(1, Math.min(4, starCount));
        return switch (count) {
            case 1 -> 1.0F;
            case 2 -> 0.78F;
            case 3 -> 0.64F;
            default -> 0.54F;
        };
    }
    private static final double ACCELERATION = 0.075;

    /**
     * Tier and count are synced entity data so the client can colour the hover and trail particles
     * through getTier; the tier is stored as an ordinal and read back with LunarTier.byOrdinal.
     */
    private static final EntityDataAccessor<Integer> DATA_TIER =
            SynchedEntityData.m_135353_(StarShard.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_STAR_COUNT =
            SynchedEntityData.m_135353_(StarShard.class, EntityDataSerializers.f_135028_);

    /**
     * Countdown set by aim; while it is above 0, the tick skips the superclass movement.
     */
    private int hoverTicks;
    @Nullable private LivingEntity shardTarget;

    public StarShard(EntityType<? extends SmallFireball> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_TIER, LunarTier.LUNAR.ordinal());
        this.f_19804_.m_135372_(DATA_STAR_COUNT, 1);
    }

    public LunarTier getTier() {
        return LunarTier.byOrdinal(this.f_19804_.m_135370_(DATA_TIER));
    }

    /**
     * Clamps starCount to 1..4 like the damage and sound helpers, and zeroes f_36813_, f_36814_,
     * f_36815_ and the velocity so the shard stays still until launch gives it a direction.
     */
    public void aim(LivingEntity owner, LivingEntity target, int hoverTicks, LunarTier tier, int starCount) {
        this.f_19804_.m_135381_(DATA_TIER, tier.ordinal());
        this.f_19804_.m_135381_(DATA_STAR_COUNT, Math.max(1, Math.min(4, starCount)));
        m_5602_(owner);
        this.shardTarget = target;
        this.hoverTicks = hoverTicks;
        this.f_36815_ = 0.0;
        this.f_36814_ = 0.0;
        this.f_36813_ = 0.0;
        m_20256_(Vec3.f_82478_);
    }

    /**
     * While hovering, the tick resets motion, runs m_6075_ in place of the superclass tick and
     * returns. With hoverTicks at 10, the decrement reaches 0 on the tenth tick and the non-client
     * side launches then; the superclass tick takes over from the next tick.
     */
    @Override
    public void m_8119_() {
        if (this.hoverTicks > 0) {
            this.hoverTicks--;
            m_20256_(Vec3.f_82478_);
            if (this.m_9236_().f_46443_) {
                this.m_9236_().m_7106_(
                        new StarParticleOptions(getTier().starColor(this.f_19796_), 0.22F),
                        this.m_20185_() + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        this.m_20186_() + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        this.m_20189_() + (this.f_19796_.m_188500_() - 0.5) * 0.6,
                        0.0, 0.01, 0.0);
            } else if (this.hoverTicks == 0) {
                launch();
            }
            m_6075_();
            return;
        }
        super.m_8119_();
    }

    /**
     * A null target or one failing m_6084_ discards the shard instead of launching it with no
     * direction.
     */
    private void launch() {
        LivingEntity target = this.shardTarget;
        if (target == null || !target.m_6084_()) {
            m_146870_();
            return;
        }

        Vec3 to = new Vec3(
                target.m_20185_() - this.m_20185_(),
                target.m_20227_(0.5) - this.m_20186_(),
                target.m_20189_() - this.m_20189_());
        // The unit vector to the target's m_20227_(0.5) point is scaled by ACCELERATION; a target
        // 3 east and 4 up gives 0.045 and 0.06. At zero distance the fields stay 0 from aim and no
        // division by zero happens.
        double length = to.m_82553_();
        if (length > 0.0) {
            this.f_36813_ = to.f_82479_ / length * ACCELERATION;
            this.f_36814_ = to.f_82480_ / length * ACCELERATION;
            this.f_36815_ = to.f_82481_ / length * ACCELERATION;
        }
        float soundScale = volleySoundScale(this.f_19804_.m_135370_(DATA_STAR_COUNT));
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                ModSounds.MAGIC_SHOOT.get(), SoundSource.HOSTILE, 1.1F * soundScale, 1.25F);
    }

    @Override
    protected boolean m_5603_(Entity target) {
        Entity owner = m_19749_();
        if (target == owner) return false;
        // Guard shooters may hit other PelsaRia but spare their protected entities and other
        // guards. Every other shooter spares all PelsaRia except TwilightSoothsayer.
        if (owner instanceof AbstractBorn guard && guard.isGuard()) {
            if (guard.isGuardProtected(target)
                    || (target instanceof AbstractBorn otherGuard && otherGuard.isGuard())) {
                return false;
            }
        } else if (target instanceof LunarMob && !(target instanceof TwilightSoothsayer)) {
            return false;
        }
        // A tamed shooter also spares its owner and anything sharing that owner, whether or not
        // the guard branch above applied.
        if (owner instanceof Mob shooter
                && LunarTaming.isTamed(shooter)
                && (target == LunarTaming.getOwner(shooter) || LunarTaming.sharesOwner(shooter, target))) {
            return false;
        }
        return super.m_5603_(target);
    }

    /**
     * Burst and discard are skipped when f_46443_ is true; burst casts the level to ServerLevel,
     * so it must run only on this branch.
     */
    @Override protected void m_6532_(HitResult result) {
        if (this.m_9236_().f_46443_) return;
        burst();
        m_146870_();
    }

    private void burst() {
        ServerLevel level = (ServerLevel) this.m_9236_();
        double x = m_20185_(), y = m_20186_(), z = m_20189_();
        float soundScale = volleySoundScale(this.f_19804_.m_135370_(DATA_STAR_COUNT));
        level.m_6263_(null, x, y, z,
                ModSounds.PROJECTILE_EXPLODE.get(), SoundSource.HOSTILE, 0.58F * soundScale, 1.0F);

        LunarTier tier = getTier();
        // Rainbow tiers make 20 separate one-particle calls so each call picks a new starColor;
        // other tiers use one colour for all 28.
        if (tier.isRainbow()) {
            for (int i = 0; i < 20; i++) {
                level.m_8767_(new StarParticleOptions(tier.starColor(level.f_46441_), 0.9F),
                        x, y, z, 1, 0.55, 0.55, 0.55, 0.32);
            }
        } else {
            level.m_8767_(new StarParticleOptions(tier.starColor(level.f_46441_), 0.9F),
                    x, y, z, 28, 0.55, 0.55, 0.55, 0.32);
        }
        level.m_8767_(ParticleTypes.f_123810_, x, y, z, 10, 0.4, 0.4, 0.4, 0.14);
        level.m_8767_(new GlowParticleOptions(LunarEffects.brightenForExternalUse(LunarTier.GALAXY.starColor(level.f_46441_), 0.72F), 1.18F),
                x, y, z, 1, 0.02, 0.02, 0.02, 0.0);
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);

        Entity owner = m_19749_();
        // These filters mirror m_5603_, except that a guard's burst also skips anything that is
        // not the summoner's current target.
        for (LivingEntity victim : level.m_45976_(LivingEntity.class,
                new AABB(x - BLAST_RADIUS, y - BLAST_RADIUS, z - BLAST_RADIUS,
                        x + BLAST_RADIUS, y + BLAST_RADIUS, z + BLAST_RADIUS))) {
            if (victim == owner) continue;
            if (owner instanceof AbstractBorn guard && guard.isGuard()) {
                if (guard.isGuardProtected(victim)
                        || !guard.isCurrentSummonerTarget(victim)
                        || (victim instanceof AbstractBorn otherGuard && otherGuard.isGuard())) {
                    continue;
                }
            } else if (victim instanceof LunarMob && !(victim instanceof TwilightSoothsayer)) {
                continue;
            }
            // Any Mob shooter spares whatever LunarTaming.getOwner returns, even when
            // LunarTaming.isTamed is false.
            if (owner instanceof Mob shooter && victim == LunarTaming.getOwner(shooter)) continue;
            if (owner instanceof Mob mob
                    && LunarTaming.isTamed(mob)
                    && (victim == LunarTaming.getOwner(mob) || LunarTaming.sharesOwner(mob, victim))) {
                continue;
            }
            victim.f_19802_ = 0;
            if (owner instanceof Mob pet && LunarTaming.isTamed(pet)) {
                LunarTaming.creditOwnerForPetDamage(pet, victim);
            }
            // Captured before the hit so the kill handling below fires only for victims this hit
            // took from alive to dead, never for ones already dead.
            boolean wasAlive = victim.m_6084_();
            // The damage is recomputed for each victim from the synced tier and count, and a
            // WitchCat owner doubles it; a single STELLAR shard goes from 4.5 to 9.0.
            float damage = blastDamage(getTier(), this.f_19804_.m_135370_(DATA_STAR_COUNT));
            if (owner instanceof WitchCat) {
                damage *= 2.0F;
            }
            boolean damaged = victim.m_6469_(m_269291_().m_269425_(), damage);
            // Needs a landed hit, a victim still passing m_6084_ and an owner with the APOTHECARY
            // upgrade. randomHarmful may return null, and victims failing m_5801_ get nothing.
            // Effects whose m_8093_ is true go through m_19461_ at 1.0 instead of being added with
            // m_147207_.
            if (damaged && victim.m_6084_()
                    && owner instanceof AbstractBorn apothecaryBorn
                    && apothecaryBorn.hasUpgrade(ModItems.APOTHECARY.get())) {
                MobEffectInstance negative = WiccanPotionUtil.randomHarmful(this.f_19796_, 0.8F);
                if (negative != null && victim.m_5801_()) {
                    if (negative.m_19544_().m_8093_()) {
                        negative.m_19544_().m_19461_(this, apothecaryBorn, victim, negative.m_19564_(), 1.0);
                    } else {
                        victim.m_147207_(negative, apothecaryBorn);
                    }
                }
            }
            // Only owners that are AbstractBorn but not guards get the siphonage and
            // BountifulMoonManager kill credit; guards pass their effects through the summoner
            // below.
            if (damaged && wasAlive && !victim.m_6084_() && owner instanceof AbstractBorn born && !born.isGuard()) {
                born.onEnemyKilledForSiphonage(victim);
                BountifulMoonManager.onStarbornProjectileKill(born, victim);
            }
            // The summoner is looked up by UUID in the ServerLevel on every hit. A
            // TwilightSoothsayer summoner applies Arcana at 1 and is told about kills, and a
            // Pryzene summoner inflicts AuroraFire for 50 with amplifier 1 in phase two and 0
            // otherwise. Any other or absent summoner adds nothing.
            if (damaged && owner instanceof AbstractBorn guard && guard.isGuard()) {
                UUID summonerId = guard.getGuardSummonerUUID();
                if (summonerId != null) {
                    Entity summoner = level.m_8791_(summonerId);
                    if (summoner instanceof TwilightSoothsayer soothsayer) {
                        ArcanaManager.apply(victim, soothsayer, 1);
                        if (wasAlive && !victim.m_6084_()) soothsayer.onEnemyKilled();
                    } else if (summoner instanceof Pryzene pryzene) {
                        int amplifier = pryzene.isPhaseTwo() ? 1 : 0;
                        AuroraFireEffect.inflict(victim, 50, amplifier, pryzene);
                    }
                }
            }
        }
    }

    @Override
    protected ParticleOptions m_5967_() {
        // Trail particles use the synced tier, so their colour on the client follows the tier set
        // by aim.
        return new StarParticleOptions(getTier().starColor(this.f_19796_), 0.2F);
    }

    @Override protected boolean m_5931_() { return false; }
    @Override public boolean m_6060_() { return false; }
}
