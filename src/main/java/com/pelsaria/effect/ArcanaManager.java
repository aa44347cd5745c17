/*
 * Tracks Arcana stacks on living entities in their persistent NBT, deals periodic damage that
 * speeds up as stacks rise, and starts a 30-tick countdown to a burst at five stacks. Stacks come
 * either from a Twilight Soothsayer through apply or from the Caprice relic through
 * addRelicArcana, and a stored flag decides whether the countdown ends in detonate or
 * detonateRelic. The ACTIVE weak set records which entities carry state, and restoreTracking
 * rebuilds membership from surviving tags. tick drives both the damage timer and the countdown,
 * while clear and cleanupInactive strip the tags and effects again.
 */
package com.pelsaria.effect;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.entity.LoomFateCard;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.network.ArcanaDetonationPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

public final class ArcanaManager {
    /**
     * Cap on stacks; reaching it starts the countdown in both the Soothsayer and relic paths.
     */
    public static final int MAX_STACKS = 5;
    /**
     * Five seconds at 20 ticks per second; each new stack reapplies the effect for this long, so
     * stacks lapse 100 ticks after the last application.
     */
    public static final int STACK_DURATION_TICKS = 20 * 5;
    /**
     * Countdown length in ticks between reaching MAX_STACKS and the burst; tick lowers it by one
     * per call.
     */
    public static final int DETONATION_WARNING_TICKS = 30;
    /**
     * Base burst damage for Soothsayer bursts, before the player bonus and boss scaling; the relic
     * burst uses its own fixed 16.
     */
    public static final float DETONATION_DAMAGE = 16.0F;

    /**
     * All state lives in the victim's persistent NBT under these keys, and clear removes every one
     * of them.
     */
    private static final String TAG_STACKS = "LunarArcanaStacks";
    private static final String TAG_SOURCE = "LunarArcanaSource";
    private static final String TAG_TICK_TIMER = "LunarArcanaTickTimer";
    private static final String TAG_DETONATION = "LunarArcanaDetonation";
    // Set when the stacks come from the Loom of Fates' Caprice relic rather than a Twilight Soothsayer.
    private static final String TAG_RELIC_SOURCE = "LunarArcanaRelicSource";
    private static final String TAG_WINDUP_SOUND_TIME = "LunarArcanaWindupSoundTime";

    /**
     * Entities currently carrying Arcana state; the WeakHashMap backing lets entities no longer
     * referenced elsewhere drop out without an explicit remove.
     */
    private static final Set<LivingEntity> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    private ArcanaManager() {
    }

    /**
     * Checks ACTIVE membership only, not the NBT, so an entity loaded with tags reads false until
     * restoreTracking runs.
     */
    public static boolean hasActiveState(LivingEntity entity) {
        return ACTIVE.contains(entity);
    }

    /**
     * Rebuilds membership from the NBT alone: stacks or a running countdown put the entity back in
     * ACTIVE, and client-side copies are never added.
     */
    public static void restoreTracking(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) return;
        CompoundTag data = entity.getPersistentData();
        if (data.m_128451_(TAG_STACKS) > 0 || data.m_128451_(TAG_DETONATION) > 0) {
            ACTIVE.add(entity);
        }
    }

    public static void apply(LivingEntity victim, TwilightSoothsayer source, int amount) {
        // Ignored on the client, for non-positive amounts, dead victims and self-application, and
        // when a tamed Soothsayer's pet-targeting rules reject this victim.
        if (victim.m_9236_().f_46443_ || amount <= 0 || !victim.m_6084_() || victim == source || LunarTaming.isTamed(source) && !LunarTaming.isValidPetAttackTarget(source, victim)) return;
        CompoundTag data = victim.getPersistentData();
        // A running countdown locks the stack count until it resolves.
        if (data.m_128451_(TAG_DETONATION) > 0) return;

        // Stored stacks count only while the Arcana effect is still present, so tags left after
        // the effect expired start over from zero; stacks placed by the relic carry over into this
        // count.
        int oldStacks = victim.m_21023_(ModEffects.ARCANA.get()) ? Math.max(0, data.m_128451_(TAG_STACKS)) : 0;
        // A fresh application drops leftovers from an earlier cycle; TAG_STACKS itself is
        // overwritten just below.
        if (oldStacks == 0) {
            data.m_128473_(TAG_SOURCE);
            data.m_128473_(TAG_TICK_TIMER);
            data.m_128473_(TAG_DETONATION);
            data.m_128473_(TAG_RELIC_SOURCE);
        }
        // Clamped to MAX_STACKS: for example, 4 existing plus 3 gives 5, which starts the
        // countdown at the end of this method.
        int stacks = Math.min(MAX_STACKS, oldStacks + amount);
        data.m_128405_(TAG_STACKS, stacks);
        data.m_128362_(TAG_SOURCE, source.m_20148_());
        // Ownership passes to the Soothsayer, so the countdown will end in detonate and the
        // relic's Caprice icon is removed.
        data.m_128379_(TAG_RELIC_SOURCE, false);
        victim.m_21195_(ModEffects.LOOM_OF_FATES_CAPRICE.get());
        ACTIVE.add(victim);

        int interval = tickInterval(stacks);
        // Increasing stacks refreshes duration; preserve the wound's progress rather than dealing damage immediately.
        if (oldStacks > 0 && data.m_128451_(TAG_TICK_TIMER) > 0) {
            // For example, going from 2 to 3 stacks with 25 ticks left caps the timer to the new
            // 20-tick interval, while 10 ticks left stays at 10.
            data.m_128405_(TAG_TICK_TIMER, Math.min(data.m_128451_(TAG_TICK_TIMER), interval));
        } else {
            data.m_128405_(TAG_TICK_TIMER, interval);
        }

        // The amplifier is stacks minus one, so the displayed level equals the stack count;
        // reapplying also resets the duration to STACK_DURATION_TICKS.
        victim.m_7292_(new MobEffectInstance(ModEffects.ARCANA.get(), STACK_DURATION_TICKS, stacks - 1, false, true, true));
        if (stacks >= MAX_STACKS) armDetonation(victim, source);
    }

    /**
     * Per-tick driver for one victim. While a countdown runs it only counts down and draws the
     * warning ring; otherwise it counts the damage timer down and deals one hit per interval.
     * Missing tags read as zero, so an entity with no state is simply removed from ACTIVE.
     */
    public static void tick(LivingEntity victim) {
        if (victim.m_9236_().f_46443_) return;
        CompoundTag data = victim.getPersistentData();
        int stacks = data.m_128451_(TAG_STACKS);
        int detonation = data.m_128451_(TAG_DETONATION);
        if (stacks <= 0 && detonation <= 0) {
            ACTIVE.remove(victim);
            return;
        }
        // Resolved each tick by UUID among loaded entities; it is null when no loaded entity with
        // that UUID is a Soothsayer, as with relic stacks.
        TwilightSoothsayer source = resolveSource(victim, data);

        if (detonation > 0) {
            // The countdown runs from DETONATION_WARNING_TICKS down to 0, and the return below
            // skips periodic damage for its whole length.
            detonation--;
            data.m_128405_(TAG_DETONATION, detonation);
            // Every fifth tick draws eight star particles on a rotating ring that widens as the
            // countdown runs: radius 0.45 + (30 - remaining) * 0.018, so 0.54 with 25 ticks left
            // and 0.99 at 0.
            if (victim.m_9236_() instanceof ServerLevel level && detonation % 5 == 0) {
                double radius = 0.45 + ((DETONATION_WARNING_TICKS - detonation) * 0.018);
                int points = 8;
                for (int i = 0; i < points; i++) {
                    double angle = Math.PI * 2.0 * i / points + victim.f_19797_ * 0.15;
                    level.m_8767_(new StarParticleOptions(new Vector3f(1.0F, 0.025F, 0.02F), 0.20F),
                            victim.m_20185_() + Math.cos(angle) * radius,
                            victim.m_20227_(0.55),
                            victim.m_20189_() + Math.sin(angle) * radius,
                            1, 0.0, 0.03, 0.0, 0.0);
                }
            }
            if (detonation <= 0) {
                // The relic flag picks the burst; a relic source may be any living entity, so it
                // is resolved separately.
                if (data.m_128471_(TAG_RELIC_SOURCE)) {
                    detonateRelic(victim, resolveLivingSource(victim, data));
                } else {
                    detonate(victim, source);
                }
            }
            return;
        }

        // Without the effect the stored stacks no longer apply, so all state is dropped.
        if (!victim.m_21023_(ModEffects.ARCANA.get())) {
            clear(victim);
            return;
        }

        // Rechecked every tick, so a tamed Soothsayer's Arcana stops once its target is no longer
        // a valid pet target.
        if (source != null && LunarTaming.isTamed(source) && !LunarTaming.isValidPetAttackTarget(source, victim)) {
            clear(victim);
            return;
        }

        // The timer drops by one per call; a missing timer reads 0 and becomes -1, so the hit
        // lands on this tick.
        int timer = data.m_128451_(TAG_TICK_TIMER) - 1;
        if (timer > 0) {
            data.m_128405_(TAG_TICK_TIMER, timer);
            return;
        }

        // Hits grow with stacks: 1 stack deals 0.5 every 40 ticks (0.25 per second), while 5
        // stacks deal 1.5 every 12 ticks (2.5 per second).
        float damage = tickDamage(stacks);
        boolean wasAlive = victim.m_6084_();
        // With a loaded source the hit is indirect magic credited to it; without one it is plain
        // magic with no attacker.
        boolean damaged = source != null
                ? victim.m_6469_(victim.m_269291_().m_269104_(source, source), damage)
                : victim.m_6469_(victim.m_269291_().m_269425_(), damage);
        if (damaged && victim.m_9236_() instanceof ServerLevel level) {
            level.m_6263_(null, victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                    ModSounds.ARCANA_DOT_TICK.get(), SoundSource.HOSTILE, 0.80F, 1.0F);
        }
        // Kill credit is given only when this hit took a living victim to dead.
        if (wasAlive && damaged && !victim.m_6084_() && source != null) {
            source.onEnemyKilled();
        }
        // The timer restarts from the current stack count, so a change in stacks takes effect from
        // the next hit.
        data.m_128405_(TAG_TICK_TIMER, tickInterval(stacks));
    }

    /**
     * Starts the countdown and warns the victim: a longer level-five Arcana effect, a packet and
     * chat line for players, plus voice, windup sound, card and particles. The source is
     * dereferenced, so callers must pass a loaded Soothsayer.
     */
    private static void armDetonation(LivingEntity victim, TwilightSoothsayer source) {
        CompoundTag data = victim.getPersistentData();
        data.m_128405_(TAG_DETONATION, DETONATION_WARNING_TICKS);
        // The effect runs 8 ticks past the 30-tick countdown.
        victim.m_7292_(new MobEffectInstance(ModEffects.ARCANA.get(), DETONATION_WARNING_TICKS + 8, 4, false, true, true));
        if (victim instanceof ServerPlayer player) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ArcanaDetonationPacket());
            player.m_5661_(Component.m_237115_("message.pelsaria.arcana_detonation")
                    .m_130940_(ChatFormatting.LIGHT_PURPLE), false);
        }
        if (victim.m_9236_() instanceof ServerLevel level) {
            source.playArcanaBurstWindupVoice();
            playWindupOnce(level, victim, 1.35F, 1.0F);
            spawnWarningCard(level, victim);
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.025F, 0.02F), 1.35F),
                    victim.m_20185_(), victim.m_20227_(0.5), victim.m_20189_(),
                    24, 0.45, 0.70, 0.45, 0.025);
        }
    }

    /**
     * Soothsayer burst: effects first, then damage in two halves, then clear; off a server level
     * it only clears.
     */
    private static void detonate(LivingEntity victim, @Nullable TwilightSoothsayer source) {
        if (victim.m_9236_() instanceof ServerLevel level) {
            double x = victim.m_20185_();
            double y = victim.m_20227_(0.5);
            double z = victim.m_20189_();
            level.m_6263_(null, x, y, z, ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 1.50F, 1.0F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50214_.m_49966_()),
                    x, y, z, 110, 0.75, 0.95, 0.75, 0.60);
            level.m_8767_(new StarParticleOptions(new Vector3f(1.0F, 0.035F, 0.025F), 0.90F),
                    x, y, z, 46, 0.78, 1.0, 0.78, 0.36);
            level.m_8767_(new DustParticleOptions(new Vector3f(1.0F, 0.015F, 0.010F), 1.80F),
                    x, y, z, 38, 0.85, 0.95, 0.85, 0.18);
            level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
            boolean wasAlive = victim.m_6084_();
            // Invulnerability ticks are zeroed before each half, so the second hit is not
            // swallowed by the first hit's damage cooldown.
            victim.f_19802_ = 0;
            boolean tamedSource = source != null && LunarTaming.isTamed(source);
            // Players hit by an untamed source take an extra quarter of their max health, bypassing damage
            // reduction. The total is dealt as two halves with different damage sources.
            boolean percentageBurst = victim instanceof Player && !tamedSource;
            // For example, an untamed source bursting a player with 20 max health gives 16 + 5 =
            // 21 before boss scaling, dealt as 10.5 and 10.5; a mob, or a tamed source's target,
            // takes 16.
            float total = DETONATION_DAMAGE + (percentageBurst ? victim.m_21233_() * 0.25F : 0.0F);
            // Boss scaling applies only while the Soothsayer is loaded; a countdown whose source
            // is gone deals the unscaled total.
            if (source != null) total = BossBalanceController.damage(source, 6, total);
            float half = total * 0.5F;
            boolean damaged;
            // The first half is a mob attack and the second indirect magic, both credited to the
            // source; without a source, generic and magic damage are used instead.
            if (source != null) {
                boolean first = percentageBurst
                        ? OverjoyedManager.hurtBypassingDamageReduction(victim, victim.m_269291_().m_269333_(source), half)
                        : victim.m_6469_(victim.m_269291_().m_269333_(source), half);
                victim.f_19802_ = 0;
                boolean second = percentageBurst
                        ? OverjoyedManager.hurtBypassingDamageReduction(victim, victim.m_269291_().m_269104_(source, source), half)
                        : victim.m_6469_(victim.m_269291_().m_269104_(source, source), half);
                damaged = first || second;
            } else {
                boolean first = percentageBurst
                        ? OverjoyedManager.hurtBypassingDamageReduction(victim, victim.m_269291_().m_269264_(), half)
                        : victim.m_6469_(victim.m_269291_().m_269264_(), half);
                victim.f_19802_ = 0;
                boolean second = percentageBurst
                        ? OverjoyedManager.hurtBypassingDamageReduction(victim, victim.m_269291_().m_269425_(), half)
                        : victim.m_6469_(victim.m_269291_().m_269425_(), half);
                damaged = first || second;
            }
            if (wasAlive && damaged && !victim.m_6084_() && source != null) source.onEnemyKilled();
            clear(victim);
        } else {
            clear(victim);
        }
    }

    /**
     * A stand-alone burst that ignores stacks. It runs only on a server level against a live
     * victim, always bypasses damage reduction and clears any Arcana state afterwards. For
     * example, 40 max health gives 30 + 10 = 40, dealt as 20 mob-attack damage plus 20 indirect
     * magic.
     */
    public static void detonateFateSkull(LivingEntity victim, TwilightSoothsayer source) {
        if (!(victim.m_9236_() instanceof ServerLevel level) || !victim.m_6084_()) return;
        double x = victim.m_20185_();
        double y = victim.m_20227_(0.5);
        double z = victim.m_20189_();
        level.m_6263_(null, x, y, z, ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 1.25F, 0.82F);
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50210_.m_49966_()),
                x, y, z, 72, 0.72, 0.92, 0.72, 0.48);
        level.m_8767_(new StarParticleOptions(new Vector3f(0.72F, 0.12F, 1.0F), 0.72F),
                x, y, z, 38, 0.75, 0.95, 0.75, 0.30);
        level.m_8767_(ParticleTypes.f_123747_, x, y, z, 1, 0.0, 0.0, 0.0, 0.0);
        float total = 30.0F + victim.m_21233_() * 0.25F;
        // 30 damage plus a quarter of max health, split into two hits that bypass damage reduction.
        float physical = total * 0.5F;
        // Subtracting keeps the two parts summing exactly to the total.
        float arcane = total - physical;
        boolean wasAlive = victim.m_6084_();
        victim.f_19802_ = 0;
        boolean first = OverjoyedManager.hurtBypassingDamageReduction(victim, victim.m_269291_().m_269333_(source), physical);
        victim.f_19802_ = 0;
        boolean second = OverjoyedManager.hurtBypassingDamageReduction(victim, victim.m_269291_().m_269104_(source, source), arcane);
        if (wasAlive && (first || second) && !victim.m_6084_()) source.onEnemyKilled();
        clear(victim);
    }

    /**
     * Looks the stored UUID up among loaded entities and accepts only a Soothsayer; it returns
     * null off a server level or when no UUID is stored.
     */
    @Nullable
    private static TwilightSoothsayer resolveSource(LivingEntity victim, CompoundTag data) {
        if (!(victim.m_9236_() instanceof ServerLevel level) || !data.m_128403_(TAG_SOURCE)) return null;
        UUID id = data.m_128342_(TAG_SOURCE);
        Entity entity = level.m_8791_(id);
        return entity instanceof TwilightSoothsayer soothsayer ? soothsayer : null;
    }

    /**
     * Clamps negative values to 0, and reads the tag whether or not the Arcana effect is still
     * active.
     */
    public static int getStacks(LivingEntity entity) {
        return Math.max(0, entity.getPersistentData().m_128451_(TAG_STACKS));
    }

    /**
     * Does nothing while Arcana is active. Otherwise tags are stripped only if one of the four
     * core keys is present, while the Caprice effect is always removed and the entity untracked.
     */
    public static void cleanupInactive(LivingEntity entity) {
        if (entity.m_21023_(ModEffects.ARCANA.get())) return;
        CompoundTag data = entity.getPersistentData();
        if (data.m_128441_(TAG_STACKS) || data.m_128441_(TAG_SOURCE)
                || data.m_128441_(TAG_TICK_TIMER) || data.m_128441_(TAG_DETONATION)) {
            data.m_128473_(TAG_STACKS);
            data.m_128473_(TAG_SOURCE);
            data.m_128473_(TAG_TICK_TIMER);
            data.m_128473_(TAG_DETONATION);
            data.m_128473_(TAG_RELIC_SOURCE);
            data.m_128473_(TAG_WINDUP_SOUND_TIME);
        }
        entity.m_21195_(ModEffects.LOOM_OF_FATES_CAPRICE.get());
        ACTIVE.remove(entity);
    }

    /**
     * Unconditional full reset of every tag, ACTIVE membership and both effects; every burst path
     * ends here.
     */
    public static void clear(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(TAG_STACKS);
        data.m_128473_(TAG_SOURCE);
        data.m_128473_(TAG_TICK_TIMER);
        data.m_128473_(TAG_DETONATION);
        data.m_128473_(TAG_RELIC_SOURCE);
        data.m_128473_(TAG_WINDUP_SOUND_TIME);
        ACTIVE.remove(entity);
        entity.m_21195_(ModEffects.ARCANA.get());
        entity.m_21195_(ModEffects.LOOM_OF_FATES_CAPRICE.get());
    }

    /**
     * Ticks between damage hits; any count outside 1 to 4 falls to the 12-tick default.
     */
    private static int tickInterval(int stacks) {
        return switch (stacks) {
            case 1 -> 40;
            case 2 -> 28;
            case 3 -> 20;
            case 4 -> 14;
            default -> 12;
        };
    }

    /**
     * Damage per hit rises by 0.25 per stack from 0.5 at one stack, so 3 stacks give 1.0; counts
     * outside 1 to 6 fall to 2.0.
     */
    private static float tickDamage(int stacks) {
        return switch (stacks) {
            case 1 -> 0.50F;
            case 2 -> 0.75F;
            case 3 -> 1.00F;
            case 4 -> 1.25F;
            case 5 -> 1.50F;
            case 6 -> 1.75F;
            default -> 2.00F;
        };
    }

    // ── Loom of Fates' Caprice integration ──────────────────────────────────

    /**
     * Adds 1 Arcana stack from the Loom of Fates' Caprice relic.
     * Marks TAG_RELIC_SOURCE so the detonation routes to detonateRelic() instead of detonate().
     */
    public static void addRelicArcana(LivingEntity victim, LivingEntity source) {
        // Unlike apply, there is no pet-target check and no amount; each call adds exactly one
        // stack.
        if (victim.m_9236_().f_46443_ || !victim.m_6084_() || victim == source) return;
        CompoundTag data = victim.getPersistentData();
        if (data.m_128451_(TAG_DETONATION) > 0) return;

        int oldStacks = victim.m_21023_(ModEffects.ARCANA.get()) ? Math.max(0, data.m_128451_(TAG_STACKS)) : 0;
        // TAG_RELIC_SOURCE is left alone here because it is set to true just below.
        if (oldStacks == 0) {
            data.m_128473_(TAG_SOURCE);
            data.m_128473_(TAG_TICK_TIMER);
            data.m_128473_(TAG_DETONATION);
        }
        int stacks = Math.min(MAX_STACKS, oldStacks + 1);
        data.m_128405_(TAG_STACKS, stacks);
        // A later Soothsayer apply overwrites this source and flag, turning relic stacks into
        // Soothsayer stacks.
        data.m_128362_(TAG_SOURCE, source.m_20148_());
        data.m_128379_(TAG_RELIC_SOURCE, true);
        ACTIVE.add(victim);

        int interval = tickInterval(stacks);
        if (oldStacks > 0 && data.m_128451_(TAG_TICK_TIMER) > 0) {
            data.m_128405_(TAG_TICK_TIMER, Math.min(data.m_128451_(TAG_TICK_TIMER), interval));
        } else {
            data.m_128405_(TAG_TICK_TIMER, interval);
        }

        // Arcana itself stays hidden; the Caprice effect carries the visible icon.
        victim.m_7292_(new MobEffectInstance(ModEffects.ARCANA.get(), STACK_DURATION_TICKS, stacks - 1, false, false, false));
        victim.m_7292_(new MobEffectInstance(ModEffects.LOOM_OF_FATES_CAPRICE.get(), STACK_DURATION_TICKS, stacks - 1, false, false, true));

        if (stacks >= MAX_STACKS) armRelicDetonation(victim);
    }

    /**
     * Relic countdown: like armDetonation but with no packet, chat line, voice or particles, and
     * with both effects lengthened to outlast the countdown.
     */
    private static void armRelicDetonation(LivingEntity victim) {
        CompoundTag data = victim.getPersistentData();
        data.m_128405_(TAG_DETONATION, DETONATION_WARNING_TICKS);
        // Set again so the countdown stays routed to detonateRelic.
        data.m_128379_(TAG_RELIC_SOURCE, true);
        victim.m_7292_(new MobEffectInstance(ModEffects.ARCANA.get(), DETONATION_WARNING_TICKS + 8, 4, false, false, false));
        victim.m_7292_(new MobEffectInstance(ModEffects.LOOM_OF_FATES_CAPRICE.get(), DETONATION_WARNING_TICKS + 8, 4, false, false, true));
        if (victim.m_9236_() instanceof ServerLevel level) {
            playWindupOnce(level, victim, 1.15F, 1.08F);
            spawnWarningCard(level, victim);
        }
    }

    /**
     * Spawns a card that follows the victim; if the entity type fails to create one, nothing
     * spawns.
     */
    private static void spawnWarningCard(ServerLevel level, LivingEntity victim) {
        LoomFateCard card = ModEntities.LOOM_FATE_CARD.get().m_20615_(level);
        if (card == null) return;
        card.follow(victim);
        level.m_7967_(card);
    }

    /**
     * Limits the windup sound per victim by game time: after playing at 100, a call at 135 is
     * skipped and one at 136 plays. clear removes the stamp, so the next cycle can play at once.
     */
    private static void playWindupOnce(ServerLevel level, LivingEntity victim, float volume, float pitch) {
        CompoundTag data = victim.getPersistentData();
        long now = level.m_46467_();
        if (data.m_128441_(TAG_WINDUP_SOUND_TIME) && now - data.m_128454_(TAG_WINDUP_SOUND_TIME) <= 35L) return;
        data.m_128356_(TAG_WINDUP_SOUND_TIME, now);
        level.m_6263_(null, victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                ModSounds.ARCANA_BURST_WINDUP.get(), SoundSource.HOSTILE, volume, pitch);
    }

    /**
     * Relic burst: a fixed total of 16, with no player bonus, boss scaling, damage-reduction
     * bypass or kill credit.
     */
    private static void detonateRelic(LivingEntity victim, @Nullable LivingEntity source) {
        if (victim.m_9236_() instanceof ServerLevel level) {
            double x = victim.m_20185_();
            double y = victim.m_20227_(0.5);
            double z = victim.m_20189_();
            level.m_6263_(null, x, y, z, ModSounds.ARCANA_BURST.get(), SoundSource.HOSTILE, 1.35F, 1.05F);
            level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50214_.m_49966_()), x, y, z, 82, 0.68, 0.86, 0.68, 0.48);
            level.m_8767_(new StarParticleOptions(new Vector3f(1.0F, 0.035F, 0.025F), 0.72F), x, y, z, 34, 0.72, 0.85, 0.72, 0.28);
            victim.f_19802_ = 0;
            // Fixed damage, dealt as two hits of 8 with different damage sources.
            float half = 8.0F;
            if (source != null) {
                victim.m_6469_(victim.m_269291_().m_269333_(source), half);
                victim.f_19802_ = 0;
                victim.m_6469_(victim.m_269291_().m_269104_(source, source), half);
            } else {
                victim.m_6469_(victim.m_269291_().m_269264_(), half);
                victim.f_19802_ = 0;
                victim.m_6469_(victim.m_269291_().m_269425_(), half);
            }
            clear(victim);
        } else {
            clear(victim);
        }
    }

    /**
     * Like resolveSource, but accepts any living entity, since relic stacks store a source that
     * need not be a Soothsayer.
     */
    @Nullable
    private static LivingEntity resolveLivingSource(LivingEntity victim, CompoundTag data) {
        if (!(victim.m_9236_() instanceof ServerLevel level) || !data.m_128403_(TAG_SOURCE)) return null;
        Entity entity = level.m_8791_(data.m_128342_(TAG_SOURCE));
        return entity instanceof LivingEntity living ? living : null;
    }
}
