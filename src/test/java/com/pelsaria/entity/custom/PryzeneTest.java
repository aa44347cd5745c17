/*
 * Tests the Pryzene boss: her attacks on the player, the lethal-hit chain with her drops, and her
 * tamed form. Each case spawns her 6 blocks along X in a fresh BossFight world. It forces
 * abilities with debugForceAbility and polls her attack state, health and flags through until.
 * runAbility clears the shared JOINED collection before forcing an ability, so the joined counts
 * after it cover only that one cast.
 */
package com.pelsaria.entity.custom;

import static com.pelsaria.TestWorld.*;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.effect.ModEffects;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.AuroraCrystalHideCrystal;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.item.ModItems;
import java.util.List;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** Jobs 42-44: the Pryzene encounter, her lethal chain and drops, the tamed Pryzene. */
class PryzeneTest {
    private final BossFight f = new BossFight();
    private final ServerPlayer player = f.host.player;

    private Pryzene pryzene() {
        // A 2000-health player survives every forced attack in a test.
        player.m_21051_(Attributes.f_22276_).m_22100_(2000.0D);
        player.m_21153_(2000.0F);
        return spawn(f.host.level, ModEntities.PRYZENE.get(), 6, 64, 0);
    }

    private void runAbility(Pryzene p, int ability) {
        JOINED.clear();
        p.debugForceAbility(ability, player);
        // The cast ends when her attack state returns to 0, waiting at most 500 ticks.
        f.until(() -> p.getAttackState() == 0, 500);
    }

    @Test
    void encounterShowsTheBarAndRunsEachAttackOnThePlayer() {
        Pryzene p = pryzene();
        f.host.tick(1);
        ServerBossEvent bar = BossFight.bar(p, "bossEvent");
        assertTrue(bar.m_8324_().contains(player) && bar.m_8323_());
        assertEquals(player, p.m_5448_());
        f.until(() -> p.getAttackState() != 0, 200);
        // Her own first pick must be one of attack states 1, 2, 3, 4, 5 or 8.
        assertTrue(List.of(1, 2, 3, 4, 5, 8).contains(p.getAttackState()));
        f.until(() -> p.getAttackState() == 0, 500);

        float before = player.m_21223_();
        runAbility(p, 0);
        // Ability 0 fires exactly one arrow and hurts the player; ability 1 fires more than three
        // arrows.
        assertEquals(1, joined(AuroraArrow.class));
        assertTrue(player.m_21223_() < before);
        runAbility(p, 1);
        assertTrue(joined(AuroraArrow.class) > 3);
        runAbility(p, 2);
        assertEquals(1, joined(AuroraPlanet.class));
        runAbility(p, 3);
        assertTrue(joined(AuroraLightningStrike.class) > 0);
        runAbility(p, 4);
        // Ability 4 must leave at least one live Celestialborn within 64 blocks of her box.
        assertFalse(f.host.level.m_6443_(Celestialborn.class, p.m_20191_().m_82400_(64), Celestialborn::m_6084_).isEmpty());
        p.m_6469_(p.m_269291_().m_269075_(player), 20.0F);
        // After the 20-point hit, the bar's progress equals her health divided by her maximum,
        // within 1e-4.
        assertEquals(p.m_21223_() / p.m_21233_(), bar.m_142717_(), 1e-4);

        // Crystal Hide: hidden and unhurt among 10 crystals; breaking them all costs her 10% of max health.
        p.debugForceAbility(5, player);
        f.until(() -> joined(AuroraCrystalHideCrystal.class) > 0, 40);
        List<AuroraCrystalHideCrystal> crystals = f.host.level.m_6443_(AuroraCrystalHideCrystal.class, p.m_20191_().m_82400_(64), c -> c.isOwnedBy(p));
        assertEquals(10, crystals.size());
        // She must refuse hits while hidden. The crystals are struck only after every one has
        // finished deploying.
        f.until(() -> crystals.stream().noneMatch(AuroraCrystalHideCrystal::isDeploying), 100);
        float health = p.m_21223_();
        assertFalse(p.m_6469_(p.m_269291_().m_269075_(player), 5.0F));
        for (AuroraCrystalHideCrystal c : crystals) assertTrue(c.m_6469_(c.m_269291_().m_269075_(player), 1.0F));
        // Ten 1-point crystal hits cost her exactly 20 in total, which is 10% of the 200 maximum a
        // default Pryzene has.
        assertEquals(health - 20.0F, p.m_21223_(), 1e-3);
        // After the last crystal breaks, either the escape flourish is running or the escape
        // counter stands at 60.
        assertTrue(p.isCrystalEscapeFlourish() || p.getCrystalEscapeTicks() == 60);
    }

    @Test
    void lethalHitsAscendThenWeakenThenKillWithDrops() {
        Pryzene p = pryzene();
        f.host.tick(1);
        ServerBossEvent bar = BossFight.bar(p, "bossEvent");
        DamageSource hit = p.m_269291_().m_269075_(player);
        assertTrue(p.m_6469_(hit, 500.0F));
        assertTrue(p.m_6084_() && p.isTransforming() && p.getPhase() == 1);
        // A 500-point hit is lethal, but she stays alive at 1 health in transformation phase 1 and
        // refuses further hits.
        assertEquals(1.0F, p.m_21223_());
        assertFalse(p.m_6469_(hit, 5.0F));
        f.until(p::isPhaseTwo, 130);
        // Phase two gives her 320 health, opens her domain with the day time at 18000 modulo
        // 24000, and retitles the bar.
        assertEquals(320.0F, p.m_21223_());
        assertTrue(p.isDomainActive());
        assertEquals(18000L, f.host.level.m_46468_() % 24000L);
        assertEquals("bossbar.pelsaria.pryzene_ascendant", bar.m_18861_().getString());
        // The player must stand within 27.15 blocks of the domain centre, measured on X and Z
        // only.
        assertTrue(Math.hypot(player.m_20185_() - p.getDomainX(), player.m_20189_() - p.getDomainZ()) <= 27.15);

        assertTrue(p.m_6469_(hit, 1000.0F));
        assertTrue(p.m_6084_() && p.isWeakenedForTaming());
        // The second lethal hit weakens her, closes the domain and hides the bar, and she refuses
        // further hits.
        assertFalse(p.isDomainActive() || bar.m_8323_());
        assertFalse(p.m_6469_(hit, 5.0F));
        int ticks = f.until(() -> !p.m_6084_(), 260);
        // Left alone, the weakened Pryzene dies after 235 to 260 ticks.
        assertTrue(ticks >= 235, "weakened for " + ticks);
        int ambrosia = f.dropped(ModItems.CELESTIAL_AMBROSIA.get());
        // dropped counts stacks across the level: 2 to 4 Celestial Ambrosia and at most one of
        // each relic.
        assertTrue(ambrosia >= 2 && ambrosia <= 4, "ambrosia " + ambrosia);
        for (Item relic : List.of(ModItems.PRYZENE_BOW.get(), ModItems.AS_IVE_WRITTEN.get(), ModItems.ETERNAL_EARRINGS.get(), ModItems.PLUME_OF_LEGENDARY_BALLADS.get()))
            assertTrue(f.dropped(relic) <= 1);
    }

    @Test
    void tamedPryzeneGuardsHerOwnerAndEndsInASupernova() {
        // The player's health is left unchanged here, unlike the other cases, which matters for
        // the rescue check below.
        Pryzene p = spawn(f.host.level, ModEntities.PRYZENE.get(), 6, 64, 0);
        f.host.tick(1);
        DamageSource hit = p.m_269291_().m_269075_(player);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ENCHANTED_MOONLIGHT_STAFF.get()));
        player.hostInteract(p, InteractionHand.MAIN_HAND);
        assertFalse(LunarTaming.isTamed(p));
        // This runs the same chain as the lethal-hit test, to weakness, before the second staff
        // use.
        p.m_6469_(hit, 500.0F);
        f.until(p::isPhaseTwo, 130);
        p.m_6469_(hit, 1000.0F);
        player.hostInteract(p, InteractionHand.MAIN_HAND);
        assertTrue(LunarTaming.isTamed(p) && LunarTaming.isOwner(p, player));
        assertEquals(1, p.getPhase());
        // Taming returns her to phase 1 at 200 health and hides her boss bar.
        assertEquals(200.0F, p.m_21223_());
        assertFalse(BossFight.bar(p, "bossEvent").m_8323_());

        // Support field: after 300 ticks of the owner's fight, Tomorrow's Wish on the owner.
        Zombie foe = spawn(f.host.level, EntityType.f_20501_, -6, 64, 0);
        // The foe gets 1000 health so it survives the support fight. Its m_21557_ flag is set
        // before the player's 1-point hit.
        foe.m_21557_(true);
        foe.m_21051_(Attributes.f_22276_).m_22100_(1000.0D);
        foe.m_21153_(1000.0F);
        foe.m_6469_(foe.m_269291_().m_269075_(player), 1.0F);
        // The player's 1-point hit makes this foe the one the player is fighting, which starts the
        // 300-tick count.
        assertEquals(foe, player.m_21214_());
        f.until(() -> player.m_21023_(ModEffects.TOMORROWS_WISH.get()), 320);
        assertTrue(p.m_21023_(ModEffects.TOMORROWS_WISH.get()));
        // Within 320 ticks, both the owner and the pet carry Tomorrow's Wish, and the foe has
        // taken damage.
        assertTrue(foe.m_21223_() < 1000.0F);

        // Emergency: a lethal blow to the owner is cancelled and she ascends.
        player.m_21153_(10.0F);
        player.m_6469_(player.m_269291_().m_269333_(foe), 50.0F);
        assertTrue(player.m_6084_());
        // A 50-point blow at 10 health would be lethal. Instead the player ends at full health and
        // she starts her tamed transformation, reaching 320 maximum health within 40 ticks.
        assertEquals(player.m_21233_(), player.m_21223_());
        assertTrue(p.isTamedTransforming());
        f.until(p::isTamedAscendant, 40);
        assertEquals(320.0F, p.m_21233_());
        // The rescue has a 2-day cooldown: the next lethal blow lands.
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269333_(foe), 50.0F);
        assertFalse(player.m_6084_());

        // A lethal hit on the ascendant pet: a final supernova, then death.
        float foeHealth = foe.m_21223_();
        assertTrue(p.m_6469_(foe.m_269291_().m_269333_(foe), 5000.0F));
        assertTrue(p.m_6084_() && p.isChargingSupernova());
        f.until(() -> !p.m_6084_(), 200);
        // The 5000-point hit leaves her alive and charging. Within 200 ticks she dies and the foe
        // loses more than 24 health.
        assertTrue(foe.m_21223_() < foeHealth - 24.0F);
    }
}
