/*
 * Runs the server-side "change your fate" ultimate of the TwilightSoothsayer boss as a staged
 * state machine that is driven once per tick by tickChangeYourFate. In stage 1 a countdown runs
 * while tracked players and their allies are held inside a domain centred on fateX, fateY and
 * fateZ, and each player gets a saved return point. In stage 2 a skull falls, and when it lands
 * the players who did not succeed are condemned; stage 3 counts down to enterFateTrial. Both
 * outcomes go through cleanupFateDomain, which removes cards and anchors, restores the saved time
 * of day and resets the synced fate fields. A separate relic mode runs only the skull, with its
 * own impact box and its own cleanup.
 */
package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.catherylla.FateDomainAnchor;
import com.pelsaria.entity.catherylla.FateSkullDescent;
import com.pelsaria.entity.catherylla.FateTarotCard;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class TwilightSoothsayer extends Monster implements LunarMob {
    private static final EntityDataAccessor<Boolean> DATA_BOSS_MUSIC_ACTIVE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_PHASE_TWO = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DATA_FATE_ACTIVE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_FATE_STAGE = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    /**
     * DATA_FATE_REMAINING is shared by the stages: stage 1 and stage 3 write fateTicksRemaining
     * into it, while stage 2 and the relic skull write fateSkullTicks.
     */
    private static final EntityDataAccessor<Integer> DATA_FATE_REMAINING = SynchedEntityData.m_135353_(TwilightSoothsayer.class, EntityDataSerializers.f_135028_);
    private int summonCooldown = 400;
    private int weakenedTicks;
    private int mirrorCooldown = 20;
    private int summonChargeTicks;
    private int tarotCooldown = 40;
    private int ritualCooldown = 100;
    @Nullable
    private UUID activeMirrorUuid;
    @Nullable
    private UUID pendingMirrorTargetUuid;
    private int mirrorSummonDelayTicks;
    private final Set<UUID> activeRitualUuids = new HashSet<>();
    private int combatWarmupTicks;
    private boolean wasInCombat;
    private int combatMusicTicks;
    private int actionBufferTicks;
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
    private boolean fateRecoveryPending;
    /**
     * When this is true, tickChangeYourFate takes only the relic path, and cleanupFateDomain
     * delegates to cleanupRelicFateSkull.
     */
    private boolean relicFateSkull;
    /**
     * Together with fatePreviousDayTime, this holds the level time from before the first forced
     * night, so restoreFateTime can put it back once.
     */
    private boolean fateTimeCaptured;
    private long fatePreviousDayTime;
    @Nullable
    private UUID fateAnchorUuid;
    /**
     * Holds one state per participating player UUID; the stage loops skip entries whose success
     * flag is set, and cleanupFateDomain clears the map.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();
    /**
     * The initial name argument of 60 is the value that updateFateBossBar computes for a full
     * stage 1 timer: (1200 + 19) / 20 = 60 seconds.
     */
    private final ServerBossEvent fateBossEvent = new ServerBossEvent(
            Component.m_237110_("bossbar.pelsaria.change_your_fate", new Object[] {60}),
            BossEvent.BossBarColor.RED,
            BossEvent.BossBarOverlay.PROGRESS
    );

    /**
     * Each tick, the calls to m_20256_, m_21573_, m_20331_, m_20242_ and m_21557_ are made again
     * with the same arguments, and the music flag is forced on. Stage 3 returns before night is
     * enforced or the domain is repaired, so that stage only counts down toward enterFateTrial.
     */
    private void tickChangeYourFate(ServerLevel level) {
        if (this.relicFateSkull) {
            this.tickRelicFateSkull(level);
            return;
        } else {
            this.m_20256_(Vec3.f_82478_);
            this.m_21573_().m_26573_();
            this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
            this.m_20331_(true);
            this.m_20242_(true);
            this.m_21557_(true);
            if (this.fateStage == 3) {
                if (this.fateTicksRemaining > 0) {
                    this.fateTicksRemaining--;
                }

                // The remaining value is sent every tick, even when it is already zero, so the
                // synced field follows the local counter.
                this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateTicksRemaining);
                if (this.fateTicksRemaining <= 0) {
                    this.enterFateTrial(level);
                }

                this.updateFateBossBar();
                return;
            } else {
                this.enforceFateNight(level);
                // After a pending recovery, the domain, the anchor and the cards of every player
                // are rebuilt once, and the flag is then cleared. Without that flag, only a
                // missing or unresolvable anchor UUID causes a respawn.
                if (this.fateRecoveryPending) {
                    this.buildFateDomain(level);
                    this.spawnFateDomainAnchor(level);

                    for (FatePlayerState state : this.fatePlayers.values()) {
                        this.ensureFateCardsFor(level, state);
                    }

                    this.fateRecoveryPending = false;
                } else if (this.fateAnchorUuid == null || level.m_8791_(this.fateAnchorUuid) == null) {
                    this.spawnFateDomainAnchor(level);
                }

                if (this.fateStage == 1) {
                    if (this.fateTicksRemaining > 0) {
                        this.fateTicksRemaining--;
                    }

                    this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateTicksRemaining);

                    for (FatePlayerState statex : this.fatePlayers.values()) {
                        if (!statex.success) {
                            ServerPlayer playerx = level.m_7654_().m_6846_().m_11259_(statex.playerUuid);
                            // Players the server cannot find, players in another level, and
                            // players who fail either state check are treated as offline. In that
                            // case only their allies are held, at the player's checkpoint.
                            if (playerx == null || playerx.m_9236_() != level || !playerx.m_6084_() || playerx.m_5833_()) {
                                this.keepOfflineFateAlliesInside(level, statex);
                            } else {
                                this.keepFatePlayerInside(playerx, statex);
                                // The backup is written only when the check on the return key
                                // fails, so a present backup is not rewritten every tick. A backup
                                // that was removed gets written again on the next tick.
                                if (!playerx.getPersistentData().m_128425_("PelsaRiaCatheryllaFateReturn", 10)) {
                                    this.writeFateReturnBackup(playerx, statex);
                                }

                                this.fateBossEvent.m_6543_(playerx);
                                // Cards are checked only when f_19797_ is a multiple of 40, not on
                                // every tick.
                                if (this.f_19797_ % 40 == 0) {
                                    this.ensureFateCardsFor(level, statex);
                                }

                                this.keepFateAlliesInside(level, playerx, statex);
                            }
                        }
                    }

                    // Success is checked before the timeout, so if every player succeeds on the
                    // tick the timer reaches zero, the result is a success and not the skull.
                    if (!this.fatePlayers.isEmpty() && this.allFatePlayersSucceeded()) {
                        this.finishFateSuccess(level);
                        return;
                    }

                    if (this.fateTicksRemaining <= 0) {
                        this.beginFateSkullDescent(level);
                    }
                } else if (this.fateStage == 2) {
                    if (this.fateSkullTicks > 0) {
                        this.fateSkullTicks--;
                    }

                    // In stage 2 the synced remaining value switches to the skull countdown, which
                    // starts at 196 from beginFateSkullDescent.
                    this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);
                    FateSkullDescent.tick(level, new Vec3(this.fateX, this.fateY, this.fateZ), this.fateSkullTicks);
                    // The title fires on the one tick where fateSkullTicks is 20. With a 5-tick
                    // fade-in and a 38-tick stay, it is still on screen when the skull lands 20
                    // ticks later.
                    if (this.fateSkullTicks == 20) {
                        for (FatePlayerState statex : this.fatePlayers.values()) {
                            if (!statex.success) {
                                ServerPlayer playerx = level.m_7654_().m_6846_().m_11259_(statex.playerUuid);
                                if (playerx != null && playerx.m_9236_() == level && playerx.m_6084_()) {
                                    this.sendFateTitle(
                                            playerx, Component.m_237113_("DOOMED TO DEATH!"), Component.m_237119_(), 38
                                    );
                                }
                            }
                        }
                    }

                    for (FatePlayerState statex : this.fatePlayers.values()) {
                        if (!statex.success) {
                            ServerPlayer playerx = level.m_7654_().m_6846_().m_11259_(statex.playerUuid);
                            if (playerx != null && playerx.m_9236_() == level && playerx.m_6084_()) {
                                this.keepFatePlayerInside(playerx, statex);
                                if (!playerx.getPersistentData().m_128425_("PelsaRiaCatheryllaFateReturn", 10)) {
                                    this.writeFateReturnBackup(playerx, statex);
                                }

                                this.keepFateAlliesInside(level, playerx, statex);
                            }
                        }
                    }

                    // The impact resolves on the tick the counter reaches zero, and
                    // resolveFateSkullImpact then moves the fight to a success or a failure.
                    if (this.fateSkullTicks <= 0) {
                        this.resolveFateSkullImpact(level);
                    }
                }

                this.updateFateBossBar();
            }
        }
    }

    /**
     * Moves from stage 1 to stage 2. Every tarot card that belongs to this boss inside the domain
     * box, padded by 5, is removed, so cards cannot be used during the descent.
     */
    private void beginFateSkullDescent(ServerLevel level) {
        this.fateStage = 2;
        this.fateSkullTicks = 196;
        this.f_19804_.m_135381_(DATA_FATE_STAGE, 2);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);

        for (FateTarotCard card : level.m_6443_(
                FateTarotCard.class, this.fateDomainAabb(5.0), cardx -> cardx.belongsTo(this)
        )) {
            card.m_146870_();
        }

        FateSkullDescent.begin(level, new Vec3(this.fateX, this.fateY, this.fateZ));
    }

    /**
     * Only players who did not succeed are condemned. Their return backup key is removed, so no
     * later return step applies to them. Allies of a failed player are condemned even when that
     * player is not in this level, because the ally loop is outside the player check.
     */
    private void resolveFateSkullImpact(ServerLevel level) {
        List<LivingEntity> condemned = new ArrayList<>();

        for (FatePlayerState state : this.fatePlayers.values()) {
            if (!state.success) {
                ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                if (player != null && player.m_9236_() == level && player.m_6084_()) {
                    player.getPersistentData().m_128473_("PelsaRiaCatheryllaFateReturn");
                    condemned.add(player);
                }

                for (UUID allyUuid : state.allies) {
                    Entity ally = level.m_8791_(allyUuid);
                    if (ally instanceof LivingEntity living && living.m_6084_()) {
                        condemned.add(living);
                    }
                }
            }
        }

        FateSkullDescent.impact(level, this, new Vec3(this.fateX, this.fateY, this.fateZ), condemned);
        // If any player succeeded, the whole fight resolves as a success, even though the others
        // were still condemned to the impact.
        if (this.fateAnySuccess) {
            this.finishFateSuccess(level);
        } else {
            this.finishFateFailure(level);
        }
    }

    /**
     * Relic mode does not use the player states. It keeps the anchor present, counts
     * fateSkullTicks down, and on reaching zero hits every living entity in a fixed box that
     * passes canDamageWithCatheryllaHazard.
     */
    private void tickRelicFateSkull(ServerLevel level) {
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, false);
        if (this.fateAnchorUuid == null || level.m_8791_(this.fateAnchorUuid) == null) {
            this.spawnFateDomainAnchor(level);
        }

        if (this.fateSkullTicks > 0) {
            this.fateSkullTicks--;
        }

        this.f_19804_.m_135381_(DATA_FATE_REMAINING, this.fateSkullTicks);
        Vec3 impactPos = new Vec3(this.fateX, this.fateY, this.fateZ);
        FateSkullDescent.tick(level, impactPos, this.fateSkullTicks);
        if (this.fateSkullTicks <= 0) {
            // The impact box reaches 13 blocks out on the X and Z axes, 5 blocks below fateY and
            // 13 blocks above it. For example, with fateY at 64 it spans Y from 59 to 77.
            AABB impact = new AABB(
                    this.fateX - 13.0, this.fateY - 5.0, this.fateZ - 13.0, this.fateX + 13.0, this.fateY + 13.0, this.fateZ + 13.0
            );
            List<LivingEntity> victims = level.m_6443_(LivingEntity.class, impact, this::canDamageWithCatheryllaHazard);
            FateSkullDescent.impactRelic(level, this, impactPos, victims);
            this.cleanupRelicFateSkull(level);
        }
    }

    private void sendFateTitle(ServerPlayer player, Component title, Component subtitle, int stay) {
        // The three packets set the timing first, with a 5-tick fade-in, the given stay and a
        // 10-tick fade-out, then the title and the subtitle.
        player.f_8906_.m_9829_(new ClientboundSetTitlesAnimationPacket(5, stay, 10));
        player.f_8906_.m_9829_(new ClientboundSetTitleTextPacket(title));
        player.f_8906_.m_9829_(new ClientboundSetSubtitleTextPacket(subtitle));
    }

    /**
     * An empty map returns false, so a fight with no tracked players never counts as succeeded.
     */
    private boolean allFatePlayersSucceeded() {
        if (this.fatePlayers.isEmpty()) {
            return false;
        } else {
            for (FatePlayerState state : this.fatePlayers.values()) {
                if (!state.success) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Success marks the ultimate as used and clears phase two, so the fate sequence does not start
     * again. It then calls enterWeakenedState with null.
     */
    private void finishFateSuccess(ServerLevel level) {
        this.cleanupFateDomain(level, false);
        this.phaseTwoTriggered = false;
        this.f_19804_.m_135381_(DATA_PHASE_TWO, false);
        this.fateUltimateUsed = true;
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        this.enterWeakenedState(null);
    }

    /**
     * Failure leaves fateUltimateUsed false and turns phase two on with its stats. It resets every
     * attack cooldown, mirror state and ritual set, and starts 200 ticks of combat music, so the
     * boss comes back into combat with a 12-tick action buffer.
     */
    private void finishFateFailure(ServerLevel level) {
        this.cleanupFateDomain(level, false);
        this.phaseTwoTriggered = true;
        this.fateUltimateUsed = false;
        this.fateUltimateActive = false;
        this.fateAnySuccess = false;
        this.fateStage = 0;
        this.fateTicksRemaining = 0;
        this.fateSkullTicks = 0;
        this.f_19804_.m_135381_(DATA_PHASE_TWO, true);
        this.f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
        this.f_19804_.m_135381_(DATA_FATE_STAGE, 0);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
        this.applyPhaseTwoStats(true);
        this.m_20331_(false);
        this.m_21557_(false);
        this.m_20242_(false);
        // The summon cooldown comes from BossBalanceController with 400 as the base value passed
        // in; the other cooldowns are set to fixed values.
        this.summonCooldown = BossBalanceController.cooldown(this, 3, 400);
        this.mirrorCooldown = 20;
        this.tarotCooldown = 40;
        this.ritualCooldown = 100;
        this.summonChargeTicks = 0;
        this.mirrorSummonDelayTicks = 0;
        this.actionBufferTicks = 12;
        this.pendingMirrorTargetUuid = null;
        this.activeMirrorUuid = null;
        this.activeRitualUuids.clear();
        this.weakenedTicks = 0;
        this.m_6710_(null);
        this.wasInCombat = false;
        this.combatWarmupTicks = 0;
        this.combatMusicTicks = 200;
        this.f_19804_.m_135381_(DATA_BOSS_MUSIC_ACTIVE, true);
        this.syncBossPresentation();
        level.m_6263_(
                null,
                this.m_20185_(),
                this.m_20227_(0.5),
                this.m_20189_(),
                ModSounds.SOOTHSAYER_MIRROR_EXPLOSION.get(),
                SoundSource.HOSTILE,
                0.82F,
                0.63F
        );
    }

    /**
     * The allowed space for players runs to 23.5 blocks from the centre on the X and Z axes, and
     * from fateY − 4 up to fateY + 46. For example, a player 24 blocks east is sent back to the
     * route point at their checkpoint index, 0.16 above it, with motion and f_19789_ reset.
     */
    private void keepFatePlayerInside(ServerPlayer player, FatePlayerState state) {
        double dx = player.m_20185_() - this.fateX;
        double dz = player.m_20189_() - this.fateZ;
        double y = player.m_20186_();
        boolean outside = y < this.fateY - 4.0
                || Math.abs(dx) > 23.5
                || Math.abs(dz) > 23.5
                || y > this.fateY + 44.0 + 2.0;
        if (outside) {
            Vec3 safe = this.fateRoutePosition(state.checkpointRouteIndex);
            player.m_6021_(safe.f_82479_, safe.f_82480_ + 0.16, safe.f_82481_);
            player.m_20256_(Vec3.f_82478_);
            player.f_19789_ = 0.0F;
        }
    }

    /**
     * Allies get a smaller box of 20 blocks on each side, and an upper limit of fateY + 42.8. An
     * ally that leaves it is placed on its player, 0.15 higher. m_6710_(null) is called every tick
     * for each ally found.
     */
    private void keepFateAlliesInside(ServerLevel level, ServerPlayer player, FatePlayerState state) {
        for (UUID allyUuid : state.allies) {
            Entity raw = level.m_8791_(allyUuid);
            if (raw instanceof Mob ally && ally.m_6084_()) {
                ally.m_6710_(null);
                double dx = ally.m_20185_() - this.fateX;
                double dz = ally.m_20189_() - this.fateZ;
                if (Math.abs(dx) > 20.0
                        || Math.abs(dz) > 20.0
                        || ally.m_20186_() < this.fateY - 4.0
                        || ally.m_20186_() > this.fateY + 44.0 - 1.2) {
                    ally.m_6021_(player.m_20185_(), player.m_20186_() + 0.15, player.m_20189_());
                    ally.m_20256_(Vec3.f_82478_);
                    ally.f_19789_ = 0.0F;
                }
            }
        }
    }

    private void keepOfflineFateAlliesInside(ServerLevel level, FatePlayerState state) {
        // The checkpoint index is first raised to at least 0. fateRoutePosition also clamps the
        // index, so the fallback always comes from FATE_ROUTE.
        Vec3 fallback = this.fateRoutePosition(Math.max(0, state.checkpointRouteIndex));

        for (UUID allyUuid : state.allies) {
            Entity raw = level.m_8791_(allyUuid);
            if (raw instanceof Mob ally && ally.m_6084_()) {
                ally.m_6710_(null);
                double dx = ally.m_20185_() - this.fateX;
                double dz = ally.m_20189_() - this.fateZ;
                if (Math.abs(dx) > 20.0
                        || Math.abs(dz) > 20.0
                        || ally.m_20186_() < this.fateY - 4.0) {
                    ally.m_6021_(fallback.f_82479_, fallback.f_82480_ + 0.15, fallback.f_82481_);
                    ally.m_20256_(Vec3.f_82478_);
                    ally.f_19789_ = 0.0F;
                }
            }
        }
    }

    /**
     * The index is clamped to the bounds of FATE_ROUTE. Each entry holds whole-number X, Y and Z
     * offsets from the domain centre.
     */
    private Vec3 fateRoutePosition(int index) {
        int safeIndex = Mth.m_14045_(index, 0, FATE_ROUTE.length - 1);
        int[] offset = FATE_ROUTE[safeIndex];
        return new Vec3(this.fateX + offset[0], this.fateY + offset[1], this.fateZ + offset[2]);
    }

    /**
     * The box is 21.5 + padding on each side horizontally, and reaches up to fateY + 44 + padding.
     * The lower edge is always fateY − 8, so padding never extends it downward. With padding 5,
     * the box runs 26.5 blocks out and up to fateY + 49.
     */
    private AABB fateDomainAabb(double padding) {
        return new AABB(
                this.fateX - 21.5 - padding,
                this.fateY - 8.0,
                this.fateZ - 21.5 - padding,
                this.fateX + 21.5 + padding,
                this.fateY + 44.0 + padding,
                this.fateZ + 21.5 + padding
        );
    }

    /**
     * Puts the player back at the saved position, yaw and pitch, and removes the backup key so it
     * does not apply again. Living allies are then placed around that point.
     */
    private void returnFateParticipant(ServerLevel level, ServerPlayer player, FatePlayerState state) {
        player.m_6021_(state.returnPosition.f_82479_, state.returnPosition.f_82480_, state.returnPosition.f_82481_);
        player.m_146922_(state.returnYaw);
        player.m_146926_(state.returnPitch);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        player.getPersistentData().m_128473_("PelsaRiaCatheryllaFateReturn");
        int index = 0;

        for (UUID allyUuid : state.allies) {
            Entity raw = level.m_8791_(allyUuid);
            if (raw instanceof LivingEntity ally && ally.m_6084_()) {
                // Spread allies around the return point along a golden-angle spiral
                double angle = index++ * 2.399963229728653;
                // index has already been incremented here, so the first ally uses angle 0 with
                // radius 1.45, the second uses angle 2.4 with radius 1.0, and the radius keeps
                // alternating.
                double radius = 1.0 + (index % 2) * 0.45;
                ally.m_6021_(
                        state.returnPosition.f_82479_ + Math.cos(angle) * radius,
                        state.returnPosition.f_82480_ + 0.1,
                        state.returnPosition.f_82481_ + Math.sin(angle) * radius
                );
                ally.m_20256_(Vec3.f_82478_);
                ally.f_19789_ = 0.0F;
            }
        }
    }

    /**
     * Removal of cards and anchors runs only when fateY is nonzero. Returning players happens only
     * when returnToStart is set, and only for players who did not succeed; both current callers
     * pass false.
     */
    private void cleanupFateDomain(ServerLevel level, boolean returnToStart) {
        if (this.relicFateSkull) {
            this.cleanupRelicFateSkull(level);
        } else {
            if (this.fateY != 0.0) {
                AABB search = this.fateDomainAabb(8.0);

                for (FateTarotCard card : level.m_6443_(FateTarotCard.class, search, cardx -> cardx.belongsTo(this))) {
                    card.m_146870_();
                }

                for (FateDomainAnchor anchor : level.m_6443_(FateDomainAnchor.class, search, anchorx -> anchorx.belongsTo(this))) {
                    anchor.m_146870_();
                }
            }

            if (returnToStart) {
                for (FatePlayerState state : this.fatePlayers.values()) {
                    if (!state.success) {
                        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(state.playerUuid);
                        if (player != null && player.m_9236_() == level && player.m_6084_()) {
                            this.returnFateParticipant(level, player, state);
                        }
                    }
                }
            }

            // Restoring the time and removing every player from the boss event happen after the
            // participants have been moved, and before the player map is cleared.
            this.clearFateDomainBlocks(level);
            this.restoreFateTime(level);

            for (ServerPlayer playerx : level.m_6907_()) {
                this.fateBossEvent.m_6539_(playerx);
            }

            this.fateBossEvent.m_8321_(false);
            this.fatePlayers.clear();
            this.fateAnchorUuid = null;
            this.fateUltimateActive = false;
            this.fateStage = 0;
            this.fateTicksRemaining = 0;
            this.fateSkullTicks = 0;
            this.f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
            this.f_19804_.m_135381_(DATA_FATE_STAGE, 0);
            this.f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
            this.m_21557_(false);
            this.m_20242_(false);
            this.m_20331_(false);
        }
    }

    /**
     * Uses a wider search box than cleanupFateDomain: 40 blocks on each side, from 10 below to 55
     * above. It removes only anchors and resets the fate fields; it does not touch the time of day
     * or the boss event.
     */
    private void cleanupRelicFateSkull(ServerLevel level) {
        AABB search = new AABB(
                this.fateX - 40.0,
                this.fateY - 10.0,
                this.fateZ - 40.0,
                this.fateX + 40.0,
                this.fateY + 55.0,
                this.fateZ + 40.0
        );

        for (FateDomainAnchor anchor : level.m_6443_(
                FateDomainAnchor.class, search, anchorx -> anchorx.belongsTo(this)
        )) {
            anchor.m_146870_();
        }

        this.fateAnchorUuid = null;
        this.fateUltimateActive = false;
        this.relicFateSkull = false;
        this.fateStage = 0;
        this.fateTicksRemaining = 0;
        this.fateSkullTicks = 0;
        this.f_19804_.m_135381_(DATA_FATE_ACTIVE, false);
        this.f_19804_.m_135381_(DATA_FATE_STAGE, 0);
        this.f_19804_.m_135381_(DATA_FATE_REMAINING, 0);
    }

    /**
     * The time is recorded only on the first call, so repeated captures keep the earliest time.
     * Both this method and restoreFateTime skip when level.m_6042_().f_223549_() is false, which
     * keeps capture and restore paired.
     */
    private void captureFateNight(ServerLevel level) {
        if (!level.m_6042_().f_223549_()) {
            return;
        } else {
            if (!this.fateTimeCaptured) {
                this.fatePreviousDayTime = level.m_46468_();
                this.fateTimeCaptured = true;
            }

            this.enforceFateNight(level);
        }
    }

    private void enforceFateNight(ServerLevel level) {
        if (!level.m_6042_().f_223549_()) {
            return;
        } else {
            // floorDiv and floorMod keep the day and the time of day correct even when the level
            // time is negative.
            long day = Math.floorDiv(level.m_46468_(), 24000L) * 24000L;
            long timeOfDay = Math.floorMod(level.m_46468_(), 24000L);
            // Any time outside 13000 to 22000 is moved to 18000 of the same day. For example, a
            // time of 30500 gives day 24000 and time of day 6500, so it becomes 42000, while a
            // time of day of 13500 is left as it is.
            if (timeOfDay < 13000L || timeOfDay > 22000L) {
                level.m_8615_(day + 18000L);
            }
        }
    }

    private void restoreFateTime(ServerLevel level) {
        if (this.fateTimeCaptured && level.m_6042_().f_223549_()) {
            level.m_8615_(this.fatePreviousDayTime);
            this.fateTimeCaptured = false;
        }
    }

    /**
     * Each stage shows its own bar. Stage 3 fills over 30 ticks, stage 1 over 1200 ticks, and any
     * other stage over the 196 skull ticks; the fill is clamped to the range 0 to 1.
     */
    private void updateFateBossBar() {
        if (!this.fateUltimateActive) {
            this.fateBossEvent.m_8321_(false);
        } else {
            if (this.fateStage == 3) {
                this.fateBossEvent.m_6456_(Component.m_237113_("PERCEPTION UNRAVELING..."));
                this.fateBossEvent.m_142711_(Mth.m_14036_(this.fateTicksRemaining / 30.0F, 0.0F, 1.0F));
            } else if (this.fateStage == 1) {
                // The value is rounded up to whole seconds: 1199 ticks show 60, 1 tick shows 1,
                // and 0 ticks show 0.
                int seconds = Math.max(0, (this.fateTicksRemaining + 19) / 20);
                this.fateBossEvent.m_6456_(Component.m_237110_("bossbar.pelsaria.change_your_fate", new Object[] {seconds}));
                this.fateBossEvent.m_142711_(Mth.m_14036_(this.fateTicksRemaining / 1200.0F, 0.0F, 1.0F));
            } else {
                this.fateBossEvent.m_6456_(Component.m_237115_("bossbar.pelsaria.fate_sealed"));
                this.fateBossEvent.m_142711_(Mth.m_14036_(this.fateSkullTicks / 196.0F, 0.0F, 1.0F));
            }

            this.fateBossEvent.m_8321_(true);
        }
    }

    /**
     * Saves the boss UUID, the return coordinates and the facing angles under one player key.
     * returnFateParticipant and resolveFateSkullImpact remove that key.
     */
    private void writeFateReturnBackup(ServerPlayer player, FatePlayerState state) {
        CompoundTag backup = new CompoundTag();
        backup.m_128362_("Boss", this.m_20148_());
        backup.m_128347_("X", state.returnPosition.f_82479_);
        backup.m_128347_("Y", state.returnPosition.f_82480_);
        backup.m_128347_("Z", state.returnPosition.f_82481_);
        backup.m_128350_("Yaw", state.returnYaw);
        backup.m_128350_("Pitch", state.returnPitch);
        player.getPersistentData().m_128365_("PelsaRiaCatheryllaFateReturn", backup);
    }
}
