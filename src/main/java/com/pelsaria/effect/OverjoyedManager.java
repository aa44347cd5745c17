/*
 * Tracks a stacking Overjoyed debuff entirely in each entity's persistent data. apply adds a stack
 * and extends the timer, tick counts the timer down by one per call and draws particles, and
 * cleanup wipes everything. While the debuff is active, the entity's armor gets a multiplicative
 * cut. Callers can read healingMultiplier and damageDealtMultiplier to scale healing and outgoing
 * damage. Players also receive the OVERJOYED effect, which mirrors the timer and the stack count.
 * A weak in-memory set marks active entities, and a thread-local depth counter lets
 * hurtBypassingDamageReduction exempt a hit from the outgoing-damage penalty.
 */
package com.pelsaria.effect;

import com.pelsaria.particle.ModParticles;
import com.pelsaria.particle.StarParticleOptions;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

import org.joml.Vector3f;

public final class OverjoyedManager {
    private static final String TICKS = "PelsaRiaOverjoyedTicks";
    private static final String STACKS = "PelsaRiaOverjoyedStacks";
    /**
     * Set when every stack came from a player source. It switches the multipliers and the armor
     * cut to the milder player caps.
     */
    private static final String PLAYER_ONLY = "PelsaRiaOverjoyedPlayerOnly";
    /**
     * migrateLegacy moves a timer found under this key to TICKS.
     */
    private static final String LEGACY_TICKS = "Ticks";
    private static final UUID ARMOR_MODIFIER_ID = UUID.fromString("43e70d69-6574-4bd9-9de3-8d84857454cc");
    /**
     * Weak keys let entities drop out once nothing else references them. Membership lives only in
     * memory, so restoreTracking rebuilds it from persistent data.
     */
    private static final Set<LivingEntity> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());
    private static final int MIN_DURATION_TICKS = 20 * 15;
    private static final int DURATION_MULTIPLIER = 3;
    public static final int MAX_STACKS = 8;
    private static final double ARMOR_REDUCTION_PER_STACK = 0.075D;
    private static final float HEALING_REDUCTION_PER_STACK = 0.08F;
    private static final float DAMAGE_REDUCTION_PER_STACK = 0.12F;
    private static final double PLAYER_REDUCTION_PER_STACK = 0.0375D;
    /**
     * Holds the nesting depth of hurtBypassingDamageReduction on this thread. Any value above 0
     * makes bypassesDamageDealtReduction return true.
     */
    private static final ThreadLocal<Integer> DAMAGE_REDUCTION_BYPASS = ThreadLocal.withInitial(() -> 0);

    private OverjoyedManager() {
    }

    public static void apply(LivingEntity entity, int duration) {
        apply(entity, duration, null);
    }

    public static void apply(LivingEntity entity, int duration, LivingEntity source) {
        // Client-side calls and non-positive durations are ignored.
        if (entity.m_9236_().f_46443_ || duration <= 0) {
            return;
        }
        // Example: duration 60 becomes 180 ticks. Duration 40 would give 120, which is raised to
        // the 300-tick minimum.
        int extended = Math.max(MIN_DURATION_TICKS, duration * DURATION_MULTIPLIER);
        CompoundTag data = entity.getPersistentData();
        migrateLegacy(data);
        boolean alreadyActive = data.m_128451_(TICKS) > 0 && data.m_128451_(STACKS) > 0;
        // A player source keeps the mild player scaling only if the debuff was inactive or was
        // already player-only. A single stack from any other source keeps it at full strength
        // until cleanup.
        boolean playerOnly = source instanceof Player && (!alreadyActive || data.m_128471_(PLAYER_ONLY));
        data.m_128379_(PLAYER_ONLY, playerOnly);
        int stacks = Math.min(MAX_STACKS, Math.max(0, data.m_128451_(STACKS)) + 1);
        data.m_128405_(STACKS, stacks);
        // Stacks add up to 8, but the timer does not add. It is raised to the new extended length
        // and is never shortened.
        data.m_128405_(TICKS, Math.max(extended, data.m_128451_(TICKS)));
        ACTIVE.add(entity);
        ensureArmorModifier(entity, stacks);
        syncVisiblePlayerEffect(entity, data.m_128451_(TICKS), stacks);
    }

    public static boolean isActive(LivingEntity entity) {
        // An entity can carry saved stacks without being in the set until restoreTracking adds it,
        // so both checks are needed.
        return ACTIVE.contains(entity) && stacks(entity) > 0;
    }

    public static int stacks(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        migrateLegacy(data);
        // The result is clamped to 0..8 whatever is stored. Because it runs migrateLegacy first,
        // even reading can write to the data.
        return Math.max(0, Math.min(MAX_STACKS, data.m_128451_(STACKS)));
    }

    public static void restoreTracking(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        migrateLegacy(data);
        int ticks = data.m_128451_(TICKS);
        int stacks = stacks(entity);
        if (ticks > 0 && stacks > 0) {
            ACTIVE.add(entity);
            ensureArmorModifier(entity, stacks);
            syncVisiblePlayerEffect(entity, ticks, stacks);
        }
    }

    public static float healingMultiplier(LivingEntity entity) {
        int stacks = stacks(entity);
        if (stacks <= 0) {
            return 1.0F;
        }
        if (isPlayerOnly(entity)) {
            // Player-only example: 4 stacks give 1 - 0.15 = 0.85. The value reaches the 0.70 floor
            // at 8 stacks.
            return Math.max(0.70F, 1.0F - (float) (stacks * PLAYER_REDUCTION_PER_STACK));
        }
        // Other sources: 4 stacks give 0.68, and 8 stacks reach the 0.36 floor.
        return Math.max(0.36F, 1.0F - stacks * HEALING_REDUCTION_PER_STACK);
    }

    public static float damageDealtMultiplier(LivingEntity entity) {
        int stacks = stacks(entity);
        if (stacks <= 0) {
            return 1.0F;
        }
        if (isPlayerOnly(entity)) {
            return Math.max(0.70F, 1.0F - (float) (stacks * PLAYER_REDUCTION_PER_STACK));
        }
        // Example: 4 stacks give 0.52. At 8 stacks, 1 - 0.96 = 0.04, so the 0.10 floor applies.
        return Math.max(0.10F, 1.0F - stacks * DAMAGE_REDUCTION_PER_STACK);
    }

    public static boolean bypassesDamageDealtReduction(DamageSource source) {
        // Returns true inside hurtBypassingDamageReduction, or for damage that carries either of
        // the first two tags, or both of the last two tags together.
        return DAMAGE_REDUCTION_BYPASS.get() > 0
                || source.m_269533_(DamageTypeTags.f_268738_)
                || source.m_269533_(DamageTypeTags.f_268630_)
                || (source.m_269533_(DamageTypeTags.f_268490_) && source.m_269533_(DamageTypeTags.f_268437_));
    }

    public static boolean hurtBypassingDamageReduction(LivingEntity victim, DamageSource source, float amount) {
        // A depth counter is used instead of a flag, so a nested call cannot clear the bypass for
        // the outer call. The finally block restores the depth even if the call throws.
        DAMAGE_REDUCTION_BYPASS.set(DAMAGE_REDUCTION_BYPASS.get() + 1);
        try {
            return victim.m_6469_(source, amount);
        } finally {
            int depth = DAMAGE_REDUCTION_BYPASS.get() - 1;
            if (depth <= 0) {
                DAMAGE_REDUCTION_BYPASS.remove();
            } else {
                DAMAGE_REDUCTION_BYPASS.set(depth);
            }
        }
    }

    public static void tick(LivingEntity entity) {
        if (entity.m_9236_().f_46443_) {
            return;
        }
        CompoundTag data = entity.getPersistentData();
        migrateLegacy(data);
        int ticks = data.m_128451_(TICKS);
        int stacks = stacks(entity);
        // Expired or stackless data is wiped here, and the armor modifier with it.
        if (ticks <= 0 || stacks <= 0) {
            cleanup(entity);
            return;
        }
        // This is checked on every call. It returns early when the existing modifier's amount
        // already matches.
        ensureArmorModifier(entity, stacks);
        data.m_128405_(TICKS, ticks - 1);
        // Players are resynced every 20 ticks, or at once whenever the visible effect is missing.
        // The value passed is the timer before this call's decrement.
        if (entity instanceof Player && (ticks % 20 == 0 || !entity.m_21023_(ModEffects.OVERJOYED.get()))) {
            syncVisiblePlayerEffect(entity, ticks, stacks);
        }
        if (entity.m_9236_() instanceof ServerLevel server && entity.f_19797_ % 7 == 0) {
            // Every 7 entity ticks, a star and a suit symbol appear on opposite sides of a circle
            // whose radius is 0.32 plus 0.035 per stack. The star's colour alternates between two
            // values with each emission. The entity id offsets the angle and the symbol choice, so
            // nearby entities stay out of step.
            boolean black = ((entity.f_19797_ / 7) & 1) == 0;
            Vector3f color = black ? new Vector3f(0.03F, 0.015F, 0.02F) : new Vector3f(0.95F, 0.025F, 0.04F);
            double angle = (entity.f_19797_ * 0.73D + entity.m_19879_() * 1.81D) % (Math.PI * 2.0D);
            double r = 0.32D + stacks * 0.035D;
            server.m_8767_(new StarParticleOptions(color, 0.14F + stacks * 0.008F), entity.m_20185_() + Math.cos(angle) * r, entity.m_20227_(0.45D + 0.25D * Math.sin(entity.f_19797_ * 0.17D)), entity.m_20189_() + Math.sin(angle) * r, 1, 0.015D, 0.035D, 0.015D, 0.0D);
            SimpleParticleType symbol = switch (Math.floorMod((entity.f_19797_ / 7) + entity.m_19879_(), 5)) {
                case 0 -> ModParticles.AVELATION_HEART.get();
                case 1 -> ModParticles.AVELATION_DIAMOND.get();
                case 2 -> ModParticles.AVELATION_CLUB.get();
                case 3 -> ModParticles.AVELATION_SPADE.get();
                default -> ModParticles.AVELATION_SMILE.get();
            };
            server.m_8767_(symbol, entity.m_20185_() - Math.cos(angle) * r * 0.8D, entity.m_20227_(0.62D), entity.m_20189_() - Math.sin(angle) * r * 0.8D, 1, 0.025D, 0.025D, 0.025D, 0.012D);
        }
        // A stored value of 1 has just reached 0, so cleanup runs now instead of on the next call.
        if (ticks <= 1) {
            cleanup(entity);
        }
    }

    /**
     * Removes every key, including the legacy one, and drops the entity from the set and the armor
     * modifier. Only players also lose the visible effect.
     */
    public static void cleanup(LivingEntity entity) {
        CompoundTag data = entity.getPersistentData();
        data.m_128473_(TICKS);
        data.m_128473_(STACKS);
        data.m_128473_(PLAYER_ONLY);
        data.m_128473_(LEGACY_TICKS);
        ACTIVE.remove(entity);
        removeArmorModifier(entity);
        if (entity instanceof Player) {
            entity.m_21195_(ModEffects.OVERJOYED.get());
        }
    }

    private static void migrateLegacy(CompoundTag data) {
        // The legacy timer is moved only when no current timer exists. A non-positive legacy timer
        // is simply deleted.
        if (data.m_128441_(LEGACY_TICKS) && !data.m_128441_(TICKS)) {
            int ticks = data.m_128451_(LEGACY_TICKS);
            if (ticks > 0) {
                data.m_128405_(TICKS, ticks);
                data.m_128405_(STACKS, Math.max(1, data.m_128451_(STACKS)));
            }
            data.m_128473_(LEGACY_TICKS);
        }
        // A timer with no stacks is repaired to one stack, so stacks never reads 0 while time
        // remains.
        if (data.m_128451_(TICKS) > 0 && data.m_128451_(STACKS) <= 0) {
            data.m_128405_(STACKS, 1);
        }
    }

    private static void syncVisiblePlayerEffect(LivingEntity entity, int ticks, int stacks) {
        if (!(entity instanceof Player) || ticks <= 0 || stacks <= 0) {
            return;
        }
        // The amplifier is stacks - 1, so 3 stacks show as level III. The effect is non-ambient,
        // spawns no particles and shows its icon.
        entity.m_7292_(new MobEffectInstance(ModEffects.OVERJOYED.get(), ticks, stacks - 1, false, false, true));
    }

    private static void ensureArmorModifier(LivingEntity entity, int stacks) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor == null) {
            return;
        }
        // Example: 4 normal stacks give -0.30, capped at -0.60 from 8 stacks. 4 player-only stacks
        // give -0.15, capped at -0.30. Under MULTIPLY_TOTAL, -0.30 cuts total armor by 30%.
        double amount = -Math.min(isPlayerOnly(entity) ? 0.30D : 0.60D, Math.max(0, stacks) * (isPlayerOnly(entity) ? PLAYER_REDUCTION_PER_STACK : ARMOR_REDUCTION_PER_STACK));
        AttributeModifier existing = armor.m_22111_(ARMOR_MODIFIER_ID);
        // The tolerance check avoids removing and re-adding an identical modifier on every tick.
        if (existing != null && Math.abs(existing.m_22218_() - amount) < 0.000001D) {
            return;
        }
        if (existing != null) {
            armor.m_22120_(ARMOR_MODIFIER_ID);
        }
        // With zero stacks the old modifier is removed and no new one is added.
        if (amount < 0.0D) {
            armor.m_22118_(new AttributeModifier(ARMOR_MODIFIER_ID, "PelsaRia Overjoyed defense reduction", amount, AttributeModifier.Operation.MULTIPLY_TOTAL));
        }
    }

    private static boolean isPlayerOnly(LivingEntity entity) {
        return entity.getPersistentData().m_128471_(PLAYER_ONLY);
    }

    private static void removeArmorModifier(LivingEntity entity) {
        AttributeInstance armor = entity.m_21051_(Attributes.f_22284_);
        if (armor != null && armor.m_22111_(ARMOR_MODIFIER_ID) != null) {
            armor.m_22120_(ARMOR_MODIFIER_ID);
        }
    }
}
