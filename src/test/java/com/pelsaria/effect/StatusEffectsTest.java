/*
 * Checks custom status effects and their managers by their numbers on a booted host. cow and
 * maxHealth give entities a fixed health pool so that damage and healing can be measured exactly.
 * hit from CurioRelicsTest delivers zombie melee with the hurt cooldown cleared. The tests cover
 * Arcana stacking, wounds and detonation; Aurora Fire's banked pulses; Tomorrow's Wish on damage
 * and healing; Overjoyed stacking, limits and expiry; and the Wiccan pool of strongest harmful
 * effects and its random draws.
 */
package com.pelsaria.effect;

import static com.pelsaria.effect.CurioRelicsTest.hit;
import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.network.ClientArcanaHandler;
import com.pelsaria.debug.DebugFreezeController;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Celestialborn;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.potion.WiccanPotionUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 54 Arcana, 55 Aurora Fire, 57 Tomorrow's Wish, 58 Overjoyed and the Wiccan potion pool. */
class StatusEffectsTest {
    static Cow cow(ServerLevel level, double x, float health) {
        Cow cow = spawn(level, EntityType.f_20557_, x, 64, 0);
        maxHealth(cow, health);
        return cow;
    }

    /**
     * Raises the max-health attribute first, because health cannot be set above the current
     * maximum.
     */
    static void maxHealth(LivingEntity entity, float health) {
        entity.m_21051_(Attributes.f_22276_).m_22100_(health);
        entity.m_21153_(health);
    }

    @Test
    void arcanaStacksWoundsThenDetonatesWithAPlayerShare() {
        Host host = Host.boot(true);
        maxHealth(host.player, 40.0F);
        TwilightSoothsayer boss = spawn(host.level, ModEntities.TWILIGHT_SOOTHSAYER.get(), 12, 64, 0);
        DebugFreezeController.setDebugControlled(boss, true);

        ArcanaManager.apply(host.player, boss, 2);
        assertEquals(2, ArcanaManager.getStacks(host.player));
        // Two stacks show as amplifier 1.
        assertEquals(1, host.player.m_21124_(ModEffects.ARCANA.get()).m_19564_());
        // Nothing happens through tick 27, and the first wound lands on tick 28, taking 40 down to
        // 39.25.
        host.tick(27);
        assertEquals(40.0F, host.player.m_21223_(), 1e-4);
        host.tick(1);
        assertEquals(39.25F, host.player.m_21223_(), 1e-4, "2 stacks wound 0.75 every 28 ticks");

        int messages = host.minecraft.f_91074_.hostMessages.size();
        // 2 plus 4 would be 6 stacks but stops at 5. Reaching 5 sends the detonation packet and
        // one chat message to the client.
        ArcanaManager.apply(host.player, boss, 4);
        assertEquals(5, ArcanaManager.getStacks(host.player), "capped at 5");
        assertEquals(32, ClientArcanaHandler.getPopupTicks(), "the detonation packet reached the client");
        assertEquals(messages + 1, host.minecraft.f_91074_.hostMessages.size());
        host.tick(ArcanaManager.DETONATION_WARNING_TICKS - 1);
        assertEquals(39.25F, host.player.m_21223_(), 1e-4, "no wounds during the warning");
        host.tick(1);
        // For a player the detonation deals 16 plus 40 / 4 = 10, taking 39.25 down to 13.25.
        assertEquals(39.25F - 16.0F - 10.0F, host.player.m_21223_(), 1e-4, "16 plus a quarter of 40 max health");
        assertEquals(0, ArcanaManager.getStacks(host.player));
        assertFalse(host.player.m_21023_(ModEffects.ARCANA.get()));

        Cow cow = cow(host.level, 4, 100.0F);
        ArcanaManager.apply(cow, boss, 5);
        host.tick(ArcanaManager.DETONATION_WARNING_TICKS);
        // 100 minus the flat 16 leaves 84.
        assertEquals(84.0F, cow.m_21223_(), 1e-4, "no max-health share against a non-player");

        LunarTaming.setTamed(boss, true);
        LunarTaming.setOwnerUUID(boss, host.player.m_20148_());
        // With the boss tamed to this player, apply adds no stacks to its owner.
        ArcanaManager.apply(host.player, boss, 1);
        assertEquals(0, ArcanaManager.getStacks(host.player), "a tamed Catherylla never marks its owner");
    }

    @Test
    void auroraFireBanksPulsesIntoOneHitEveryTwentyTicks() {
        Host host = Host.boot(true);
        Pryzene pryzene = ModEntities.PRYZENE.get().m_20615_(host.level);
        Cow cow = cow(host.level, 4, 100.0F);
        // Eighty ticks at amplifier 0, with the Pryzene as the source.
        AuroraFireEffect.inflict(cow, 80, 0, pryzene);
        assertTrue(cow.m_21023_(ModEffects.AURORA_FIRE.get()));

        List<Float> hits = new java.util.ArrayList<>();
        List<Integer> at = new java.util.ArrayList<>();
        float last = cow.m_21223_();
        // Records the size and the tick of every health drop over the effect's 80 ticks.
        for (int t = 1; t <= 80; t++) {
            if (t == 10) AuroraFireEffect.inflict(cow, 80, 0, pryzene);  // a refresh must not bring the next hit forward
            host.tick(1);
            if (cow.m_21223_() < last) { hits.add(last - cow.m_21223_()); at.add(t); }
            last = cow.m_21223_();
        }
        assertTrue(hits.size() >= 4, at.toString());
        assertTrue(at.get(0) <= 6, "the first hit comes about 5 ticks after ignition");
        // Hits stay at least 20 ticks apart, even with the refresh at tick 10.
        for (int i = 1; i < at.size(); i++) assertTrue(at.get(i) - at.get(i - 1) >= 20, at.toString());
        // The third hit delivers four banked pulses of 0.42, which is 1.68.
        assertEquals(4 * 0.42F, hits.get(2), 1e-4, "four 0.42 pulses banked between hits");

        Celestialborn immune = spawn(host.level, ModEntities.CELESTIALBORN.get(), -4, 64, 0);
        AuroraFireEffect.inflict(immune, 80, 1, pryzene);
        assertFalse(immune.m_21023_(ModEffects.AURORA_FIRE.get()), "Celestialborn are immune");
    }

    @Test
    void tomorrowsWishRaisesDamageDealtLowersDamageTakenAndHeals() {
        Host host = Host.boot(true);
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 4, 64, 2);
        Cow cow = cow(host.level, 4, 100.0F);
        // The zombie's base attack damage, which each hit below is compared against.
        float base = (float) zombie.m_21133_(Attributes.f_22281_);

        zombie.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 200, 0));
        float before = cow.m_21223_();
        hit(zombie, cow);
        // The attacker's effect alone raises the damage it deals by 12%.
        assertEquals(base * 1.12F, before - cow.m_21223_(), 1e-4);

        cow.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 200, 0));
        before = cow.m_21223_();
        hit(zombie, cow);
        // With both effects the damage is 1.12 x 0.90 = 1.008 times base.
        assertEquals(base * 1.12F * 0.90F, before - cow.m_21223_(), 1e-4, "both sides apply");

        zombie.m_21195_(ModEffects.TOMORROWS_WISH.get());
        cow.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 200, 6));
        before = cow.m_21223_();
        hit(zombie, cow);
        // Amplifier 6 on the victim alone would cut more, but the damage taken never drops below
        // x0.72.
        assertEquals(base * 0.72F, before - cow.m_21223_(), 1e-4, "the reduction floors at x0.72");

        cow.m_21195_(ModEffects.TOMORROWS_WISH.get());
        cow.m_7292_(new MobEffectInstance(ModEffects.TOMORROWS_WISH.get(), 200, 1));
        // The zombie is removed so that only the effect changes the cow's health over the next 40
        // ticks.
        zombie.m_146870_();
        before = cow.m_21223_();
        host.tick(40);
        assertEquals(before + 0.75F, cow.m_21223_(), 1e-4, "amplifier 1 heals 0.75 every 40 ticks");
    }

    @Test
    void overjoyedStacksWeakenHealingAndDamageThenWearOff() {
        Host host = Host.boot(true);
        Zombie zombie = spawn(host.level, EntityType.f_20501_, 4, 64, 2);
        Cow cow = cow(host.level, 4, 100.0F);
        float base = (float) zombie.m_21133_(Attributes.f_22281_);

        // Two stacks cut the zombie's damage by 12% each, to 0.76 of base.
        OverjoyedManager.apply(zombie, 60);
        OverjoyedManager.apply(zombie, 60);
        float before = cow.m_21223_();
        hit(zombie, cow);
        assertEquals(base * (1.0F - 2 * 0.12F), before - cow.m_21223_(), 1e-4);

        for (int i = 0; i < 10; i++) OverjoyedManager.apply(cow, 60);
        // Ten applications reach only eight stacks.
        assertEquals(8, OverjoyedManager.stacks(cow), "capped at 8");
        before = cow.m_21223_();
        // Healing 5 gives only 1.8, the x0.36 floor.
        cow.m_5634_(5.0F);
        assertEquals(before + 1.8F, cow.m_21223_(), 1e-4, "healing received floors at x0.36");

        // On a player the shown effect has amplifier 0 and lasts 300 ticks, and an attribute gains
        // a modifier under a fixed UUID.
        OverjoyedManager.apply(host.player, 60, zombie);
        MobEffectInstance shown = host.player.m_21124_(ModEffects.OVERJOYED.get());
        assertEquals(0, shown.m_19564_(), "players see OVERJOYED I");
        assertEquals(300, shown.m_19557_(), "60 ticks tripled, at least 300");
        assertTrue(host.player.m_21051_(Attributes.f_22284_).m_22111_(java.util.UUID.fromString("43e70d69-6574-4bd9-9de3-8d84857454cc")) != null);
        // After those 300 ticks both the stacks and the shown effect are gone.
        host.tick(300);
        assertEquals(0, OverjoyedManager.stacks(host.player));
        assertFalse(host.player.m_21023_(ModEffects.OVERJOYED.get()));
    }

    @Test
    void wiccanPoolHoldsTheStrongestHarmfulEffects() {
        Host.boot(true);
        Map<MobEffect, MobEffectInstance> pool = new HashMap<>();
        // The pool is keyed by effect, so a repeated effect keeps its last instance.
        for (MobEffectInstance e : WiccanPotionUtil.maxTierHarmfulEffects()) pool.put(e.m_19544_(), e);
        for (MobEffect effect : pool.keySet()) assertEquals(MobEffectCategory.HARMFUL, effect.m_19483_());
        assertEquals(5, pool.get(MobEffects.f_19597_).m_19564_(), "slowness from the strong Turtle Master");
        assertEquals(1, pool.get(MobEffects.f_19614_).m_19564_());
        assertEquals(4800, pool.get(MobEffects.f_19613_).m_19557_(), "the longest weakness");
        assertEquals(140, pool.get(MobEffects.f_19610_).m_19557_(), "blindness only from the fallbacks");
        assertEquals(1, pool.get(MobEffects.f_19615_).m_19564_());
        assertFalse(pool.containsKey(MobEffects.f_19599_));

        // Seed 7 makes the 100 draws the same on every run.
        RandomSource random = RandomSource.m_216335_(7L);
        for (int i = 0; i < 100; i++) {
            MobEffectInstance drawn = WiccanPotionUtil.randomHarmful(random, 0.0F);
            MobEffectInstance base = pool.get(drawn.m_19544_());
            assertEquals(base.m_19564_(), drawn.m_19564_());
            // Effects for which m_8093_ is true last 1 tick. The others get a tenth of the pool
            // duration, at least 40: 4800 gives 480, and 140 gives 14, which is raised to 40.
            int expected = drawn.m_19544_().m_8093_() ? 1 : Math.max(40, Math.round(base.m_19557_() * 0.1F));
            assertEquals(expected, drawn.m_19557_(), drawn.toString());
        }
    }
}
