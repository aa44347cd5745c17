package com.pelsaria.entity.custom;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.item.ModItems;
import com.pelsaria.sound.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Avelation extends Monster implements LunarMob {
    private static final EntityDataAccessor<Integer> DATA_ATTACK = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_ATTACK_AGE = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_ENRAGED = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_SPAWN_TICKS = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_COMBAT_ACTIVE = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_MYSTERY_BOX_SUMMON = SynchedEntityData.m_135353_(Avelation.class, EntityDataSerializers.f_135035_);

    private final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME, BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    private int attackCooldown = 70;
    private boolean enrageTriggered;
    private boolean ultimateUsed;

    private boolean cloneResolved;
    private boolean cloneCorrect;
    private int cloneResolutionAge;

    private int voiceCooldownTicks;
    @Nullable
    private SoundEvent queuedVoice;
    private int queuedVoiceCooldown;
    private int idleVoiceDelay = 260;
    private int weakenedTicks;
    private boolean forcingDeath;
    private boolean pendingWeakenAfterUltimate;

    private void queueVoice(SoundEvent sound, int cooldownTicks) {
        if (!(this.m_9236_() instanceof ServerLevel)) return;
        // A sound plays at once only if the cooldown has run out and nothing is waiting. Otherwise
        // it replaces any queued sound, so only the latest request survives.
        if (this.voiceCooldownTicks <= 0 && this.queuedVoice == null) {
            this.playVoice(sound, cooldownTicks);
        } else {
            this.queuedVoice = sound;
            this.queuedVoiceCooldown = cooldownTicks;
        }
    }

    /**
     * Phase transition lines drop whatever was queued so they cannot be followed by a stale line
     * from the previous phase.
     */
    private void playPhaseTransitionVoice(SoundEvent sound, int cooldownTicks) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        this.queuedVoice = null;
        this.queuedVoiceCooldown = 0;
        this.voiceCooldownTicks = cooldownTicks + 12;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, 3.0F, 1.0F);
    }

    /**
     * Unlike the other paths, the death line adds no 12 tick gap.
     */
    private void playDeathVoice(SoundEvent sound, int cooldownTicks) {
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        this.queuedVoice = null;
        this.queuedVoiceCooldown = 0;
        this.voiceCooldownTicks = cooldownTicks;
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, 3.0F, 1.0F);
    }

    private void tickVoiceController() {
        if (this.voiceCooldownTicks > 0) {
            this.voiceCooldownTicks--;
        }
        // A queued sound waits its own cooldown plus a 12 tick gap. For example, a queued cooldown
        // of 62 blocks the next voice for 74 ticks.
        if (this.voiceCooldownTicks <= 0 && this.queuedVoice != null && this.m_9236_() instanceof ServerLevel level) {
            SoundEvent sound = this.queuedVoice;
            int cooldown = this.queuedVoiceCooldown;
            this.queuedVoice = null;
            this.queuedVoiceCooldown = 0;
            this.voiceCooldownTicks = cooldown + 12;
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, 3.0F, 1.0F);
        }
    }

    private void playAttackVoice(int attack) {
        boolean phaseTwo = this.isEnraged();
        switch (attack) {
            case 1, 2 -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_CARD_THROW_P2.get() : ModSounds.AVELATION_VOICE_CARD_THROW_P1.get(), phaseTwo ? 89 : 62);
            case 3 -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_CHIP_RAIN_P2.get() : ModSounds.AVELATION_VOICE_CHIP_RAIN_P1.get(), phaseTwo ? 89 : 65);
            case 4 -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_WHIP_P2.get() : ModSounds.AVELATION_VOICE_WHIP_P1.get(), phaseTwo ? 52 : 43);
            case 5 -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_CLONE_START_P2.get() : ModSounds.AVELATION_VOICE_CLONE_START_P1.get(), phaseTwo ? 108 : 83);
            case 6 -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_MYSTERY_BOX_P2.get() : ModSounds.AVELATION_VOICE_MYSTERY_BOX_P1.get(), phaseTwo ? 76 : 65);
            case 7 -> this.playVoice(phaseTwo ? ModSounds.AVELATION_VOICE_SCYTHE_P2.get() : ModSounds.AVELATION_VOICE_SCYTHE_P1.get(), phaseTwo ? 48 : 43);
            default -> {
            }
        }
    }

    private void play(ServerLevel level, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), sound, SoundSource.HOSTILE, volume, pitch);
    }

    private void playAt(ServerLevel level, Vec3 point, SoundEvent sound, float volume, float pitch) {
        level.m_6263_(null, point.f_82479_, point.f_82480_, point.f_82481_, sound, SoundSource.HOSTILE, volume, pitch);
    }

    public static Vector3f red() { return new Vector3f(0.970F, 0.018F, 0.030F); }
    public static Vector3f black() { return new Vector3f(0.022F, 0.008F, 0.014F); }

    @Override
    public void m_21153_(float health) {
        super.m_21153_(health);
        // bossEvent is set by a field initializer. A call to this override during superclass
        // construction would see it null, and the check guards that case.
        if (this.bossEvent != null && !this.m_9236_().f_46443_) this.syncBossPresentation();
    }

    /**
     * While attack 5 runs and m_20145_ is true, this returns false.
     */
    @Override public boolean m_6087_() {
        if (this.getAttackState() == 5 && this.m_20145_()) {
            return false;
        }
        return super.m_6087_();
    }

    /**
     * The lethal-hit check runs after the attack 8 reduction but before the card field and clone
     * multipliers. So a hit at or above current health starts a phase change even if a card field
     * would have shrunk it. Mystery box summons, tamed mobs and forced deaths skip all phase
     * handling.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (this.isUltimateActive()) return false;
        // While weakened and wild, all damage is refused unless forceFinalDeath has set
        // forcingDeath.
        if (!this.forcingDeath && !LunarTaming.isTamed(this) && this.weakenedTicks > 0) return false;

        // Cannot be hurt while hidden during the clone attack.
        if (!this.m_9236_().f_46443_ && this.getAttackState() == 5 && this.m_20145_()) {
            return false;
        }

        // Attack 8 cuts damage to 1 percent. For example, 50 becomes 0.5.
        if (this.getAttackState() == 8) amount *= 0.01F;

        if (!this.m_9236_().f_46443_ && !this.forcingDeath && !this.isMysteryBoxSummon() && !LunarTaming.isTamed(this) && amount >= this.m_21223_()) {
            LivingEntity transitionTarget = this.m_5448_();
            Entity possibleAttacker = source.m_7639_();
            // The live current target is preferred. Otherwise the attacking living entity becomes
            // the target of the transition attack.
            if ((transitionTarget == null || !transitionTarget.m_6084_()) && possibleAttacker instanceof LivingEntity candidate) {
                transitionTarget = candidate;
            }

            // The first lethal hit never kills. It enrages, switches to phase two stats and starts
            // attack 8, keeping current health.
            if (!this.enrageTriggered) {
                this.enrageTriggered = true;
                this.ultimateUsed = false;
                this.pendingWeakenAfterUltimate = false;
                this.f_19804_.m_135381_(DATA_ENRAGED, true);
                this.applyPhaseTwoStats(true);
                if (this.getAttackState() != 0) this.finishAttack();
                this.startAttack(8, transitionTarget);
                this.syncBossPresentation();
                return true;
            }

            // The second lethal hit sets health to 1 and starts attack 9.
            // pendingWeakenAfterUltimate records that the weakened state should follow.
            if (!this.ultimateUsed) {
                this.m_21153_(1.0F);
                this.ultimateUsed = true;
                this.pendingWeakenAfterUltimate = true;
                if (this.getAttackState() != 0) this.finishAttack();
                this.startAttack(9, transitionTarget);
                this.syncBossPresentation();
                return true;
            }

            // Every lethal hit after both transitions leaves the mob weakened at 1 health instead
            // of dead.
            this.enterWeakenedTamingState(source);
            return true;
        }

        // A card field cuts damage to 20 percent, so 10 becomes 2.
        if (this.hasActiveCardField()) amount *= 0.2F;
        // Only a correct clone resolution, 20 to 94 ticks after it resolved inclusive, adds 15
        // percent. For example, 10 becomes 11.5.
        if (this.getAttackState() == 5 && this.cloneResolved && this.cloneCorrect && this.cloneResolutionAge >= 20 && this.cloneResolutionAge <= 94) {
            amount *= 1.15F;
        }

        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !this.m_9236_().f_46443_) this.syncBossPresentation();
        // No hurt voice plays during attack 8.
        if (hurt && !this.m_9236_().f_46443_ && this.m_6084_() && this.getAttackState() != 8) {
            this.playVoice(this.isEnraged() ? ModSounds.AVELATION_VOICE_HURT_P2.get() : ModSounds.AVELATION_VOICE_HURT_P1.get(), this.isEnraged() ? 58 : 56);
        }
        return hurt;
    }

    public boolean isWeakenedForTaming() {
        return !LunarTaming.isTamed(this) && !this.isMysteryBoxSummon() && this.weakenedTicks > 0 && this.m_21223_() <= 1.0F;
    }

    /**
     * Health is pinned to 1 and weakenedTicks set to 100 before the attack state and target are
     * cleared. isWeakenedForTaming needs both.
     */
    private void enterWeakenedTamingState(@Nullable DamageSource source) {
        this.m_21153_(1.0F);
        this.weakenedTicks = 100;

        if (this.m_9236_() instanceof ServerLevel level) {
            this.cleanupEncounter(level);
            level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(), SoundEvents.f_276532_, SoundSource.HOSTILE, 1.0F, 0.72F);
            level.m_8767_(ParticleTypes.f_123750_, this.m_20185_(), this.m_20186_() + 1.8, this.m_20189_(), 10, 0.45D, 0.55D, 0.45D, 0.08D);
        }

        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        this.f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
        this.m_6842_(false);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20331_(false);

        Entity attacker = source != null ? source.m_7639_() : null;
        // The player is either the direct attacker or the owner of an attacking mob. It is only
        // messaged when the level is not a ServerLevel.
        Player player = attacker instanceof Player direct ? direct : (attacker instanceof Mob petMob ? LunarTaming.getOwner(petMob) : null);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            for (ServerPlayer nearbyPlayer : serverLevel.m_6907_()) {
                // Players that are not alive, or are beyond 1024 by m_20280_, do not get the
                // message.
                if (!nearbyPlayer.m_6084_() || nearbyPlayer.m_20280_(this) > 1024.0D) continue;
                nearbyPlayer.m_5661_(Component.m_237115_("entity.pelsaria.avelation.weakened").m_130940_(ChatFormatting.RED), false);
            }
        } else if (player != null) {
            player.m_5661_(Component.m_237115_("entity.pelsaria.avelation.weakened").m_130940_(ChatFormatting.RED), false);
        }

        this.syncBossPresentation();
    }

    /**
     * Taming resets everything to phase one, clears combat and spawn data, and hides the boss bar.
     */
    public void onTamedBy(Player player) {
        if (this.m_9236_() instanceof ServerLevel level) this.cleanupEncounter(level);

        this.weakenedTicks = 0;
        this.enrageTriggered = false;
        this.ultimateUsed = false;
        this.pendingWeakenAfterUltimate = false;
        this.f_19804_.m_135381_(DATA_ENRAGED, false);
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        this.f_19804_.m_135381_(DATA_COMBAT_ACTIVE, false);
        this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);

        this.m_6842_(false);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(true);
        this.m_6710_(null);
        this.attackCooldown = 55;

        this.applyPhaseOneStats(true);
        this.bossEvent.m_8321_(false);

        player.m_5661_(Component.m_237115_("message.pelsaria.avelation_tamed").m_130940_(ChatFormatting.GOLD), false);
        this.syncBossPresentation();
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Wild mobs that are not weakened ignore interaction. The stay command is checked before
        // and after the superclass handling.
        if (!LunarTaming.isTamed(this) && !this.isWeakenedForTaming()) return InteractionResult.PASS;

        InteractionResult stayResult = LunarTaming.handlePlainStayCommand(this, player, hand);
        if (stayResult != InteractionResult.PASS) return stayResult;

        InteractionResult vanillaResult = super.m_6071_(player, hand);
        if (vanillaResult != InteractionResult.PASS) return vanillaResult;

        return LunarTaming.handleStayAfterVanillaPass(this, player);
    }

    @Override
    public boolean m_214076_(ServerLevel level, LivingEntity victim) {
        boolean result = super.m_214076_(level, victim);
        this.playVoice(this.isEnraged() ? ModSounds.AVELATION_VOICE_KILL_P2.get() : ModSounds.AVELATION_VOICE_KILL_P1.get(), this.isEnraged() ? 72 : 91);
        return result;
    }

    /**
     * Summons and tamed mobs drop nothing extra. Each of the four bonus items is an independent
     * roll against 0.25.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);

        if (this.isMysteryBoxSummon() || LunarTaming.isTamed(this)) return;

        this.m_19983_(new ItemStack(ModItems.FINAL_JOKE.get(), 1));
        this.m_19983_(new ItemStack(ModItems.CHAOS_ENERGY.get(), 2 + this.f_19796_.m_188503_(3)));

        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.JESTERS_GARB.get());
        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.HAND_OF_ELATION.get());
        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.UNLIMITED_JOYWORKS.get());
        if (this.f_19796_.m_188501_() < 0.25F) this.m_19998_(ModItems.PUPPETEERS_DOLL.get());
    }

    /**
     * Only wild, non-summoned instances add players to the boss bar. Removal on m_6452_ happens
     * always.
     */
    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        if (!this.isMysteryBoxSummon() && !LunarTaming.isTamed(this)) this.bossEvent.m_6543_(player);
        this.syncBossPresentation();
    }

    @Override public void m_6452_(ServerPlayer player) { super.m_6452_(player); this.bossEvent.m_6539_(player); }

    /**
     * This calls the superclass damage directly, so the phase and weaken logic in m_6469_ cannot
     * intercept. forcingDeath is held for the duration so any call into the override meanwhile
     * also lets damage through. If the damage is refused while still alive, health is zeroed and
     * m_6667_ runs directly.
     */
    private void forceFinalDeath(DamageSource source) {
        if (this.m_9236_().f_46443_ || !this.m_6084_()) return;
        this.forcingDeath = true;
        this.m_20331_(false);
        this.m_21557_(false);
        boolean accepted = super.m_6469_(source, Float.MAX_VALUE);
        if (!accepted && this.m_6084_()) {
            this.m_21153_(0.0F);
            this.m_6667_(source);
        }
        this.forcingDeath = false;
    }

    @Override public void m_6667_(DamageSource source) {
        // A mystery box summon whose fade starts returns here, skipping the death voice, encounter
        // cleanup and the superclass death handling.
        if (!this.m_9236_().f_46443_ && this.isMysteryBoxSummon() && AvelationEvents.beginSummonFade(this)) return;
        if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) {
            this.playDeathVoice(ModSounds.AVELATION_VOICE_DEATH.get(), 47);
            this.cleanupEncounter(level);
        }
        super.m_6667_(source);
    }

    /**
     * Cleanup runs on the server only while m_213877_ is still false.
     */
    @Override public void m_142687_(Entity.RemovalReason reason) { if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level && !this.m_213877_()) this.cleanupEncounter(level); super.m_142687_(reason); }

    public boolean m_5545_(LevelAccessor level, MobSpawnType reason) {
        return true;
    }

    public boolean m_6914_(LevelReader level) {
        return true;
    }

    // Never takes fall damage.
    @Override
    public boolean m_142535_(float fallDistance, float multiplier, DamageSource source) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("AvelationEnrageTriggered", this.enrageTriggered);
        tag.m_128379_("AvelationUltimateUsed", this.ultimateUsed);
        tag.m_128379_("AvelationPendingWeakenAfterUltimate", this.pendingWeakenAfterUltimate);
        tag.m_128405_("AvelationAttackCooldown", this.attackCooldown);
        tag.m_128405_("AvelationVoiceCooldown", this.voiceCooldownTicks);
        tag.m_128405_("AvelationIdleVoiceDelay", this.idleVoiceDelay);
        tag.m_128379_("AvelationMysteryBoxSummon", this.isMysteryBoxSummon());
        tag.m_128405_("AvelationWeakenedTicks", this.weakenedTicks);
        LunarTaming.writePetSaveData(this, tag);
    }

    /**
     * Pet data is read first because the isTamed checks below depend on it. The attack state is
     * always reset to 0 on load, so any attack in progress is dropped.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        LunarTaming.readPetSaveData(this, tag);
        this.enrageTriggered = tag.m_128471_("AvelationEnrageTriggered");
        this.ultimateUsed = tag.m_128471_("AvelationUltimateUsed");
        this.pendingWeakenAfterUltimate = tag.m_128471_("AvelationPendingWeakenAfterUltimate");
        // A missing key gives 55, not the field's initial 70. Saved negative cooldowns and delays
        // are clamped to 0.
        this.attackCooldown = tag.m_128441_("AvelationAttackCooldown") ? tag.m_128451_("AvelationAttackCooldown") : 55;
        this.voiceCooldownTicks = Math.max(0, tag.m_128451_("AvelationVoiceCooldown"));
        this.idleVoiceDelay = tag.m_128441_("AvelationIdleVoiceDelay") ? Math.max(0, tag.m_128451_("AvelationIdleVoiceDelay")) : 260;
        this.f_19804_.m_135381_(DATA_MYSTERY_BOX_SUMMON, tag.m_128471_("AvelationMysteryBoxSummon"));
        this.weakenedTicks = Math.max(0, tag.m_128451_("AvelationWeakenedTicks"));

        // Summons are capped at 20 max health and marked as having used the ultimate. The
        // lethal-hit path already skips summons.
        if (this.isMysteryBoxSummon()) {
            this.enrageTriggered = false;
            this.ultimateUsed = true;
            this.pendingWeakenAfterUltimate = false;
            this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
            AttributeInstance hp = this.m_21051_(Attributes.f_22276_);
            if (hp != null) hp.m_22100_(20.0);
            if (this.m_21223_() > 20.0F) this.m_21153_(20.0F);
        } else if (LunarTaming.isTamed(this)) {
            this.weakenedTicks = 0;
            this.enrageTriggered = false;
            this.ultimateUsed = false;
            this.pendingWeakenAfterUltimate = false;
            this.f_19804_.m_135381_(DATA_SPAWN_TICKS, 0);
            this.applyPhaseOneStats(false);
        } else if (this.enrageTriggered) {
            this.applyPhaseTwoStats(false);
        } else {
            this.applyPhaseOneStats(false);
        }

        // A saved pending weaken after the ultimate becomes the weakened, tamable state.
        if (this.pendingWeakenAfterUltimate && !LunarTaming.isTamed(this) && !this.isMysteryBoxSummon()) {
            this.pendingWeakenAfterUltimate = false;
            // Math.max keeps a longer saved weaken time rather than cutting it back to 100.
            this.weakenedTicks = Math.max(this.weakenedTicks, 100);
            this.m_21153_(1.0F);
        }

        // A wild mob loaded while weakened comes back at exactly 1 health, which
        // isWeakenedForTaming requires.
        if (this.weakenedTicks > 0 && !LunarTaming.isTamed(this)) {
            this.m_21153_(1.0F);
            this.m_20331_(false);
            this.m_21557_(false);
        } else {
            this.m_20331_(false);
        }

        this.f_19804_.m_135381_(DATA_ENRAGED, this.enrageTriggered);
        this.f_19804_.m_135381_(DATA_ATTACK, 0);
        this.f_19804_.m_135381_(DATA_ATTACK_AGE, 0);
        this.clearCardField();
        this.deactivateDomain();
        if (!this.m_9236_().f_46443_) this.syncBossPresentation();
    }

    /**
     * Both the start and continue checks fail once tamed or weakened, so an existing player target
     * is also dropped.
     */
    private static final class WildPlayerTargetGoal extends NearestAttackableTargetGoal<Player> {
        private final Avelation avelation;

        private WildPlayerTargetGoal(Avelation avelation) {
            super(avelation, Player.class, false);
            this.avelation = avelation;
        }

        @Override
        public boolean m_8036_() {
            return !LunarTaming.isTamed(this.avelation) && !this.avelation.isWeakenedForTaming() && super.m_8036_();
        }

        @Override
        public boolean m_8045_() {
            return !LunarTaming.isTamed(this.avelation) && !this.avelation.isWeakenedForTaming() && super.m_8045_();
        }
    }
}
