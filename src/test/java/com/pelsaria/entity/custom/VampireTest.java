/*
 * Tests the Vampire: hunting the player, scythe siphoning, blood slashes, bat dash, feeding when
 * low, and growth into an Elder Vampire through kills. vampire gives the player 1000 health and
 * spawns her at the given X, and runAbility forces one ability and waits up to 200 ticks for
 * STATE_NONE. Health values are compared to within 1e-3.
 */
package com.pelsaria.entity.custom;

import static com.pelsaria.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.vampire.BloodSlashProjectile;
import com.pelsaria.item.ModItems;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import org.junit.jupiter.api.Test;

/** Job 52: the Vampire. */
class VampireTest {
    private final BossFight f = new BossFight();
    private final ServerPlayer player = f.host.player;

    private Vampire vampire(double x) {
        player.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        player.m_21153_(1000.0F);
        return spawn(f.host.level, ModEntities.VAMPIRE.get(), x, 64, 0);
    }

    private void runAbility(Vampire v, int ability) {
        JOINED.clear();
        v.debugForceAbility(ability, player);
        f.until(() -> v.getCombatState() == Vampire.STATE_NONE, 200);
    }

    @Test
    void vampireHuntsThePlayerWithBatDashScytheAndBloodSlashesAndSiphons() {
        Vampire v = vampire(12);
        f.until(() -> v.m_5448_() == player, 200);
        assertEquals(Vampire.STATE_NONE, v.getCombatState());
        f.until(() -> v.getCombatState() != Vampire.STATE_NONE, 120);
        // Her first own attack may begin only once 10 or fewer presentation ticks remain.
        assertTrue(v.getSpawnPresentationTicks() <= 10);
        f.until(() -> v.getCombatState() == Vampire.STATE_NONE, 200);

        v.m_21153_(10.0F);
        // Set to 10 health and placed 2 blocks from the player, so the scythe hits and the healing
        // is measurable.
        v.m_6021_(player.m_20185_() + 2.0, 64, player.m_20189_());
        float health = player.m_21223_();
        runAbility(v, 1);
        assertEquals(health - 7.0F, player.m_21223_(), 1e-3);
        // The scythe deals 7 and heals her 7 × 0.75 = 5.25, so 10 rises to 15.25.
        assertEquals(10.0F + 7.0F * 0.75F, v.m_21223_(), 1e-3);
        runAbility(v, 2);
        assertEquals(3, joined(BloodSlashProjectile.class));
        health = player.m_21223_();
        runAbility(v, 3);
        assertTrue(player.m_21223_() < health);

        v.m_6021_(player.m_20185_() + 16, 64, player.m_20189_());
        v.debugForceAbility(0, player);
        f.until(v::isBatForm, 6);
        f.until(() -> !v.isBatForm(), 60);
        // After a dash from 16 blocks away, her m_20280_ to the player must be at most 7.3.
        assertTrue(v.m_20280_(player) <= 7.3);
    }

    @Test
    void starvingVampireFeedsOnAnAnimalThenReturnsToThePlayer() {
        Vampire v = vampire(3);
        Cow cow = spawn(f.host.level, EntityType.f_20557_, -3, 64, 3);
        // A zombie with its m_21557_ flag set stands near her as a non-animal choice, so she must
        // pick the cow.
        spawn(f.host.level, EntityType.f_20501_, 3, 64, 2).m_21557_(true);
        f.until(() -> v.m_5448_() == player && v.getSpawnPresentationTicks() <= 10, 80);
        v.m_21153_(6.0F);
        v.m_6469_(v.m_269291_().m_269075_(player), 2.0F);
        // 6 health less the 2-point hit leaves 4, which crosses the 5-health mark that sends her
        // to feed.
        assertTrue(v.m_21223_() <= 5.0F);
        f.until(() -> v.m_5448_() == cow, 40);
        f.until(() -> !cow.m_6084_(), 300);
        // Feeding on the cow raises her maximum health to 22.5, and she turns back to the player
        // within 40 ticks.
        assertEquals(22.5F, v.m_21233_(), 1e-3);
        f.until(() -> v.m_5448_() == player, 40);
    }

    @Test
    void killsGrowAnElderVampireWhoseDeathBurstsAndDropsWickedBlood() {
        Vampire v = vampire(2);
        f.until(() -> v.m_5448_() == player, 200);
        for (int i = 0; i < 5; i++) {
            Zombie prey = spawn(f.host.level, EntityType.f_20501_, -8, 64, 8);
            prey.m_21051_(Attributes.f_22276_).m_22100_(40.0D);
            // The damage source is built from her, so each kill counts toward her growth.
            prey.m_6469_(v.m_269291_().m_269333_(v), 1000.0F);
            assertFalse(prey.m_6084_());
            // She stays a plain vampire for the first four kills (i from 0 to 3) and becomes an
            // Elder Vampire on the fifth.
            assertEquals(i < 4, !v.isElderVampire());
        }
        assertEquals(60.0F, v.m_21233_(), 1e-3);
        assertEquals("Elder Vampire", v.m_7755_().getString());
        Zombie sixth = spawn(f.host.level, EntityType.f_20501_, -8, 64, 8);
        sixth.m_6469_(v.m_269291_().m_269333_(v), 1000.0F);
        // A sixth kill leaves her maximum at 60, so growth stops there.
        assertEquals(60.0F, v.m_21233_(), 1e-3);
        v.m_6021_(player.m_20185_() + 2.0, 64, player.m_20189_());
        float health = player.m_21223_();
        runAbility(v, 1);
        // As an elder, her scythe deals 10.5, which is 1.5 times the 7 of a plain vampire.
        assertEquals(health - 10.5F, player.m_21223_(), 1e-3);

        v.m_6021_(player.m_20185_() + 1.5, 64, player.m_20189_());
        health = player.m_21223_();
        v.m_6469_(v.m_269291_().m_269075_(player), 1000.0F);
        f.until(v::m_213877_, 60);
        // Killing her 1.5 blocks from the player must hurt the player and drop exactly one Wicked
        // Blood.
        assertTrue(player.m_21223_() < health);
        assertEquals(1, f.dropped(ModItems.WICKED_BLOOD.get()));
    }
}
