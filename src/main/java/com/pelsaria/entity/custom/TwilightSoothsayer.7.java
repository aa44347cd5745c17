/*
 * A hostile caster mob with lunar-tier star effects that throws tarot card projectiles, charges
 * and summons two Lunarborn guards, plays voice lines under a shared cooldown, and can be tamed
 * once weakened. The three attack paths share one busy gate: a nonzero action buffer, summon
 * charge, mirror summon delay, or an active mirror blocks both the card throw and the start of a
 * summon charge. Voice methods all go through one countdown, so only one line plays at a time
 * unless a forced line overrides it. Idle chatter stops while the fate ultimate is active, whether
 * that is seen through the server field or the synced flag. Spawn setup resets the attack
 * cooldowns, and saving writes most counters plus every tracked player's fate state into the
 * entity tag.
 */
package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

public class TwilightSoothsayer extends Monster implements LunarMob {

    /**
     * Synced boolean for whether fate is active; idle voice checks read it alongside the
     * server-side fateUltimateActive field, and either one being set mutes idle lines.
     */
    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);

    /**
     * Starts at 400 ticks and is reset through BossBalanceController both on spawn and whenever a
     * summon charge begins.
     */
    private int summonCooldown = 400;
    private int weakenedTicks;
    private int mirrorCooldown = 20;
    /**
     * Set to 30 when a charge starts; while nonzero it also blocks card throws and new charges.
     */
    private int summonChargeTicks;
    /**
     * Holds the padded length of the last voice line, in ticks, so playVoice refuses to start
     * another line until it runs out.
     */
    private int voiceCooldownTicks;
    private int actionBufferTicks;
    private int tarotCooldown = 40;
    private int ritualCooldown = 100;
    private @Nullable UUID pendingMirrorTargetUuid;
    private int mirrorSummonDelayTicks;
    private int phaseTransformTicks;
    private boolean phaseTwoTriggered;
    private boolean fateUltimateUsed;
    private boolean fateUltimateActive;
    private boolean fateAnySuccess;
    private int fateStage;
    private int fateTicksRemaining;
    private int fateSkullTicks;
    private double fateX;
    private double fateY;
    private double fateZ;
    private int fateSeed;
    private boolean relicFateSkull;
    private boolean fateTimeCaptured;
    private long fatePreviousDayTime;
    /**
     * Per-player fate state keyed by UUID; save iterates the map's values, so the order in the
     * saved list follows HashMap order.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();

    /**
     * Returns true only when a card was actually created and added to the level; every early exit
     * returns false so the caller can retry later.
     */
    private boolean throwTarotCard(LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        // Same busy gate as startSummonCharge, so a throw never overlaps a charge, a pending
        // mirror summon or a live mirror.
        if (actionBufferTicks > 0 || summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror()) {
            return false;
        }

        TarotCard card = ModEntities.TAROT_CARD.get().m_20615_(serverLevel);
        if (card == null) {
            return false;
        }

        startSpellGesture(3);
        Vec3 look = m_20154_();
        // Horizontal vector at right angles to the look direction, built as (-z, 0, x) and
        // normalized; for a look of (1, 0, 0) it is (0, 0, 1). A straight-up look gives a
        // zero-length vector here, so the side offset drops out.
        Vec3 side = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
        // Spawn point at 56% of body height, 0.38 blocks forward and 0.28 blocks along the
        // negative side vector.
        Vec3 spawn = new Vec3(m_20185_(), m_20227_(0.56), m_20189_())
                .m_82549_(look.m_82490_(0.38))
                .m_82549_(side.m_82490_(-0.28));
        // Aims at the target's eye position rather than its feet.
        Vec3 aim = target.m_146892_().m_82546_(spawn);
        // Squared length below 1e-6 means the target's eyes are within 0.001 blocks of the spawn
        // point, so there is no direction to normalize and the throw is abandoned.
        if (aim.m_82556_() < 1.0E-6) {
            return false;
        }
        Vec3 direction = aim.m_82541_();
        card.m_5602_(this);
        card.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, m_146908_(), m_146909_());
        // Launch speed of 0.86 blocks per tick along the aim.
        card.m_20256_(direction.m_82490_(0.86));
        // Small steady acceleration along the throw direction
        card.f_36813_ = direction.f_82479_ * 0.015;
        card.f_36814_ = direction.f_82480_ * 0.015;
        card.f_36815_ = direction.f_82481_ * 0.015;
        serverLevel.m_7967_(card);
        serverLevel.m_6263_(null, m_20185_(), m_20188_(), m_20189_(), ModSounds.MAGIC_SHOOT.get(), SoundSource.HOSTILE, 0.75F, 1.45F);
        // A single burst of 6 star particles, spread 0.12 on each axis and tinted by the lunar
        // tier's colour.
        serverLevel.m_8767_(new StarParticleOptions(getLunarTier().starColor(serverLevel.f_46441_), 0.25F), spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 6, 0.12, 0.12, 0.12, 0.07);
        return true;
    }

    /**
     * Starts the 30-tick charge. The summon cooldown is reset here, when charging begins, not when
     * the guards appear.
     */
    private void startSummonCharge() {
        if (actionBufferTicks > 0 || summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror()) {
            return;
        }
        summonChargeTicks = 30;
        setSummonChargingAnimation(true);
        summonCooldown = BossBalanceController.cooldown(this, 3, 400);
        if (m_9236_() instanceof ServerLevel serverLevel) {
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.SOOTHSAYER_STAR_CHARGEUP.get(), SoundSource.HOSTILE, 1.1F, 1.0F);
        }
    }

    public void onEnemyKilled() {
        SoundSource source = LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
        if (LunarTaming.isTamed(this)) {
            if (f_19796_.m_188499_()) {
                playVoice(ModSounds.SOOTHSAYER_TAMED_LINE.get(), 31 + 6, source);
            } else {
                playVoice(ModSounds.SOOTHSAYER_TAMED_ENEMY_KILLED_NEW.get(), 80 + 6, source);
            }
            return;
        }

        // A roll of 0–2 picks a numbered line and 3 falls to the default, giving each line a 25%
        // chance.
        switch (f_19796_.m_188503_(4)) {
            case 0 -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_1.get(), 59 + 6, source);
            case 1 -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_2.get(), 55 + 6, source);
            case 2 -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_3.get(), 51 + 6, source);
            default -> playVoice(ModSounds.SOOTHSAYER_ENEMY_KILLED_NEW.get(), 77 + 6, source);
        }
    }

    /**
     * Fifty-fifty between two mirror-summon lines; the second holds the voice cooldown much longer
     * (119 ticks against 67).
     */
    public void playMirrorSummonVoice() {
        SoundSource source = LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
        if (f_19796_.m_188499_()) {
            playVoice(ModSounds.SOOTHSAYER_MIRROR_SUMMON_1.get(), 61 + 6, source);
        } else {
            playVoice(ModSounds.SOOTHSAYER_MIRROR_SUMMON_2.get(), 113 + 6, source);
        }
    }

    private void playStarSummonVoice() {
        switch (f_19796_.m_188503_(3)) {
            case 0 -> playVoice(ModSounds.SOOTHSAYER_STAR_SUMMON_1.get(), 51 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
            case 1 -> playVoice(ModSounds.SOOTHSAYER_STAR_SUMMON_2.get(), 54 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
            default -> playVoice(ModSounds.SOOTHSAYER_STAR_SUMMON_3.get(), 30 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        }
    }

    private void playHurtVoice() {
        if (f_19796_.m_188499_()) {
            playVoice(ModSounds.SOOTHSAYER_HURT_1.get(), 35 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        } else {
            playVoice(ModSounds.SOOTHSAYER_HURT_2.get(), 65 + 6, LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
        }
    }

    private void playIdleVoice() {
        if (fateUltimateActive || f_19804_.m_135370_(DATA_FATE_ACTIVE)) {
            return;
        }
        SoundSource source = LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE;
        if (LunarTaming.isTamed(this)) {
            // Tamed idle: a 1-in-5 chance of the short line, otherwise the longer one.
            if (f_19796_.m_188503_(5) == 0) {
                playVoice(ModSounds.SOOTHSAYER_TAMED_IDLE_LINE.get(), 96 + 6, source);
            } else {
                playVoice(ModSounds.SOOTHSAYER_TAMED_IDLE_NEW.get(), 244 + 6, source);
            }
            return;
        }

        // Wild idle: half the time the long line; otherwise one of five lines chosen evenly, so
        // each numbered line has a 10% overall chance.
        if (f_19796_.m_188499_()) {
            playVoice(ModSounds.SOOTHSAYER_IDLE_NEW.get(), 256 + 6, source);
            return;
        }

        switch (f_19796_.m_188503_(5)) {
            case 0 -> playVoice(ModSounds.SOOTHSAYER_IDLE_1.get(), 67 + 6, source);
            case 1 -> playVoice(ModSounds.SOOTHSAYER_IDLE_2.get(), 69 + 6, source);
            case 2 -> playVoice(ModSounds.SOOTHSAYER_IDLE_3.get(), 65 + 6, source);
            case 3 -> playVoice(ModSounds.SOOTHSAYER_IDLE_4.get(), 71 + 6, source);
            default -> playVoice(ModSounds.SOOTHSAYER_IDLE_5.get(), 39 + 6, source);
        }
    }

    public void playArcanaBurstWindupVoice() {
        playVoice(ModSounds.SOOTHSAYER_ARCANA_BURST_WINDUP_VOICE.get(), 60 + 6,
                LunarTaming.isTamed(this) ? SoundSource.NEUTRAL : SoundSource.HOSTILE);
    }

    /**
     * Returns false without playing when another line still holds the cooldown or when running
     * client-side. On success the cooldown is set to the padded duration, e.g. 65 ticks for a
     * 59-tick line.
     */
    private boolean playVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (voiceCooldownTicks > 0 || !(m_9236_() instanceof ServerLevel serverLevel)) {
            return false;
        }
        voiceCooldownTicks = durationWithPaddingTicks;
        serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, source, 1.22F, 1.0F);
        return true;
    }

    /**
     * Ignores and overwrites any running voice cooldown, so it can start over a line that is still
     * playing.
     */
    private void playForcedVoice(SoundEvent sound, int durationWithPaddingTicks, SoundSource source) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        voiceCooldownTicks = durationWithPaddingTicks;
        serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), sound, source, 1.22F, 1.0F);
    }

    /**
     * Places two guards 1.7 blocks away at the body yaw minus and plus 0.9 radians. Voice and
     * effects run only if at least one guard enters the world.
     */
    private void summonLunarbornGuards(LivingEntity target) {
        if (!(m_9236_() instanceof ServerLevel serverLevel)) {
            return;
        }
        // Passed to each guard as the owner it protects; null when the mob is wild.
        UUID protectedOwner = LunarTaming.isTamed(this) ? LunarTaming.getOwnerUUID(this) : null;
        int spawned = 0;
        for (int i = 0; i < 2; i++) {
            Lunarborn guard = ModEntities.LUNARBORN.get().m_20615_(serverLevel);
            if (guard == null) {
                continue;
            }
            double angle = Math.toRadians(m_146908_()) + (i == 0 ? -0.9 : 0.9);
            double x = m_20185_() + Math.cos(angle) * 1.7;
            double z = m_20189_() + Math.sin(angle) * 1.7;
            BlockPos pos = BlockPos.m_274561_(x, m_20186_(), z);
            guard.m_7678_(x, m_20186_() + 0.35, z, m_146908_(), 0.0F);
            // Skips a guard whose bounding box would collide at its chosen spot; the other guard
            // is still tried.
            if (!serverLevel.m_45756_(guard, guard.m_20191_())) {
                continue;
            }
            // Finalizes spawn data before marking and adding the guard, so the guard markings are
            // applied after spawn setup has run.
            ForgeEventFactory.onFinalizeSpawn(guard, serverLevel, serverLevel.m_6436_(pos), MobSpawnType.MOB_SUMMONED, null, null);
            guard.markAsGuard(320, protectedOwner, m_20148_());
            LunarSpawner.markSummonedBy(guard, "twilight_soothsayer");
            // Leaves a protected target alone, so tamed guards do not turn on what they guard.
            if (!guard.isGuardProtected(target)) {
                guard.m_6710_(target);
            }
            // Counts only guards the level actually accepted.
            if (serverLevel.m_8860_(guard)) {
                spawned++;
            }
        }
        if (spawned > 0) {
            playStarSummonVoice();
            serverLevel.m_6263_(null, m_20185_(), m_20186_(), m_20189_(), ModSounds.PROJECTILE_SUMMON.get(), SoundSource.HOSTILE, 0.75F, 0.78F);
            // Eighteen separate single-particle sends around mid-body, each with its own random
            // tier colour.
            for (int i = 0; i < 18; i++) {
                serverLevel.m_8767_(
                        new StarParticleOptions(getLunarTier().starColor(serverLevel.f_46441_), 0.48F),
                        m_20185_(), m_20227_(0.55), m_20189_(), 1, 0.55, 0.55, 0.55, 0.22
                );
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Wild mobs that are not weakened ignore interaction. Otherwise the plain stay command
        // goes first, then the inherited handling, and the stay fallback runs only when both pass.
        if (!LunarTaming.isTamed(this) && !isWeakenedForTaming()) {
            return InteractionResult.PASS;
        }
        InteractionResult command = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (command != InteractionResult.PASS) {
            return command;
        }
        InteractionResult vanilla = super.m_6071_(player, hand);
        if (vanilla != InteractionResult.PASS) {
            return vanilla;
        }
        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    protected @Nullable SoundEvent m_7515_() {
        // No automatic ambient sound; idle lines come from m_8032_ through the voice cooldown
        // instead.
        return null;
    }

    @Override
    public void m_8032_() {
        // Voice playback runs only on the server, and is suppressed while fate is active.
        if (!m_9236_().f_46443_) {
            if (fateUltimateActive || f_19804_.m_135370_(DATA_FATE_ACTIVE)) {
                return;
            }
            LivingEntity target = this.m_5448_();
            // Idle chatter only when there is no target or the target is dead.
            if (target == null || !target.m_6084_()) {
                playIdleVoice();
            }
        }
    }

    @Override
    public float m_6100_() {
        return 1.0F;
    }

    @Override
    public int m_8100_() {
        // Ambient trigger interval of 180 ticks.
        return 180;
    }

    @Override
    protected @Nullable SoundEvent m_7975_(DamageSource damageSource) {
        // Returns no default hurt sound.
        return null;
    }

    @Nullable
    @Override
    public SpawnGroupData m_6518_(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData groupData,
            @Nullable CompoundTag dataTag
    ) {
        // Runs the inherited spawn setup first, then resets every attack timer to its starting
        // value and clears any pending mirror target.
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, dataTag);
        markPendingSpawnEffects();
        this.summonCooldown = BossBalanceController.cooldown(this, 3, 400);
        this.mirrorCooldown = 20;
        this.mirrorSummonDelayTicks = 0;
        this.pendingMirrorTargetUuid = null;
        this.tarotCooldown = 40;
        this.ritualCooldown = 100;
        return data;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Inherited data and pet data come first, then the counters and fate fields under their
        // own keys; each fate player state writes its own entry into the list.
        super.m_7380_(tag);
        LunarTaming.writePetSaveData(this, tag);
        tag.m_128405_("SoothsayerSummonCooldown", summonCooldown);
        tag.m_128405_("SoothsayerWeakenedTicks", weakenedTicks);
        tag.m_128405_("SoothsayerMirrorCooldown", mirrorCooldown);
        tag.m_128405_("SoothsayerSummonCharge", summonChargeTicks);
        tag.m_128405_("SoothsayerVoiceCooldown", voiceCooldownTicks);
        tag.m_128405_("SoothsayerActionBuffer", actionBufferTicks);
        tag.m_128405_("SoothsayerRitualCooldown", ritualCooldown);
        tag.m_128379_("CatheryllaPhaseTwo", phaseTwoTriggered);
        tag.m_128405_("CatheryllaPhaseTransformTicks", phaseTransformTicks);
        tag.m_128379_("CatheryllaFateUsed", fateUltimateUsed);
        tag.m_128379_("CatheryllaFateActive", fateUltimateActive);
        tag.m_128405_("CatheryllaFateStage", fateStage);
        tag.m_128405_("CatheryllaFateRemaining", fateTicksRemaining);
        tag.m_128405_("CatheryllaFateSkullTicks", fateSkullTicks);
        tag.m_128347_("CatheryllaFateX", fateX);
        tag.m_128347_("CatheryllaFateY", fateY);
        tag.m_128347_("CatheryllaFateZ", fateZ);
        tag.m_128405_("CatheryllaFateSeed", fateSeed);
        tag.m_128379_("CatheryllaFateAnySuccess", fateAnySuccess);
        tag.m_128379_("CatheryllaRelicFateSkull", this.relicFateSkull);
        tag.m_128379_("CatheryllaFateTimeCaptured", this.fateTimeCaptured);
        tag.m_128356_("CatheryllaFatePreviousDayTime", this.fatePreviousDayTime);
        ListTag fatePlayerTags = new ListTag();
        for (FatePlayerState state : fatePlayers.values()) {
            fatePlayerTags.add(state.save());
        }
        tag.m_128365_("CatheryllaFatePlayers", fatePlayerTags);
    }
}
