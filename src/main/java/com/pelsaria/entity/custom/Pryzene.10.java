package com.pelsaria.entity.custom;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.sound.ModSounds;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

public class Pryzene extends Monster implements LunarMob {
    private int voiceCooldownTicks;
    private boolean ultimateUsed;
    private double domainX;
    private double domainY;
    private double domainZ;
    /**
     * Long.MIN_VALUE means no day time is saved. It is never written to the tag, so an absent key
     * stands for no saved time.
     */
    private long savedDomainDayTime = Long.MIN_VALUE;
    private int crystalHideCooldown;
    private int weakenedTicks;
    private int supportCombatTicks;
    private int tamedCombatExitTicks;
    private int supportFieldCooldown;
    private boolean emergencyUsedThisCombat;
    private long tamedRescueCooldownUntil;
    private int tamedAscendantGraceTicks;
    private boolean tamedDeathSupernovaPending;
    private boolean tamedRelicSupernova;
    /**
     * Starts at -1 so that the first phase-one lightning call plays the first line of the
     * rotation.
     */
    private int lastPlayedPhaseOneLightning = -1;

    private void playHurtVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            // The second argument equals the number of arms in the switch below. Keep the two in
            // step when lines are added or removed.
            switch (chooseVoiceVariant(1, 3)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_HURT1.get(), 46, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_HURT2.get(), 35, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_HURT_ASCENDANT.get(), 41, source);
            }
        } else {
            switch (chooseVoiceVariant(1, 2)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_HURT1.get(), 46, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_HURT2.get(), 35, source);
            }
        }
    }

    private void playDeathVoice() {
        // A tamed death plays its own line and sends the owner a farewell. When no owner is found,
        // only the line plays.
        if (LunarTaming.isTamed(this)) {
            playForcedVoice(ModSounds.PRYZENE_VOICE_TAMED_DEATH.get(), 47, voiceSource());
            Player owner = LunarTaming.getOwner(this);
            if (owner != null) {
                TextColor teal = TextColor.m_131266_(0x63F4E5);
                TextColor pink = TextColor.m_131266_(0xFF67D8);
                Component farewell = Component.m_237113_("See you tomorrow, ")
                        .m_130938_(style -> style.m_131148_(teal))
                        .m_7220_(owner.m_7755_().m_6881_()
                        .m_130938_(style -> style.m_131148_(pink).m_131136_(true)))
                        .m_7220_(Component.m_237113_("...")
                        .m_130938_(style -> style.m_131148_(teal)));
                // This is sent to the owner alone, not broadcast.
                owner.m_213846_(farewell);
            }
        } else {
            playForcedVoice(ModSounds.PRYZENE_VOICE_DEATH.get(), 58, voiceSource());
        }
    }

    public void onEnemyKilled() {
        SoundSource source = voiceSource();
        if (LunarTaming.isTamed(this)) {
            // Tamed kills draw from seven lines, including both untamed kill lines.
            switch (chooseVoiceVariant(2, 7)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_KILL1.get(), 48, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_KILL5.get(), 72, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL1.get(), 85, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL2.get(), 54, source);
                case 4 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL6.get(), 61, source);
                case 5 -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL8.get(), 82, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_TAMED_KILL_SHARED.get(), 49, source);
            }
        } else {
            switch (chooseVoiceVariant(2, 2)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_KILL1.get(), 48, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_KILL5.get(), 72, source);
            }
        }
    }

    private void playArrowShotVoice() {
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(3, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_SHOT2.get(), 37, voiceSource());
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT1.get(), 35, voiceSource());
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY_FORM.get(), 67, voiceSource());
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY6.get(), 46, voiceSource());
                default -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY7.get(), 25, voiceSource());
            }
        } else {
            switch (chooseVoiceVariant(3, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT1.get(), 35, voiceSource());
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT3.get(), 43, voiceSource());
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY_FORM.get(), 67, voiceSource());
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY6.get(), 46, voiceSource());
                default -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_SHOT_ANY7.get(), 25, voiceSource());
            }
        }
    }

    private void playArrowRainVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(4, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN1.get(), 50, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN2.get(), 60, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN4.get(), 76, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN1.get(), 46, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_ARROW_RAIN1.get(), 50, source);
            }
        } else {
            switch (chooseVoiceVariant(4, 4)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN1.get(), 46, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN3.get(), 70, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN4.get(), 42, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_ARROW_RAIN7.get(), 60, source);
            }
        }
    }

    private void playPlanetThrowVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(5, 3)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_PLANET_THROW3.get(), 89, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_PLANET_THROW6.get(), 73, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW1.get(), 50, source);
            }
        } else {
            switch (chooseVoiceVariant(5, 3)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW1.get(), 50, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW2.get(), 44, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_PLANET_THROW7.get(), 72, source);
            }
        }
    }

    private void playLightningVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(6, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING2.get(), 49, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING5.get(), 86, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING6.get(), 76, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_LIGHTNING_NEW.get(), 42, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_LIGHTNING_ANY_WISH.get(), 49, source);
            }
        } else {
            // Phase one cycles through its lightning lines in a fixed order
            int next = (lastPlayedPhaseOneLightning + 1) % 3;
            if (next == 0) {
                // Every phase-one lightning line uses the forced voice call, unlike the random
                // phase-two lines above.
                playForcedVoice(ModSounds.PRYZENE_VOICE_LIGHTNING1.get(), 69, source);
            } else if (next == 1) {
                playForcedVoice(ModSounds.PRYZENE_VOICE_LIGHTNING5.get(), 62, source);
            } else {
                playForcedVoice(ModSounds.PRYZENE_VOICE_LIGHTNING_ANY_WISH.get(), 49, source);
            }
            // The index is stored only after the line plays, so each call moves the rotation
            // forward by exactly one.
            lastPlayedPhaseOneLightning = next;
        }
    }

    private void playSummonVoice() {
        SoundSource source = voiceSource();
        if (isPhaseTwo()) {
            switch (chooseVoiceVariant(7, 7)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON1.get(), 74, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON2.get(), 70, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON3.get(), 67, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON4.get(), 42, source);
                case 4 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON6.get(), 74, source);
                case 5 -> playVoice(ModSounds.PRYZENE_VOICE_ASCENDANT_SUMMON7.get(), 76, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON_ANY.get(), 70, source);
            }
        } else {
            switch (chooseVoiceVariant(7, 5)) {
                case 0 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON1.get(), 66, source);
                case 1 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON2.get(), 48, source);
                case 2 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON3.get(), 45, source);
                case 3 -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON8.get(), 70, source);
                default -> playVoice(ModSounds.PRYZENE_VOICE_SUMMON_ANY.get(), 70, source);
            }
        }
    }

    private void playCrystalHideVoice() {
        switch (chooseVoiceVariant(8, 2)) {
            case 0 -> playVoice(ModSounds.PRYZENE_VOICE_CRYSTAL1.get(), 126, voiceSource());
            default -> playVoice(ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_SHARED.get(), 83, voiceSource());
        }
    }

    private void playTamedCrystalVoice() {
        switch (chooseVoiceVariant(8, 2)) {
            // Tamed crystal lines always use the neutral sound source instead of voiceSource().
            case 0 -> playVoice(ModSounds.PRYZENE_VOICE_CRYSTAL1_TAMED.get(), 126, SoundSource.NEUTRAL);
            default -> playVoice(ModSounds.PRYZENE_VOICE_IDLE6_CRYSTAL_TAMED.get(), 83, SoundSource.NEUTRAL);
        }
    }

    /**
     * Returning null stops the base mob from playing an ambient sound of its own.
     */
    @Override
    @Nullable
    protected SoundEvent m_7515_() {
        return null; // handled by playIdleVoice()
    }

    @Override
    public void m_8032_() {
        // Idle voices are chosen and played only on the server side.
        if (this.m_9236_().f_46443_) {
            return;
        }
        // The idle voice stays silent while transforming, while charging a supernova, or in any
        // attack state other than 0.
        if (isTransforming() || isChargingSupernova() || this.getAttackState() != 0) {
            return;
        }

        LivingEntity target = this.m_5448_();
        // A living target means combat is still on, so idle lines are skipped. A dead or missing
        // target lets them play.
        if (target != null && target.m_6084_()) {
            return;
        }

        playIdleVoice();
    }

    @Override
    public float m_6100_() {
        return 1.0F;
    }

    @Override
    public int m_8100_() {
        // Ambient interval in ticks. 220 ticks is 11 seconds at 20 ticks per second.
        return 220;
    }

    /**
     * Returning null stops the base mob from playing a hurt sound of its own.
     */
    @Override
    @Nullable
    protected SoundEvent m_7975_(DamageSource source) {
        return null; // handled by playHurtVoice()
    }

    /**
     * Scans straight down from floor(startY) through at most 28 blocks in the column at floor(x),
     * floor(z). It returns the top of the first block with any collision shape, partial blocks
     * included. Example: startY 70.6 with the first solid block at y 66 gives 67.0. If nothing
     * solid is found down to y 43, it falls back to startY - 4.
     */
    private double findGroundY(ServerLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        int iy = Mth.m_14107_(startY);
        for (int down = 0; down < 28; down++) {
            cursor.m_122178_(Mth.m_14107_(x), iy - down, Mth.m_14107_(z));
            // Air and other blocks without collision are passed through. A block with a partial
            // collision shape still counts as ground, and its full block top (y + 1) is returned.
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return cursor.m_123342_() + 1.0D;
            }
        }
        return startY - 4.0D;
    }

    /**
     * Squared distance in the XZ plane only, with height ignored. Compare it against a radius
     * squared, for example 5 blocks against 25.0.
     */
    private static double horizontalDistanceSqr(double x1, double z1, double x2, double z2) {
        double dx = x1 - x2;
        double dz = z1 - z2;
        return dx * dx + dz * dz;
    }

    private static Vec3 horizontalDirection(double x, double z, double cx, double cz) {
        Vec3 v = new Vec3(x - cx, 0.0D, z - cz);
        // Offsets under 0.001 blocks (length squared below 1.0E-6) fall back to +X instead of
        // normalizing a near-zero vector. The result is always a horizontal unit vector.
        return v.m_82556_() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : v.m_82541_();
    }

    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType spawnType,
                                  @Nullable SpawnGroupData groupData, @Nullable CompoundTag tag) {
        SpawnGroupData data = super.m_6518_(level, difficulty, spawnType, groupData, tag);
        // This runs after super, so health is set to the max health as it stands once base spawn
        // setup has finished.
        this.m_21153_(this.m_21233_());
        markPendingSpawnEffects();
        return data;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        // Always false, so distance from players never despawns this mob.
        return false;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // Base entity data is written first. The Pryzene prefix on every key keeps them apart from
        // base and taming keys in the same tag.
        super.m_7380_(tag);
        tag.m_128405_("PryzenePhase", this.getPhase());
        tag.m_128379_("PryzeneUltimateUsed", ultimateUsed);
        // The domain coordinates below are written whether or not the domain is active.
        tag.m_128379_("PryzeneDomain", isDomainActive());
        tag.m_128347_("PryzeneDomainX", domainX);
        tag.m_128347_("PryzeneDomainY", domainY);
        tag.m_128347_("PryzeneDomainZ", domainZ);
        tag.m_128405_("PryzeneDomainSeed", this.getDomainSeed());
        // The sentinel is skipped here, so a loaded entity must treat a missing key as nothing
        // saved.
        if (savedDomainDayTime != Long.MIN_VALUE) {
            tag.m_128356_("PryzeneSavedDayTime", savedDomainDayTime);
        }
        Vec3 planetCenter = this.getPlanetChargeCenter();
        tag.m_128347_("PryzenePlanetX", planetCenter.f_82479_);
        tag.m_128347_("PryzenePlanetY", planetCenter.f_82480_);
        tag.m_128347_("PryzenePlanetZ", planetCenter.f_82481_);
        tag.m_128405_("PryzenePlanetVariant", this.getPlanetChargeVariant());
        tag.m_128405_("PryzeneVoiceCooldown", voiceCooldownTicks);
        tag.m_128405_("PryzeneCrystalHideCooldown", crystalHideCooldown);
        tag.m_128405_("PryzeneWeakenedTicks", weakenedTicks);
        tag.m_128405_("PryzeneSupportFieldCooldown", supportFieldCooldown);
        tag.m_128405_("PryzeneSupportCombatTicks", supportCombatTicks);
        tag.m_128405_("PryzeneTamedCombatExitTicks", tamedCombatExitTicks);
        tag.m_128379_("PryzeneTamedAscendant", isTamedAscendant());
        tag.m_128379_("PryzeneEmergencyUsed", emergencyUsedThisCombat);
        // Stored as a long deadline value, not as a countdown like the int tick fields above.
        tag.m_128356_("PryzeneTamedRescueCooldownUntil", tamedRescueCooldownUntil);
        tag.m_128405_("PryzeneTamedAscendantGrace", tamedAscendantGraceTicks);
        tag.m_128379_("PryzeneTamedDeathSupernova", tamedDeathSupernovaPending);
        tag.m_128379_("PryzeneTamedRelicSupernova", tamedRelicSupernova);
        // Taming data goes into the same tag, so its keys must not clash with the ones above.
        LunarTaming.writePetSaveData(this, tag);
    }
}
