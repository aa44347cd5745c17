/*
 * Plays out the Avelation boss fight through BossFight, whose until helper ticks until a condition
 * holds within a limit and returns the ticks it waited. avelation() raises the player's max and
 * current health to 1000 so that the attacks below leave the player standing, then spawns the boss
 * 6 blocks away. runAbility clears JOINED, forces one ability and waits for the attack state to
 * return to 0, so the counts taken after it belong to that ability alone. weaken lands the two
 * lethal hits and waits until the boss can be tamed.
 */
package com.pelsaria.entity.custom;

import static com.pelsaria.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.debug.LiveVariableController;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.AvelationExecution;
import com.pelsaria.entity.avelation.AvelationMouth;
import com.pelsaria.entity.avelation.AvelationProjectile;
import com.pelsaria.entity.avelation.AvelationScythe;
import com.pelsaria.event.AvelationEvents;
import com.pelsaria.item.ModItems;
import java.util.List;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 45-47: the Avelation encounter, her lethal hits, taming and drops, executions and blind boxes. */
class AvelationTest {
    private final BossFight f = new BossFight();
    private final ServerPlayer player = f.host.player;

    private Avelation avelation() {
        player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        player.m_21153_(1000.0F);
        return spawn(f.host.level, ModEntities.AVELATION.get(), 6, 64, 0);
    }

    private void runAbility(Avelation a, int ability) {
        JOINED.clear();
        a.debugForceAbility(ability, player);
        // Each forced ability gets at most 500 ticks to finish.
        f.until(() -> a.getAttackState() == 0, 500);
    }

    /** Two lethal hits: enrage, then the ultimate at 1 HP (shortened through the boss's live variable). */
    private void weaken(Avelation a) {
        // Waits for the spawn presentation to end before hitting. The first hit triggers enrage,
        // leaving 200 health as the next test shows; the second drops the boss to 1 HP and starts
        // the shortened ultimate.
        f.until(() -> a.getSpawnPresentationTicks() == 0, 80);
        LiveVariableController.set(a, "ultimate_duration", 60.0F);
        DamageSource hit = a.m_269291_().m_269075_(player);
        a.m_6469_(hit, 1000.0F);
        a.m_6469_(hit, 100000.0F);
        f.until(a::isWeakenedForTaming, 200);
    }

    @Test
    void encounterShowsTheBarAndRunsEachAttackOnThePlayer() {
        Avelation a = avelation();
        f.host.tick(1);
        ServerBossEvent bar = BossFight.bar(a, "bossEvent");
        // After one tick the bar lists the player and m_8323_ is true, and the boss targets the
        // player. The first attack starts only after SPAWN_PRESENTATION_TICKS and is one of states
        // 1 to 7.
        assertTrue(bar.m_8324_().contains(player) && bar.m_8323_());
        assertEquals(player, a.m_5448_());
        int waited = f.until(() -> a.getAttackState() != 0, 300);
        assertTrue(waited > Avelation.SPAWN_PRESENTATION_TICKS && a.getAttackState() >= 1 && a.getAttackState() <= 7);
        f.until(() -> a.getAttackState() == 0, 500);

        // Ability 0 is traced by hand: first wait for a card field, then for the attack to end,
        // which leaves one projectile.
        JOINED.clear();
        a.debugForceAbility(0, player);
        f.until(a::hasActiveCardField, 60);
        f.until(() -> a.getAttackState() == 0, 400);
        assertEquals(1, joined(AvelationProjectile.class));
        runAbility(a, 1);
        // Ability 1 alone adds 9 projectiles. Ability 2 adds more than 9 and hurts the player.
        assertEquals(9, joined(AvelationProjectile.class));
        float health = player.m_21223_();
        runAbility(a, 2);
        assertTrue(joined(AvelationProjectile.class) > 9 && player.m_21223_() < health);
        // Moved 2.5 blocks from the boss, the player is hurt by ability 3 and becomes Overjoyed.
        player.m_6021_(a.m_20185_() + 2.5, 64, a.m_20189_());
        health = player.m_21223_();
        runAbility(a, 3);
        assertTrue(player.m_21223_() < health && OverjoyedManager.isActive(player));
        // Abilities 4, 5 and 6 leave 7 clones, 4 blind boxes and 1 scythe respectively.
        runAbility(a, 4);
        assertEquals(7, joined(AvelationClone.class));
        runAbility(a, 5);
        assertEquals(4, joined(AvelationBlindBox.class));
        runAbility(a, 6);
        assertEquals(1, joined(AvelationScythe.class));
    }

    @Test
    void lethalHitsEnrageThenUltimateThenWeakenTameOrKill() {
        Avelation a = avelation();
        f.host.tick(1);
        ServerBossEvent bar = BossFight.bar(a, "bossEvent");
        DamageSource hit = a.m_269291_().m_269075_(player);
        // Set before the lethal hits so the ultimate fits inside the 200-tick wait below.
        LiveVariableController.set(a, "ultimate_duration", 60.0F);
        // A 1000.0F hit is accepted but leaves exactly 200 health and starts enrage. A following
        // 50.0F hit removes less than half a point, keeping health between 199.5 and 200.
        assertTrue(a.m_6469_(hit, 1000.0F));
        assertTrue(a.isEnraged() && a.getAttackState() == Avelation.ATTACK_ENRAGE);
        assertEquals(200.0F, a.m_21223_());
        a.m_6469_(hit, 50.0F);
        assertTrue(a.m_21223_() < 200.0F && a.m_21223_() >= 199.5F);
        f.until(() -> a.getAttackState() != Avelation.ATTACK_ENRAGE, 200);
        JOINED.clear();
        // JOINED is cleared after enrage so that the wait counts only mouths spawned afterwards.
        f.until(() -> joined(AvelationMouth.class) > 0, 200);

        // A 100000.0F hit leaves exactly 1 HP and starts the ultimate. Two ticks later the domain
        // is active and further hits are refused. Weakening ends the domain and hides the bar, and
        // a weakened boss still refuses a 5.0F hit.
        assertTrue(a.m_6469_(hit, 100000.0F));
        assertEquals(1.0F, a.m_21223_());
        assertTrue(a.isUltimateActive());
        f.host.tick(2);
        assertTrue(a.isDomainActive());
        assertFalse(a.m_6469_(hit, 100000.0F));
        f.until(a::isWeakenedForTaming, 200);
        assertFalse(bar.m_8323_() || a.isDomainActive());
        assertFalse(a.m_6469_(hit, 5.0F));

        // The plain wand fails. The enchanted staff tames the boss, clears enrage, keeps the bar
        // hidden and sets health to 150.
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LUNAR_WAND.get()));
        player.hostInteract(a, InteractionHand.MAIN_HAND);
        assertFalse(LunarTaming.isTamed(a));
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get()));
        player.hostInteract(a, InteractionHand.MAIN_HAND);
        assertTrue(LunarTaming.isTamed(a) && LunarTaming.isOwner(a, player));
        assertFalse(a.isEnraged() || bar.m_8323_());
        assertEquals(150.0F, a.m_21223_());

        // A second boss is weakened and left untamed. m_6084_ turns false after at least 95 ticks
        // of the 120-tick wait. It then drops one Final Joke, 2 to 4 Chaos Energy and at most one
        // of each relic.
        Avelation b = spawn(f.host.level, ModEntities.AVELATION.get(), -6, 64, 0);
        f.host.tick(1);
        weaken(b);
        int ticks = f.until(() -> !b.m_6084_(), 120);
        assertTrue(ticks >= 95, "weakened for " + ticks);
        assertEquals(1, f.dropped(ModItems.FINAL_JOKE.get()));
        int energy = f.dropped(ModItems.CHAOS_ENERGY.get());
        assertTrue(energy >= 2 && energy <= 4, "chaos energy " + energy);
        for (Item relic : List.of(ModItems.JESTERS_GARB.get(), ModItems.HAND_OF_ELATION.get(), ModItems.UNLIMITED_JOYWORKS.get(), ModItems.PUPPETEERS_DOLL.get()))
            assertTrue(f.dropped(relic) <= 1);
    }

    @Test
    void avelationExecutesHerKillsAndBlindBoxesReleaseHerSummons() {
        Avelation a = avelation();
        Zombie victim = spawn(f.host.level, EntityType.f_20501_, -4, 64, 0);
        Zombie big = spawn(f.host.level, EntityType.f_20501_, -4, 64, 4);
        big.m_21051_(Attributes.f_22276_).m_22100_(150.0D);
        f.host.tick(1);
        DamageSource byAvelation = a.m_269291_().m_269333_(a);
        // A 100.0F hit from Avelation leaves victim with m_6084_ and m_20147_ both true and starts
        // one AvelationExecution, which ends within 70 ticks. big, with a 150 max health
        // attribute, takes 1000.0F without adding a second execution.
        victim.m_6469_(byAvelation, 100.0F);
        assertTrue(victim.m_6084_() && victim.m_20147_());
        assertEquals(1, joined(AvelationExecution.class));
        f.until(() -> !victim.m_6084_(), 70);
        assertTrue(victim.m_21224_());
        big.m_6469_(byAvelation, 1000.0F);
        assertTrue(big.m_21224_());
        assertEquals(1, joined(AvelationExecution.class));

        // Blind boxes land and open: each releases a timed summon of hers or a potion.
        List<LivingEntity> summons = List.of();
        // Allows up to four blind-box rounds, since a box may release a potion instead of a
        // summon. Each round clears JOINED, so only live summons from the latest round are kept.
        for (int tries = 0; tries < 4 && summons.isEmpty(); tries++) {
            runAbility(a, 5);
            summons = JOINED.stream().filter(e -> e instanceof LivingEntity l && AvelationEvents.isSummon(l))
                    .map(e -> (LivingEntity) e).filter(LivingEntity::m_6084_).toList();
        }
        assertFalse(summons.isEmpty());
        LivingEntity summon = summons.get(0);
        // The summon's owner is the boss's m_20148_. Hits from the boss return false, and m_6710_
        // with the boss does not make her its target.
        assertEquals(a.m_20148_(), AvelationEvents.getSummonOwner(summon));
        assertFalse(summon.m_6469_(a.m_269291_().m_269333_(a), 5.0F));
        if (summon instanceof Mob mob) {
            mob.m_6710_(a);
            assertNotEquals(a, mob.m_5448_());
        }
        // Killing a summon fades it out through a puppet-string execution: no drops.
        JOINED.clear();
        summon.m_6469_(summon.m_269291_().m_269075_(player), 1000.0F);
        assertEquals(1, joined(AvelationExecution.class));
        f.until(summon::m_213877_, 90);
        assertEquals(0, joined(ItemEntity.class));
    }
}
