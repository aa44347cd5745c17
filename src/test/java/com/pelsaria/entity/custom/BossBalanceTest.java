/*
 * Checks that a boss reads balance multipliers and hitbox tweaks from its persistent data, and
 * that unset values leave the default fight. Each case spawns the boss in a BossFight world,
 * forces one ability with debugForceAbility, then ticks with until and compares the player's
 * health before and after. The tuned Pryzene gets a second BossFight, so she runs in her own fresh
 * world, apart from the default one.
 */
package com.pelsaria.entity.custom;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.entity.ModEntities;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** Job 53: boss balance values (and hitbox tweaks) read from the boss's persistent data in play, 1 by default. */
class BossBalanceTest {
    private final BossFight f = new BossFight();
    private final ServerPlayer player = f.host.player;

    /** A Pryzene carrying the given balance data in a fresh world. */
    private static Pryzene pryzene(BossFight fight, CompoundTag balance) {
        fight.host.player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        fight.host.player.m_21153_(1000.0F);
        Pryzene p = ModEntities.PRYZENE.get().m_20615_(fight.host.level);
        // A null balance adds no tag at all, which is the default case. The tag is written before
        // the boss is added to the level, so it is there from her first tick.
        if (balance != null) p.getPersistentData().m_128365_("PelsaRiaBossBalance", balance);
        p.m_7678_(6, 64, 0, 0, 0);
        fight.host.level.m_7967_(p);
        fight.host.tick(20);
        return p;
    }

    /** Forces her bow shot and returns the first health the player loses to it. */
    private static float arrowDamage(BossFight fight, Pryzene p) {
        ServerPlayer target = fight.host.player;
        float before = target.m_21223_();
        p.debugForceAbility(0, target);
        // Waits at most 60 ticks for the arrow to land; until throws AssertionError if the health
        // never drops.
        fight.until(() -> target.m_21223_() < before, 60);
        float lost = before - target.m_21223_();
        fight.until(() -> p.getAttackState() == 0, 40);
        return lost;
    }

    @Test
    void balanceMultipliersFromPersistentDataShapeTheFightAndDefaultToOne() {
        Pryzene plain = pryzene(f, null);
        assertEquals(200.0F, plain.m_21233_());
        assertEquals(6.0F, arrowDamage(f, plain), 1e-3);
        // until throws AssertionError when its 40 ticks run out, so this asserts that the untuned
        // boss starts no new attack in that window.
        assertThrows(AssertionError.class, () -> f.until(() -> plain.getAttackState() != 0, 40));

        CompoundTag balance = new CompoundTag();
        balance.m_128350_("hp_mult", 2.0F);
        balance.m_128350_("damage_mult", 1.5F);
        balance.m_128350_("attack_1_damage_mult", 2.0F);
        balance.m_128350_("cooldown_mult", 0.05F);
        BossFight g = new BossFight();
        Pryzene tuned = pryzene(g, balance);
        assertEquals(400.0F, tuned.m_21233_());
        // The default shot of 6 × damage_mult 1.5 × attack_1_damage_mult 2 gives 18. This matches
        // the bow shot forced as ability 0.
        assertEquals(18.0F, arrowDamage(g, tuned), 1e-3);
        // With cooldown_mult 0.05, the next attack must begin within the same 40 ticks that the
        // default boss could not use.
        g.until(() -> tuned.getAttackState() != 0, 40);
    }

    @Test
    void hitboxTweaksInPersistentDataChangeTheVampireScytheReach() {
        player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        player.m_21153_(1000.0F);
        Vampire v = spawn(f.host.level, ModEntities.VAMPIRE.get(), 2.5, 64, 0.5);
        f.until(() -> v.m_5448_() == player, 200);
        float before = player.m_21223_();
        v.debugForceAbility(1, player);
        f.until(() -> v.getCombatState() == Vampire.STATE_NONE, 40);
        assertEquals(before - 7.0F, player.m_21223_(), 1e-3);

        // The tweak is keyed to the melee state under the "boss" key and applies to the next
        // forced scythe swing.
        DebugHitboxController.set(v, Vampire.STATE_MELEE, "boss", new DebugHitboxController.State(0.1F, 0, 0, 0));
        v.debugForceAbility(1, player);
        f.until(() -> v.getCombatState() == Vampire.STATE_NONE, 40);
        // This compares against the same before value, so the tweaked swing must deal nothing
        // beyond the 7 already lost.
        assertEquals(before - 7.0F, player.m_21223_(), 1e-3);
    }
}
