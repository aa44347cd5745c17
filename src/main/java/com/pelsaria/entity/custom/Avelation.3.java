package com.pelsaria.entity.custom;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.entity.LunarGoals;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.Comparator;
import java.util.Objects;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Avelation extends Monster implements LunarMob {
    /**
     * Synced counters and flags. Every counter is decremented only while positive, so it rests at
     * zero rather than going negative.
     */
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_DASH_TICKS = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_TARGET_ACQUIRE_TICKS = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_REACTION_TICKS = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_COMBAT_ACTIVE = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_CARD_SHUFFLE_TICKS = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);

    private int attackCooldown = 70;
    private int dashCooldown = 34;
    @Nullable private UUID previousTargetUuid;
    private int voiceCooldownTicks;
    private int idleVoiceDelay = 260;
    private int weakenedTicks;

    @Override
    public void m_8119_() {
        if (m_9236_().f_46443_ && DebugFreezeController.shouldFreezeClient(this)
                || !m_9236_().f_46443_ && DebugFreezeController.shouldFreezeServer(this)) {
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            return;
        }
        // Position is held both before and after the super call, so movement applied inside it
        // cannot shift a debug-controlled entity.
        if (!m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            m_21557_(true);
            DebugFreezeController.holdDebugPosition(this);
        }
        super.m_8119_();
        // Boss balance is reapplied every 20th call and never for mystery box summons.
        if (!m_9236_().f_46443_ && !isMysteryBoxSummon() && f_19797_ % 20 == 0) {
            BossBalanceController.ensureApplied(this);
        }
        if (!m_9236_().f_46443_ && DebugFreezeController.isDebugControlled(this)) {
            DebugFreezeController.holdDebugPosition(this);
        }
        m_20242_(true);
        f_19789_ = 0.0F;
        if (m_9236_().f_46443_) {
            return;
        }
        if (!(m_9236_() instanceof ServerLevel level)) {
            return;
        }

        LunarTaming.prioritizeWildPlayer(this, m_21133_(Attributes.f_22277_));
        ensureWildPlayerTarget(level);

        // Weakened state: held at one health point, passive, until the final death fires.
        if (weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            m_20331_(false);
            m_21557_(false);
            // Health is written only when it differs, so a value already at one point is not
            // rewritten on every call.
            if (m_21223_() != 1.0F) {
                m_21153_(1.0F);
            }
            weakenedTicks--;
            f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
            m_6710_(null);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            syncBossPresentation();
            // Particles fire on every fourth remaining tick; the counter is already decremented
            // here.
            if ((weakenedTicks & 3) == 0) {
                level.m_8767_(ParticleTypes.f_123750_, m_20185_(), m_20186_() + 2.0D, m_20189_(), 2, 0.35D, 0.32D, 0.35D, 0.02D);
                level.m_8767_(new StarParticleOptions(red(), 0.18F), m_20185_(), m_20227_(0.65D), m_20189_(), 3, 0.38D, 0.58D, 0.38D, 0.04D);
            }
            // The final death is forced on the call that brings the counter to zero, and the
            // return keeps combat logic from running during the weakened state.
            if (weakenedTicks <= 0) {
                forceFinalDeath(m_269291_().m_287172_());
            }
            return;
        }
        if (LunarTaming.isTamed(this)) {
            LunarTaming.tickTameableBossRegen(this);
            updateTamedOwnerTarget();
            tickTamedStringExecution(level);
        }

        // Debug control keeps counters, cleanup and an already running attack ticking, but never
        // moves, hovers or picks a new attack. Any spawn presentation is cut short.
        if (DebugFreezeController.isDebugControlled(this)) {
            m_21557_(true);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            tickVoiceController();
            syncBossPresentation();
            tickSyncedCounters();
            tickSummonCleanup(level);
            tickCardCollapse(level);
            containCardFieldPlayers(level);
            if (getSpawnPresentationTicks() > 0) {
                f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
            }
            if (getAttackState() != 0) {
                LivingEntity committed = resolveAttackTarget(level);
                // In attack state 5, facing is skipped while m_20145_() is true.
                if (committed != null && committed.m_6084_() && (getAttackState() != 5 || !m_20145_())) {
                    faceTarget(committed);
                }
                tickAttack(level, committed);
            } else {
                m_6710_(null);
                f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
            }
            DebugFreezeController.holdDebugPosition(this);
            return;
        }
        tickVoiceController();
        if (idleVoiceDelay > 0) {
            idleVoiceDelay--;
        }
        boolean combatNow = getSpawnPresentationTicks() > 0 || getAttackState() != 0
                || m_5448_() != null && m_5448_().m_6084_();
        // The combat flag is written only when it changes, to avoid a redundant sync every call.
        if (f_19804_.m_135370_(DATA_COMBAT_ACTIVE) != combatNow) {
            f_19804_.m_135381_(DATA_COMBAT_ACTIVE, combatNow);
        }
        if (combatNow && getSpawnPresentationTicks() <= 0 && (f_19797_ & 3) == 0) {
            emitCombatSparkles(level);
        }
        syncBossPresentation();
        tickSyncedCounters();
        tickSummonCleanup(level);
        tickCardCollapse(level);
        containCardFieldPlayers(level);
        trackTargetChange();

        // During the spawn presentation the entity stays still and cannot start or run attacks.
        if (getSpawnPresentationTicks() > 0) {
            tickWickedAppearance(level);
            m_20334_(0.0D, 0.0D, 0.0D);
            return;
        }
        if (isEnraged()) {
            tickDevouringMouthHazard(level);
        }

        // The committed attack target is resolved separately and can differ from m_5448_().
        LivingEntity committed = resolveAttackTarget(level);
        if (getAttackState() != 0) {
            if (committed != null && committed.m_6084_() && (getAttackState() != 5 || !m_20145_())) {
                faceTarget(committed);
            }
            tickAttack(level, committed);
            return;
        }

        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            faceTarget(target);
            tickHoverAndDash(level, target);
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (attackCooldown <= 0) {
                chooseAttack(level, target);
            }
        } else {
            if (LunarTaming.isTamed(this)) {
                tickTamedFollow();
            } else {
                tickIdleFloat();
            }
            // The cooldown also drains with no target, so an attack can be chosen as soon as a
            // target appears.
            if (attackCooldown > 0) {
                attackCooldown--;
            }
            if (!isEnraged() && idleVoiceDelay <= 0 && voiceCooldownTicks <= 0) {
                playVoice(ModSounds.AVELATION_VOICE_IDLE_P1.get(), 83);
                // The next idle line waits 360 ticks plus a random offset.
                idleVoiceDelay = 360 + f_19796_.m_188503_(260);
            }
        }
    }

    private void tickSyncedCounters() {
        if (f_19804_.m_135370_(DATA_DASH_TICKS) > 0) {
            f_19804_.m_135381_(DATA_DASH_TICKS, f_19804_.m_135370_(DATA_DASH_TICKS) - 1);
        }
        if (f_19804_.m_135370_(DATA_TARGET_ACQUIRE_TICKS) > 0) {
            f_19804_.m_135381_(DATA_TARGET_ACQUIRE_TICKS, f_19804_.m_135370_(DATA_TARGET_ACQUIRE_TICKS) - 1);
        }
        if (f_19804_.m_135370_(DATA_REACTION_TICKS) > 0) {
            f_19804_.m_135381_(DATA_REACTION_TICKS, f_19804_.m_135370_(DATA_REACTION_TICKS) - 1);
        }
        if (f_19804_.m_135370_(DATA_CARD_SHUFFLE_TICKS) > 0) {
            f_19804_.m_135381_(DATA_CARD_SHUFFLE_TICKS, f_19804_.m_135370_(DATA_CARD_SHUFFLE_TICKS) - 1);
        }
    }

    private void trackTargetChange() {
        LivingEntity target = m_5448_();
        UUID now = target != null && target.m_6084_() ? target.m_20148_() : null;
        // A dead target counts as no target. The acquire pulse fires only on gaining a different
        // living target, never on losing one.
        if (!Objects.equals(now, previousTargetUuid)) {
            previousTargetUuid = now;
            if (now != null) {
                f_19804_.m_135381_(DATA_TARGET_ACQUIRE_TICKS, 16);
            }
        }
    }

    private void tickWickedAppearance(ServerLevel level) {
        int remaining = getSpawnPresentationTicks();
        // This assumes the presentation starts at 72. The start sounds play only when remaining is
        // exactly 72.
        int elapsed = 72 - remaining;
        if (elapsed == 0) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_PLACEHOLDER_SPAWN_START.get(), SoundSource.HOSTILE, 0.58F, 0.62F);
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_SCYTHE_SPAWN.get(), SoundSource.HOSTILE, 0.82F, 1.0F);
        }
        if ((elapsed & 1) == 0) {
            // Every other tick emits 4 stars for the first 30 ticks and 8 after that. Colours
            // alternate by elapsed plus index.
            int count = elapsed < 30 ? 4 : 8;
            for (int i = 0; i < count; i++) {
                boolean useRed = ((elapsed + i) & 1) == 0;
                double angle = f_19796_.m_188500_() * Math.PI * 2.0D;
                double radius = 0.5D + f_19796_.m_188500_() * 2.9D;
                level.m_8767_(new StarParticleOptions(useRed ? red() : black(), 0.15F + f_19796_.m_188501_() * 0.11F),
                        m_20185_() + Math.cos(angle) * radius,
                        m_20186_() + 0.20D + f_19796_.m_188500_() * 3.30D,
                        m_20189_() + Math.sin(angle) * radius,
                        1, 0.015D, 0.025D, 0.015D, 0.0D);
            }
        }
        f_19804_.m_135381_(DATA_SPAWN_TICKS, Math.max(0, remaining - 1));
        // This uses the value from before the decrement, so the end sound and the 42-tick attack
        // cooldown apply on the last presentation tick.
        if (remaining == 1) {
            level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_PLACEHOLDER_SPAWN_END.get(), SoundSource.HOSTILE, 0.58F, 0.68F);
            attackCooldown = 42;
        }
    }

    private void tickHoverAndDash(ServerLevel level, LivingEntity target) {
        if (dashCooldown > 0) {
            dashCooldown--;
        }
        double dx = m_20185_() - target.m_20185_();
        double dz = m_20189_() - target.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // When the entity is almost directly above the target, +X is used as the bearing so the
        // division below cannot divide by zero.
        if (horizontal < 0.01D) {
            dx = 1.0D;
            dz = 0.0D;
            horizontal = 1.0D;
        }
        double preferred = isEnraged()
                ? LiveVariableController.get(this, "hover_distance_enraged", 6.2F)
                : LiveVariableController.get(this, "hover_distance", 7.3F);
        // The desired point lies on the current bearing at the preferred distance. Example: 10
        // blocks east of the target with a preferred distance of 7.3 gives a point 7.3 blocks
        // east.
        double desiredX = target.m_20185_() + dx / horizontal * preferred;
        double desiredZ = target.m_20189_() + dz / horizontal * preferred;
        double desiredY = target.m_20186_() + (isEnraged()
                ? LiveVariableController.get(this, "hover_height_enraged", 2.25F)
                : LiveVariableController.get(this, "hover_height", 1.9F))
                + Math.sin((f_19797_ + m_19879_()) * 0.075D) * 0.22D;
        double followStrength = LiveVariableController.get(this, "hover_follow_strength", 0.055F);
        double maxHoverSpeed = LiveVariableController.get(this, "hover_max_speed", 0.48F);
        Vec3 correction = new Vec3(desiredX - m_20185_(), desiredY - m_20186_(), desiredZ - m_20189_())
                .m_82490_(followStrength);
        // Old velocity decays by 0.78 and gains 0.055 of the offset. Example: a 10-block offset
        // adds 0.55, which is then clamped to 0.48.
        Vec3 current = m_20184_().m_82490_(0.78D).m_82549_(correction);
        if (current.m_82553_() > maxHoverSpeed) {
            current = current.m_82541_().m_82490_(maxHoverSpeed);
        }
        m_20256_(current);

        // Occasional sideways dash around the target.
        float dashChance = isEnraged()
                ? LiveVariableController.get(this, "dash_chance_enraged", 0.19F)
                : LiveVariableController.get(this, "dash_chance", 0.12F);
        if (dashCooldown <= 0 && f_19796_.m_188501_() < dashChance) {
            double side = f_19796_.m_188499_() ? 1.0D : -1.0D;
            Vec3 radial = new Vec3(dx / horizontal, 0.0D, dz / horizontal);
            // The tangent is the radial direction turned a quarter turn, and side picks which way.
            Vec3 tangent = new Vec3(-radial.f_82481_, 0.0D, radial.f_82479_).m_82490_(side);
            double sideMin = LiveVariableController.get(this, "dash_side_min", 4.2F);
            double sideSpan = LiveVariableController.get(this, "dash_side_span", 2.6F);
            Vec3 destination = target.m_20182_()
                    .m_82549_(radial.m_82490_(preferred))
                    .m_82549_(tangent.m_82490_(sideMin + f_19796_.m_188500_() * sideSpan))
                    .m_82520_(0.0D, 1.65D + f_19796_.m_188500_() * 0.85D, 0.0D);
            if (isSafeBossDestination(level, destination)) {
                Vec3 dash = destination.m_82546_(m_20182_());
                if (dash.m_82556_() > 0.1D) {
                    double dashSpeed = isEnraged()
                            ? LiveVariableController.get(this, "dash_speed_enraged", 1.28F)
                            : LiveVariableController.get(this, "dash_speed", 1.1F);
                    m_20256_(dash.m_82541_().m_82490_(dashSpeed));
                    f_19804_.m_135381_(DATA_DASH_TICKS, 9);
                    level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.AVELATION_SFX_PLACEHOLDER_DASH.get(), SoundSource.HOSTILE, 0.42F, 0.84F);
                }
            }
            // The cooldown resets whether or not the dash passed the collision check. A
            // non-positive span skips the random part.
            int dashMin = LiveVariableController.getInt(this, isEnraged() ? "dash_cooldown_enraged_min" : "dash_cooldown_min", isEnraged() ? 24 : 34);
            int dashSpan = LiveVariableController.getInt(this, isEnraged() ? "dash_cooldown_enraged_span" : "dash_cooldown_span", isEnraged() ? 22 : 34);
            dashCooldown = dashMin + (dashSpan <= 0 ? 0 : f_19796_.m_188503_(dashSpan));
        }
    }

    private void ensureWildPlayerTarget(ServerLevel level) {
        if (isMysteryBoxSummon() || LunarTaming.isTamed(this) || weakenedTicks > 0) {
            return;
        }
        LivingEntity current = m_5448_();
        // A living player that is neither m_5833_() nor m_7500_() is kept as the target; anything
        // else is dropped.
        if (current instanceof Player player && player.m_6084_() && !player.m_5833_() && !player.m_7500_()) {
            return;
        }
        if (current != null) {
            m_6710_(null);
        }
        Player nearest = null;
        // Squared distances are compared against the squared range. Example: a range of 32 allows
        // a squared distance below 1024.
        double best = m_21133_(Attributes.f_22277_);
        best *= best;
        for (Player player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_7500_()) {
                continue;
            }
            double d = m_20280_(player);
            if (d < best) {
                best = d;
                nearest = player;
            }
        }
        if (nearest != null) {
            m_6710_(nearest);
        }
    }

    private void tickIdleFloat() {
        double targetY = 0.018D * Math.sin((f_19797_ + m_19879_()) * 0.09D);
        m_20256_(m_20184_().m_82490_(0.82D).m_82520_(0.0D, targetY, 0.0D));
    }

    private void updateTamedOwnerTarget() {
        if (!LunarTaming.isTamed(this)) {
            return;
        }
        // Staying clears the target. Wandering leaves the current target alone.
        if (LunarTaming.isStaying(this)) {
            m_6710_(null);
            return;
        }
        if (LunarTaming.isWandering(this)) {
            return;
        }

        LivingEntity current = m_5448_();
        if (current != null && !m_6779_(current)) {
            m_6710_(null);
        }

        Player owner = LunarTaming.getOwner(this);
        if (owner == null) {
            return;
        }
        // m_21214_() is the fallback when m_21188_() gives nothing usable.
        LivingEntity candidate = owner.m_21188_();
        if (candidate == null || !m_6779_(candidate)) {
            candidate = owner.m_21214_();
        }
        // The candidate must be within the range attribute; the squared values are compared.
        if (candidate != null && m_6779_(candidate) && candidate.m_20280_(this) <= m_21133_(Attributes.f_22277_) * m_21133_(Attributes.f_22277_)) {
            m_6710_(candidate);
        }
    }

    private void tickTamedStringExecution(ServerLevel level) {
        // This runs on every 10th call, and not during the ultimate or while wandering.
        if (f_19797_ % 10 != 0 || isUltimateActive() || LunarTaming.isWandering(this)) {
            return;
        }
        Player owner = LunarTaming.getOwner(this);
        if (owner == null || !owner.m_6084_()) {
            return;
        }
        // Nearest weak mob currently targeting the owner.
        Mob candidate = level.m_6443_(Mob.class, owner.m_20191_().m_82377_(18.0D, 10.0D, 18.0D),
                        mob -> mob.m_6084_()
                                && mob != this
                                && mob.m_5448_() == owner
                                && mob.m_21233_() <= 15.0F
                                && !(mob instanceof LunarMob)
                                && m_6779_(mob)
                                && !AvelationEvents.isSummon(mob)
                                && !mob.getPersistentData().m_128471_("PelsaRiaAvelationExecutionActive")).stream()
                .min(Comparator.comparingDouble(owner::m_20280_))
                .orElse(null);
        if (candidate != null) {
            AvelationExecution.start(level, candidate, this, false);
        }
    }

    private void tickTamedFollow() {
        if (LunarTaming.isWandering(this)) {
            return;
        }
        Player owner = LunarTaming.getOwner(this);
        if (owner == null || LunarTaming.isStaying(this)) {
            m_20256_(m_20184_().m_82490_(0.55D));
            return;
        }
        double distance = m_20270_(owner);
        // Beyond 40 blocks the entity moves straight to 1.8 blocks behind the owner along
        // m_20154_() and 1.4 up, with velocity cleared.
        if (distance > 40.0D) {
            Vec3 destination = owner.m_20182_()
                    .m_82549_(owner.m_20154_().m_82490_(-1.8D))
                    .m_82520_(0.0D, 1.4D, 0.0D);
            m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
            m_20256_(Vec3.f_82478_);
        } else if (distance > 5.0D) {
            Vec3 destination = owner.m_20182_().m_82520_(0.0D, 1.75D, 0.0D);
            Vec3 motion = destination.m_82546_(m_20182_());
            if (motion.m_82556_() > 0.01D) {
                // Speed scales with distance and is capped at 0.62. Example: 8 blocks gives 0.52,
                // and from about 9.5 blocks it is capped.
                m_20256_(motion.m_82541_().m_82490_(Math.min(0.62D, distance * 0.065D)));
            }
        } else {
            tickIdleFloat();
        }
    }

    @Override
    public boolean m_6779_(LivingEntity target) {
        // Tamed: never the owner, an ally of the owner, a pet with the same owner or the owner's
        // summon. While wandering, only valid wander hostiles.
        if (LunarTaming.isTamed(this)) {
            Player owner = LunarTaming.getOwner(this);
            if (LunarTaming.isWandering(this) && !LunarGoals.isValidWanderHostile(this, target)) {
                return false;
            }
            return LunarTaming.isValidPetAttackTarget(this, target)
                    && !LunarTaming.sharesOwner(this, target)
                    && (owner == null || !AvelationEvents.isOwnedSummonOf(owner.m_20148_(), target))
                    && (owner == null || (target != owner && !owner.m_7307_(target)));
        }
        // Wild non-summons target only living players that are neither m_5833_() nor m_7500_().
        if (!isMysteryBoxSummon()) {
            return target instanceof Player player
                    && player.m_6084_()
                    && !player.m_5833_()
                    && !player.m_7500_()
                    && super.m_6779_(target);
        }
        return super.m_6779_(target);
    }

    private boolean isSafeBossDestination(ServerLevel level, Vec3 position) {
        // The box is padded 0.15 horizontally and 0.02 vertically, so destinations that nearly
        // touch blocks are rejected.
        AABB moved = m_6972_(m_20089_()).m_20384_(position.f_82479_, position.f_82480_, position.f_82481_).m_82377_(0.15D, 0.02D, 0.15D);
        return level.m_45756_(this, moved);
    }

    private void faceTarget(LivingEntity target) {
        m_21563_().m_24960_(target, 35.0F, 30.0F);
        double dx = target.m_20185_() - m_20185_();
        double dz = target.m_20189_() - m_20189_();
        // Yaw is left unchanged when the horizontal gap is near zero, where the angle is unstable.
        if (dx * dx + dz * dz > 0.001D) {
            float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0F / Math.PI)) - 90.0F;
            // Each call turns 35% of the way toward the target, and body and head follow the same
            // yaw.
            m_146922_(Mth.m_14189_(0.35F, m_146908_(), yaw));
            f_20883_ = m_146908_();
            m_5616_(m_146908_());
        }
    }

}
