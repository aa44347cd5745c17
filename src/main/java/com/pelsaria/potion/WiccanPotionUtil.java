/*
 * Scans the potion registry and keeps, for each distinct set of effect ids, the potion with the
 * highest score. It then builds from those potions a pool holding the strongest harmful instance
 * of each effect, plus fixed fallback entries. Both lists are computed on first use, cached in
 * volatile fields, and never rebuilt, so the first call must come after the registries are filled.
 * randomHarmful draws from the pool and rescales the duration, and potionStack puts a potion into
 * an item stack.
 */
package com.pelsaria.potion;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Keeps the strongest registered potion for each distinct set of effects, and
 * the strongest harmful effects found among those potions.
 */
public final class WiccanPotionUtil {
    /**
     * Both fields are null until first computed; two threads calling at once may each compute, and
     * volatile makes whichever finished list is written visible to other threads.
     */
    private static volatile List<Potion> MAX_TIER_POTIONS;
    private static volatile List<MobEffectInstance> HARMFUL_EFFECTS;

    private WiccanPotionUtil() {
    }

    public static List<Potion> maxTierPotions() {
        List<Potion> cached = MAX_TIER_POTIONS;
        if (cached != null) {
            return cached;
        }

        Map<String, Potion> best = new LinkedHashMap<>();
        for (Potion potion : ForgeRegistries.POTIONS.getValues()) {
            List<MobEffectInstance> effects = potion.m_43488_();
            // Potions with no effects have no signature and are left out.
            if (effects.isEmpty()) {
                continue;
            }

            String signature = potionEffectSignature(effects);
            Potion previous = best.get(signature);
            // When scores tie, the `<=` keeps the potion met earlier in registry order.
            if (previous != null && potionScore(potion) <= potionScore(previous)) {
                continue;
            }
            best.put(signature, potion);
        }

        ArrayList<Potion> result = new ArrayList<>(best.values());
        // Sorting by id string makes the order independent of registry iteration, and a potion
        // with no key sorts first under "".
        result.sort(Comparator.comparing(potion -> {
            ResourceLocation id = ForgeRegistries.POTIONS.getKey(potion);
            return id == null ? "" : id.toString();
        }));
        cached = List.copyOf(result);
        MAX_TIER_POTIONS = cached;
        return cached;
    }

    /**
     * Sorting makes the key independent of effect order; for example, effects speed and strength
     * both give "minecraft:speed|minecraft:strength". An effect with no registry key falls back to
     * its m_19481_ string.
     */
    private static String potionEffectSignature(List<MobEffectInstance> effects) {
        ArrayList<String> ids = new ArrayList<>();
        for (MobEffectInstance instance : effects) {
            ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(instance.m_19544_());
            ids.add(id == null ? instance.m_19544_().m_19481_() : id.toString());
        }
        ids.sort(String::compareTo);
        return String.join("|", ids);
    }

    /**
     * Amplifier dominates while summed duration stays below 10,000,000: amplifier 1 with 1800
     * ticks scores 10,001,800, which beats amplifier 0 with 9600 ticks at 9,600. Negative
     * durations count as 0.
     */
    private static long potionScore(Potion potion) {
        int maxAmplifier = 0;
        int totalDuration = 0;
        for (MobEffectInstance effect : potion.m_43488_()) {
            maxAmplifier = Math.max(maxAmplifier, effect.m_19564_());
            totalDuration += Math.max(0, effect.m_19557_());
        }
        return ((long) maxAmplifier * 10_000_000L) + totalDuration;
    }

    public static List<MobEffectInstance> maxTierHarmfulEffects() {
        List<MobEffectInstance> cached = HARMFUL_EFFECTS;
        if (cached != null) {
            return cached;
        }

        Map<MobEffect, MobEffectInstance> strongest = new LinkedHashMap<>();
        for (Potion potion : maxTierPotions()) {
            for (MobEffectInstance instance : potion.m_43488_()) {
                MobEffect effect = instance.m_19544_();
                // Only effects in the HARMFUL category are kept, except that f_19599_ is always
                // skipped.
                if (effect.m_19483_() != MobEffectCategory.HARMFUL || effect == MobEffects.f_19599_) {
                    continue;
                }

                MobEffectInstance previous = strongest.get(effect);
                // The higher amplifier wins, and on equal amplifiers the longer duration wins. The
                // stored copy keeps the cached entry apart from the potion's own instance.
                if (previous == null
                        || instance.m_19564_() > previous.m_19564_()
                        || (instance.m_19564_() == previous.m_19564_() && instance.m_19557_() > previous.m_19557_())) {
                    strongest.put(effect, new MobEffectInstance(instance));
                }
            }
        }

        // Each fallback is added only when its effect is missing or the pool has a lower
        // amplifier. For example, a potion-derived f_19597_ at amplifier 1 is replaced by 240
        // ticks at amplifier 3, while an equal amplifier keeps the existing entry.
        addFallback(strongest, MobEffects.f_19610_, 140, 0);
        addFallback(strongest, MobEffects.f_19615_, 120, 1);
        addFallback(strongest, MobEffects.f_19614_, 220, 1);
        addFallback(strongest, MobEffects.f_19613_, 300, 0);
        addFallback(strongest, MobEffects.f_19597_, 240, 3);
        addFallback(strongest, MobEffects.f_19602_, 1, 1);

        cached = List.copyOf(strongest.values());
        HARMFUL_EFFECTS = cached;
        return cached;
    }

    private static void addFallback(Map<MobEffect, MobEffectInstance> map,
            MobEffect effect,
            int duration,
            int amplifier) {
        MobEffectInstance previous = map.get(effect);
        if (previous == null || amplifier > previous.m_19564_()) {
            map.put(effect, new MobEffectInstance(effect, duration, amplifier));
        }
    }

    @Nullable
    public static MobEffectInstance randomHarmful(RandomSource random, float durationMultiplier) {
        List<MobEffectInstance> pool = maxTierHarmfulEffects();
        if (pool.isEmpty()) {
            return null;
        }

        // The index is drawn uniformly from 0 to size minus one.
        MobEffectInstance base = pool.get(random.m_188503_(pool.size()));
        // When m_8093_ is true the duration is 1 tick. Otherwise the duration is scaled by the
        // multiplier, which is floored at 0.1, and the result is at least 40 ticks. For example, a
        // base of 240 with multiplier 0.5 gives 120, while a multiplier of 0 becomes 0.1, so 24 is
        // raised to 40.
        int duration = base.m_19544_().m_8093_()
                ? 1
                : Math.max(40, Math.round(base.m_19557_() * Math.max(0.1f, durationMultiplier)));
        // The flags mean not ambient, particles visible, and icon shown.
        return new MobEffectInstance(base.m_19544_(), duration, base.m_19564_(), false, true, true);
    }

    public static ItemStack potionStack(Potion potion) {
        ItemStack stack = new ItemStack(Items.f_42589_);
        PotionUtils.m_43549_(stack, potion);
        return stack;
    }
}
