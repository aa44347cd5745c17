/*
 * Runs a hostile boss mob that picks attacks and tracks the entities those attacks spawn.
 * tryStartCombatMove chooses at random among the mirror, tarot, summon and ritual moves whose
 * cooldowns have run out. All moves are blocked while summonChargeTicks, mirrorSummonDelayTicks,
 * actionBufferTicks or a live mirror is in play, so only one action runs at a time. In phase two
 * the tarot move becomes a teleport that alternates between a fanned wave of cards and a grid of
 * falling cards. Per-player fate trial state is kept in fatePlayers and can be saved to tags, so a
 * participant can be parked at logout and later resumed at a checkpoint.
 */
package com.pelsaria.entity.custom;
import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.network.CatheryllaTimeSkipPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;

public class TwilightSoothsayer extends Monster implements LunarMob {

    /**
     * Starting cooldowns in ticks, so each move is unavailable for a while after spawn (400 ticks
     * is 20 seconds at the standard 20 ticks per second); tryStartCombatMove treats a value of
     * zero or below as ready.
     */
    private int summonCooldown = 400;
    private int mirrorCooldown = 20;

    private int summonChargeTicks;
    private int tarotCooldown = 40;

    /**
     * Flips on every phase-two time move; it starts false, so the first cast is a wave and the
     * next is rain.
     */
    private boolean nextTimeSkipRain;

    private int ritualCooldown = 100;

    /**
     * UUID of the mirror this mob spawned; hasActiveMirror clears it once that entity can no
     * longer be found or is dead.
     */
    @Nullable
    private UUID activeMirrorUuid;

    /**
     * Target remembered during the delay between startMirrorSummon and finishMirrorSummon.
     */
    @Nullable
    private UUID pendingMirrorTargetUuid;
    private int mirrorSummonDelayTicks;
    /**
     * Several rituals can be live at once, because phase two summons up to four of them together.
     */
    private final Set<UUID> activeRitualUuids = new HashSet<>();

    /**
     * Client-only counters of how many ticks the current spell gesture and summon charge have
     * lasted.
     */
    private int clientGestureTicks;
    private int clientLastGesture = 0;

    private int clientSummonAnimationTicks;
    private boolean clientWasSummonCharging;

    /**
     * Short lockout after an action ends or fails; while it is positive no new mirror, ritual or
     * time move can start.
     */
    private int actionBufferTicks;

    private boolean fateUltimateActive;
    private int fateStage;

    /**
     * Trial state keyed by player UUID; entries stay here after logout so resumeFateParticipant
     * can find them.
     */
    private final Map<UUID, FatePlayerState> fatePlayers = new HashMap<>();
    /**
     * Red progress boss bar built from a translatable key with the argument 60; players are added
     * and removed one by one as they resume or park.
     */
    private final ServerBossEvent fateBossEvent = new ServerBossEvent(
            Component.m_237110_("bossbar.pelsaria.change_your_fate", 60),
            BossEvent.BossBarColor.RED, BossEvent.BossBarOverlay.PROGRESS);

    /**
     * Refuses when no trial is running, when fateStage is 3, off the server, or for a player with
     * no state or one who already succeeded. Otherwise it moves the player 0.16 above their saved
     * checkpoint on the route. It zeroes their velocity and fall distance so no momentum or fall
     * damage carries over, then re-adds them to the boss bar and makes sure their cards exist.
     */
    public boolean resumeFateParticipant(ServerPlayer player) {
        if (!fateUltimateActive || fateStage == 3 || !(m_9236_() instanceof ServerLevel serverLevel)) return false;
        FatePlayerState state = fatePlayers.get(player.m_20148_());
        if (state == null || state.success) return false;
        Vec3 checkpoint = fateRoutePosition(state.checkpointRouteIndex);
        player.m_6021_(checkpoint.f_82479_, checkpoint.f_82480_ + 0.16, checkpoint.f_82481_);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        writeFateReturnBackup(player, state);
        fateBossEvent.m_6543_(player);
        ensureFateCardsFor(serverLevel, state);
        return true;
    }

    // Sends an unfinished participant back to where the trial started before logging out.
    public boolean parkFateParticipantForLogout(ServerPlayer player) {
        if (!fateUltimateActive) return false;
        FatePlayerState state = fatePlayers.get(player.m_20148_());
        if (state == null || state.success) return false;

        // Restores the exact saved position and view angles and clears motion and fall distance.
        // The state entry is kept rather than removed, so a later resume still knows the
        // checkpoint.
        player.m_6021_(state.returnPosition.f_82479_, state.returnPosition.f_82480_, state.returnPosition.f_82481_);
        player.m_146922_(state.returnYaw);
        player.m_146926_(state.returnPitch);
        player.m_20256_(Vec3.f_82478_);
        player.f_19789_ = 0.0F;
        fateBossEvent.m_6539_(player);
        return true;
    }

    /**
     * Snapshot of one trial participant: where they stood before the trial, which cards they hold
     * as a bit mask, the route checkpoint they reached, and their allies.
     */
    private static final class FatePlayerState {
        private final UUID playerUuid;
        private final Vec3 returnPosition;
        private final float returnYaw;
        private final float returnPitch;
        private final List<UUID> allies = new ArrayList<>();
        private int cardMask;
        private int checkpointRouteIndex;
        private boolean success;

        private FatePlayerState(UUID playerUuid, Vec3 returnPosition, float returnYaw, float returnPitch) {
            this.playerUuid = playerUuid;
            this.returnPosition = returnPosition;
            this.returnYaw = returnYaw;
            this.returnPitch = returnPitch;
        }

        private CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("Player", playerUuid);
            tag.m_128347_("ReturnX", returnPosition.f_82479_);
            tag.m_128347_("ReturnY", returnPosition.f_82480_);
            tag.m_128347_("ReturnZ", returnPosition.f_82481_);
            tag.m_128350_("ReturnYaw", returnYaw);
            tag.m_128350_("ReturnPitch", returnPitch);
            tag.m_128405_("CardMask", cardMask);
            tag.m_128405_("Checkpoint", checkpointRouteIndex);
            tag.m_128379_("Success", success);
            ListTag allyList = new ListTag();
            for (UUID ally : allies) {
                CompoundTag tag2 = new CompoundTag();
                tag2.m_128362_("Id", ally);
                allyList.add(tag2);
            }
            tag.m_128365_("Allies", allyList);
            return tag;
        }

        @Nullable
        private static FatePlayerState load(CompoundTag tag) {
            // A tag with no player UUID cannot identify anyone, so it yields null instead of a
            // half-filled state.
            if (!tag.m_128403_("Player")) return null;
            FatePlayerState state = new FatePlayerState(tag.m_128342_("Player"),
                new Vec3(tag.m_128459_("ReturnX"), tag.m_128459_("ReturnY"), tag.m_128459_("ReturnZ")),
                tag.m_128457_("ReturnYaw"), tag.m_128457_("ReturnPitch"));
            // Only the low six bits are kept, so bits beyond the six card flags in a saved tag are
            // dropped.
            state.cardMask = tag.m_128451_("CardMask") & 0x3F;
            // Clamped into the route's index range so a stale or edited value can never index past
            // FATE_ROUTE.
            state.checkpointRouteIndex = Mth.m_14045_(tag.m_128451_("Checkpoint"), 0, FATE_ROUTE.length - 1);
            state.success = tag.m_128471_("Success");
            // Type 10 selects compound entries; elements without an Id are skipped rather than
            // failing the load.
            ListTag allyList = tag.m_128437_("Allies", 10);
            for (int i = 0; i < allyList.size(); i++) {
                CompoundTag tag2 = allyList.m_128728_(i);
                if (tag2.m_128403_("Id")) state.allies.add(tag2.m_128342_("Id"));
            }
            return state;
        }
    }

    /**
     * Counts ticks since the gesture last changed: a new gesture restarts at 0, an unchanged
     * non-zero gesture adds one per tick, and gesture 0 stays at 0. For example, gesture 1 held
     * for three ticks reads 0, 1, 2.
     */
    private void tickClientAnimationTimers() {
        int gesture = getSpellGesture();
        if (gesture != clientLastGesture) {
            clientLastGesture = gesture;
            clientGestureTicks = 0;
        } else if (gesture != 0) {
            clientGestureTicks += 1;
        } else {
            clientGestureTicks = 0;
        }

        boolean charging = isSummonChargingAnimation();
        if (charging) {
            // The first charging tick resets to 0 and later ones count up; comparing with last
            // tick's state is what marks that first tick.
            if (!clientWasSummonCharging) {
                clientSummonAnimationTicks = 0;
            } else {
                clientSummonAnimationTicks += 1;
            }
        } else {
            clientSummonAnimationTicks = 0;
        }
        clientWasSummonCharging = charging;
    }

    public void setActiveMirror(UUID mirrorUuid) {
        this.activeMirrorUuid = mirrorUuid;
    }

    /**
     * Ignores UUIDs of older mirrors, so a stale mirror finishing cannot clear the current one's
     * slot or start a buffer.
     */
    public void clearActiveMirror(UUID mirrorUuid) {
        if (activeMirrorUuid != null && activeMirrorUuid.equals(mirrorUuid)) {
            activeMirrorUuid = null;
            beginActionBuffer();
        }
    }

    public boolean hasActiveMirror() {
        // Off the server this always reports false, since the mirror can only be looked up in a
        // ServerLevel.
        if (activeMirrorUuid == null || !(m_9236_() instanceof ServerLevel serverLevel)) return false;
        var entity = serverLevel.m_8791_(activeMirrorUuid);
        // A vanished or dead mirror counts as finished: the slot is freed and a buffer starts,
        // just as an explicit clear would.
        if (entity == null || !entity.m_6084_()) {
            activeMirrorUuid = null;
            beginActionBuffer();
            return false;
        }
        return entity instanceof TwilightMirror;
    }

    public void setActiveRitual(UUID ritualUuid) {
        if (ritualUuid != null) activeRitualUuids.add(ritualUuid);
    }

    public void clearActiveRitual(UUID ritualUuid) {
        if (ritualUuid != null) activeRitualUuids.remove(ritualUuid);
    }

    public boolean hasActiveRitual() {
        if (activeRitualUuids.isEmpty()) return false;
        // Without a server level the stored UUIDs cannot be checked, so any stored ritual counts
        // as active.
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return true;

        // Drops UUIDs whose entity is missing, dead or not a ritual before answering.
        activeRitualUuids.removeIf(id -> {
            var entity = serverLevel.m_8791_(id);
            return !(entity instanceof ArcanaRitual) || !entity.m_6084_();
        });
        return !activeRitualUuids.isEmpty();
    }

    public boolean canStartMirrorAttack() {
        // hasActiveMirror comes last because it may clear the slot and start a buffer;
        // short-circuiting means that lookup only runs when every timer is already clear.
        return actionBufferTicks <= 0
                && summonChargeTicks <= 0
                && mirrorSummonDelayTicks <= 0
                && !hasActiveMirror();
    }

    private void beginActionBuffer() {
        // Only raises the buffer to at least 20 ticks and never shortens a longer one.
        actionBufferTicks = Math.max(actionBufferTicks, 20);
    }

    // Picks a random move among those whose cooldown has run out.
    private void tryStartCombatMove(LivingEntity target) {
        // ready holds at most four move ids; one is picked uniformly among the first count
        // entries. If only mirror (0) and ritual (3) are ready, count is 2 and nextInt(2) chooses
        // either with equal odds.
        if (summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror()) return;

        int[] ready = new int[4];
        int count = 0;
        if (mirrorCooldown <= 0) ready[count++] = 0;
        if (tarotCooldown <= 0) ready[count++] = 1;
        if (summonCooldown <= 0) ready[count++] = 2;
        if (ritualCooldown <= 0 && !hasActiveRitual()) ready[count++] = 3;
        if (count <= 0) return;

        int move = ready[f_19796_.m_188503_(count)];
        switch (move) {
            case 0 -> {
                // The cooldown is only set when the summon actually starts, so a refused attempt
                // leaves the move ready for the next call.
                if (startMirrorSummon(target)) mirrorCooldown = BossBalanceController.cooldown(this, 1, 280);
            }
            case 1 -> {
                boolean started = isPhaseTwoForm() ? castPhaseTwoTimeMove(target) : throwTarotCard(target);
                if (started) {
                    // The cooldown is chosen after the move, so it uses the current form: a base
                    // of 64 in phase two and 40 otherwise, passed to BossBalanceController along
                    // with this mob and move index 2.
                    tarotCooldown = BossBalanceController.cooldown(this, 2, isPhaseTwoForm() ? 64 : 40);
                    beginActionBuffer();
                }
            }
            // Neither the summon nor the ritual branch sets a cooldown here; startArcanaRitual
            // sets its own, and only on success.
            case 2 -> startSummonCharge();
            case 3 -> startArcanaRitual(target);
            default -> {
            }
        }
    }

    private boolean startMirrorSummon(LivingEntity target) {
        if (!canStartMirrorAttack() || target == null || !target.m_6084_()) return false;
        this.pendingMirrorTargetUuid = target.m_20148_();
        // The mirror is not spawned yet; after this 8-tick wind-up with the spell gesture,
        // finishMirrorSummon resolves the stored target.
        this.mirrorSummonDelayTicks = 8;
        startSpellGesture(1);
        playMirrorSummonVoice();
        return true;
    }

    private void finishMirrorSummon() {
        // The pending target is cleared before any check, so a failed lookup runs only once
        // instead of retrying every tick.
        UUID targetId = pendingMirrorTargetUuid;
        pendingMirrorTargetUuid = null;
        if (!(m_9236_() instanceof ServerLevel serverLevel) || targetId == null) return;
        var entity = serverLevel.m_8791_(targetId);
        // The target is checked again because it may have died, left or become invalid during the
        // wind-up; every failure path starts the action buffer.
        if (!(entity instanceof LivingEntity target) || !target.m_6084_() || !LunarTaming.isValidPetAttackTarget(this, target)) {
            beginActionBuffer();
            return;
        }
        if (!TwilightMirror.summon(this, target)) {
            beginActionBuffer();
        }
    }

    private void startArcanaRitual(LivingEntity target) {
        // Repeats the timer and mirror checks, since this can be reached without
        // canStartMirrorAttack; only one set of rituals may be live.
        if (actionBufferTicks > 0 || summonChargeTicks > 0 || mirrorSummonDelayTicks > 0 || hasActiveMirror() || hasActiveRitual()) return;
        boolean started = false;
        // Phase two places one ritual on the target and three more on a 5.25-block circle 120
        // degrees apart at a random starting angle; started is true if any of the four spawns.
        if (isPhaseTwoForm()) {
            Vec3 center = target.m_20182_();
            started |= ArcanaRitual.summonAt(this, center);
            double offset = f_19796_.m_188500_() * Math.PI * 2.0D;
            double radius = 5.25D;
            for (int i = 0; i < 3; i++) {
                double angle = offset + i * (Math.PI * 2.0D / 3.0D);
                Vec3 pos = center.m_82520_(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius);
                started |= ArcanaRitual.summonAt(this, pos);
            }
        } else {
            started = ArcanaRitual.summon(this, target);
        }
        if (started) {
            ritualCooldown = BossBalanceController.cooldown(this, 4, 160);
            beginActionBuffer();
        }
    }

    private boolean castPhaseTwoTimeMove(LivingEntity target) {
        // Needs a server level and a living target and blocks the same way as the other moves, so
        // a refused cast leaves the tarot cooldown untouched.
        if (!(m_9236_() instanceof ServerLevel level)
                || target == null
                || !target.m_6084_()
                || actionBufferTicks > 0
                || summonChargeTicks > 0
                || mirrorSummonDelayTicks > 0
                || hasActiveMirror()) {
            return false;
        }

        // The variant is read before toggling so that casts alternate wave, rain, wave.
        boolean rain = nextTimeSkipRain;
        nextTimeSkipRain = !nextTimeSkipRain;
        startSpellGesture(3);
        // The cue goes out before the teleport so nearby clients get it for the departure as well.
        sendTimeSkipCue(level, target, rain ? 1 : 0);

        Vec3 oldPos = m_20182_().m_82520_(0.0D, m_20206_() * 0.55D, 0.0D);
        timeSkipBurst(level, oldPos, false);
        level.m_6263_(null, oldPos.f_82479_, oldPos.f_82480_, oldPos.f_82481_, SoundEvents.f_11852_,
                SoundSource.HOSTILE, 0.72F, 1.42F);

        Vec3 destination = findTimeSkipPosition(level, target, rain);
        // After the move, velocity is zeroed and navigation stopped so the old path does not walk
        // the mob back; it then faces the target for the volley.
        this.m_6021_(destination.f_82479_, destination.f_82480_, destination.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.m_21573_().m_26573_();
        orientToTarget(target);

        Vec3 newPos = m_20182_().m_82520_(0.0D, m_20206_() * 0.55D, 0.0D);
        timeSkipBurst(level, newPos, true);
        level.m_6263_(null, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, SoundEvents.f_11852_,
                SoundSource.HOSTILE, 0.88F, 1.68F);
        level.m_6263_(null, newPos.f_82479_, newPos.f_82480_, newPos.f_82481_, SoundEvents.f_144243_,
                SoundSource.HOSTILE, 0.82F, rain ? 0.78F : 1.16F);

        if (rain) {
            throwTarotRain(level, target);
        } else {
            throwTarotWave(level, target);
        }
        return true;
    }

    private void sendTimeSkipCue(ServerLevel level, LivingEntity target, int variant) {
        // 72 squared is 5184; a non-spectator within 72 blocks of either the boss or the target
        // gets the packet once, even if near both.
        double radiusSqr = 72.0D * 72.0D;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) continue;
            if (player.m_20280_(this) <= radiusSqr || player.m_20280_(target) <= radiusSqr) {
                ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new CatheryllaTimeSkipPacket(variant));
            }
        }
    }

    private Vec3 findTimeSkipPosition(ServerLevel level, LivingEntity target, boolean rain) {
        // Wave mode tries nine spots in front of where the target is looking: distances 9.5, 11
        // and 12.5 blocks, each centered and 2.25 blocks to either side, 0.85 up. The first spot
        // where the mob's box has no collision wins.
        if (!rain) {
            Vec3 facing = target.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
            // A target looking straight up or down has no horizontal facing, so +Z is used instead
            // of normalizing a zero vector.
            if (facing.m_82556_() < 1.0e-6D) facing = new Vec3(0.0D, 0.0D, 1.0D);
            facing = facing.m_82541_();
            Vec3 right = new Vec3(-facing.f_82481_, 0.0D, facing.f_82479_);
            double[] distances = new double[]{9.5D, 11.0D, 12.5D};
            double[] sides = new double[]{0.0D, 2.25D, -2.25D};
            for (double distance : distances) {
                for (double side : sides) {
                    Vec3 candidate = target.m_20182_()
                            .m_82549_(facing.m_82490_(distance))
                            .m_82549_(right.m_82490_(side))
                            .m_82520_(0.0D, 0.85D, 0.0D);
                    // Height is clamped to between 2 above the build floor and 3 below the
                    // ceiling.
                    candidate = new Vec3(candidate.f_82479_, Mth.m_14008_(candidate.f_82480_, level.m_141937_() + 2.0D, level.m_151558_() - 3.0D), candidate.f_82481_);
                    // The mob's own bounding box is shifted to the candidate so the collision test
                    // matches its real size.
                    AABB shifted = m_20191_().m_82383_(candidate.m_82546_(m_20182_()));
                    if (level.m_45756_(this, shifted)) return candidate;
                }
            }
            // When all nine spots collide, it falls back to 10.5 blocks ahead without any
            // collision check.
            return target.m_20182_().m_82549_(facing.m_82490_(10.5D)).m_82520_(0.0D, 0.85D, 0.0D);
        }

        double baseDistance = 5.20D;
        double heightOffset = 5.40D;
        double start = f_19796_.m_188500_() * Math.PI * 2.0D;
        // Rain mode hovers above the target: 12 angles 30 degrees apart from a random start, with
        // distance cycling 5.2, 5.85, 6.5 and height 5.4 above the target, clamped like the wave
        // spots.
        for (int i = 0; i < 12; i++) {
            double angle = start + i * Math.PI * 2.0D / 12.0D;
            double distance = baseDistance + (i % 3) * 0.65D;
            Vec3 candidate = new Vec3(
                    target.m_20185_() + Math.cos(angle) * distance,
                    Mth.m_14008_(target.m_20186_() + heightOffset, level.m_141937_() + 2.0D, level.m_151558_() - 3.0D),
                    target.m_20189_() + Math.sin(angle) * distance
            );
            AABB shifted = m_20191_().m_82383_(candidate.m_82546_(m_20182_()));
            if (level.m_45756_(this, shifted)) return candidate;
        }
        // This fallback is a fixed spot offset toward negative Z and is not collision-checked.
        return target.m_20182_().m_82520_(0.0D, 5.50D, -baseDistance);
    }

    private void throwTarotWave(ServerLevel level, LivingEntity target) {
        Vec3 origin = m_20182_().m_82520_(0.0D, m_20206_() * 0.62D, 0.0D);
        Vec3 aim = target.m_146892_().m_82546_(origin);
        // If the origin coincides with the target's eyes, the mob's look direction is used so
        // normalization has something to work with.
        if (aim.m_82556_() < 1.0e-6D) aim = m_20154_();
        Vec3 base = aim.m_82541_();
        Vec3 right = new Vec3(-base.f_82481_, 0.0D, base.f_82479_);
        // right is horizontal, so a straight-up or straight-down aim gives zero length; +X is then
        // used.
        if (right.m_82556_() < 1.0e-6D) right = new Vec3(1.0D, 0.0D, 0.0D);
        else right = right.m_82541_();

        // Six cards in a fan: side runs -2.5 to 2.5, giving -20 to +20 degrees in 8-degree steps.
        // They are spread 0.16 blocks apart sideways and lifted along a sine arc that is 0 at both
        // ends and about 0.19 at the middle pair.
        int count = 6;
        for (int i = 0; i < count; i++) {
            double side = (i - (count - 1) / 2.0D);
            double degrees = side * 8.0D;
            Vec3 cardOrigin = origin.m_82549_(right.m_82490_(side * 0.16D)).m_82520_(0.0D, Math.sin(i * Math.PI / (count - 1)) * 0.20D, 0.0D);
            Vec3 direction = rotateTimeSkipY(base, Math.toRadians(degrees));
            spawnTimeSkipTarot(level, cardOrigin, direction, 0.98D);
        }

        level.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_, ModSounds.MAGIC_SHOOT.get(),
                SoundSource.HOSTILE, 1.05F, 1.18F);
        level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), 0.34F),
                origin.f_82479_, origin.f_82480_, origin.f_82481_, 22, 0.46D, 0.42D, 0.46D, 0.10D);
    }

    private void throwTarotRain(ServerLevel level, LivingEntity target) {
        // A 6 by 6 grid of 36 cards 2.05 apart, centered on the target: the offset 2.5 gives
        // columns from -5.125 to +5.125, each jittered up to 0.17. Cards start 8.2 to 11 blocks
        // above the target.
        int side = 6;
        double spacing = 2.05D;
        double centerOffset = (side - 1) / 2.0D;
        for (int x = 0; x < side; x++) {
            for (int z = 0; z < side; z++) {
                double ox = (x - centerOffset) * spacing + (f_19796_.m_188500_() - 0.5D) * 0.34D;
                double oz = (z - centerOffset) * spacing + (f_19796_.m_188500_() - 0.5D) * 0.34D;
                double y = target.m_20186_() + 8.20D + f_19796_.m_188500_() * 2.80D;
                Vec3 origin = new Vec3(target.m_20185_() + ox, y, target.m_20189_() + oz);
                // Nearly vertical; the sideways parts are at most about 0.0275 before normalizing,
                // so cards barely drift.
                Vec3 direction = new Vec3((f_19796_.m_188500_() - 0.5D) * 0.055D, -1.0D, (f_19796_.m_188500_() - 0.5D) * 0.055D).m_82541_();
                spawnTimeSkipTarot(level, origin, direction, 0.82D);
            }
        }

        Vec3 cue = target.m_20182_().m_82520_(0.0D, 7.0D, 0.0D);
        level.m_6263_(null, cue.f_82479_, cue.f_82480_, cue.f_82481_, ModSounds.MAGIC_SHOOT.get(),
                SoundSource.HOSTILE, 1.10F, 0.82F);
        level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), 0.30F),
                cue.f_82479_, cue.f_82480_, cue.f_82481_, 34, 5.30D, 1.40D, 5.30D, 0.045D);
    }

    private void spawnTimeSkipTarot(ServerLevel level, Vec3 origin, Vec3 direction, double speed) {
        TarotCard card = ModEntities.TAROT_CARD.get().m_20615_(level);
        if (card == null) return;
        // A zero direction falls back to straight down instead of being normalized.
        Vec3 normalized = direction.m_82556_() < 1.0e-6D ? new Vec3(0.0D, -1.0D, 0.0D) : direction.m_82541_();
        // The card is owned by this mob and placed with its rotation; it is handed its direction,
        // speed and the value 12 before being added to the level.
        card.m_5602_(this);
        card.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, this.m_146908_(), this.m_146909_());
        card.armDelayedLaunch(normalized, speed, 12);
        level.m_7967_(card);
    }

    /**
     * The arrival burst uses more and larger particles than the departure (28 and 20 against 18
     * and 12) so the destination stands out.
     */
    private void timeSkipBurst(ServerLevel level, Vec3 at, boolean arrival) {
        level.m_8767_(ParticleTypes.f_123747_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
        level.m_8767_(ParticleTypes.f_123809_, at.f_82479_, at.f_82480_, at.f_82481_, arrival ? 28 : 18,
                0.75D, 0.95D, 0.75D, 0.13D);
        level.m_8767_(new StarParticleOptions(getLunarTier().starColor(level.f_46441_), arrival ? 0.34F : 0.26F),
                at.f_82479_, at.f_82480_, at.f_82481_, arrival ? 20 : 12, 0.72D, 0.90D, 0.72D, 0.12D);
    }

    private void orientToTarget(LivingEntity target) {
        Vec3 delta = target.m_20182_().m_82546_(m_20182_());
        // Yaw is set only when there is horizontal distance, since atan2 of zero is meaningless.
        // The body and head rotation are set too, so the model faces the target at once.
        if (delta.m_165925_() > 1.0e-6D) {
            float yaw = (float) (Math.toDegrees(Math.atan2(-delta.f_82479_, delta.f_82481_)));
            this.m_146922_(yaw);
            this.f_20883_ = yaw;
            this.f_20885_ = yaw;
        }
        this.m_21563_().m_24960_(target, 60.0F, 55.0F);
    }

    /**
     * Rotates about the Y axis and keeps Y, then normalizes. For example, (0, 0, 1) turned by 90
     * degrees gives (1, 0, 0).
     */
    private static Vec3 rotateTimeSkipY(Vec3 vector, double radians) {
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        return new Vec3(
                vector.f_82479_ * cos + vector.f_82481_ * sin,
                vector.f_82480_,
                -vector.f_82479_ * sin + vector.f_82481_ * cos
        ).m_82541_();
    }

}
