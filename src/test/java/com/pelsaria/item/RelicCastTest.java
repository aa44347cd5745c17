/*
 * Drives each relic's cast paths on a fresh ItemWorld: right click via hostUseItem, holds via draw
 * or ticking while using, the left-click block and attack hooks, and the cast packets sent through
 * ModNetwork.CHANNEL. Results are read right after each send, so the host is expected to handle a
 * packet before the call returns. Tests grant levels first, then check what ItemWorld.live finds,
 * the level and progress left after costs, cooldown ends in persistent data and the action-bar
 * text. Tamed bosses come from ItemWorld.tamedBoss.
 */
package com.pelsaria.item;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.effect.ModEffects;
import com.pelsaria.effect.OverjoyedManager;
import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.AuroraLightningStrike;
import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.AuroraRelicGate;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.ElationRicochetBall;
import com.pelsaria.entity.avelation.JoyworksScythe;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.entity.catherylla.FateDomainAnchor;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.network.HandOfElationBoxCastPacket;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.network.RelicAscensionPacket;
import com.pelsaria.network.RelicPlanetCastPacket;
import com.pelsaria.network.TamedBossRelicTransformPacket;
import com.pelsaria.network.ViscerasMirrorCastPacket;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 8-16 and 61: the relics' right click, hold and release, and left-click casts through their packets. */
class RelicCastTest {
    private final ItemWorld w = new ItemWorld();
    private final Host host = w.host;

    @Test
    void pryzeneBowFiresOneArrowAndTwoGateArrowsThatCallLightning() {
        // The target sits 12.5 blocks along z from the player's column, giving the gate arrows'
        // lightning something to strike.
        Mob target = spawn(w.host.level, EntityType.f_20501_, 0.5, 64, 12.5);
        target.m_21557_(true);
        host.player.m_6749_(1);
        w.hold(ModItems.PRYZENE_BOW.get());
        w.draw(10);
        // Three arrows: the plain shot plus one for each of the two gates.
        assertEquals(3, w.live(AuroraArrow.class).size());
        assertEquals(2, w.live(AuroraRelicGate.class).size());
        assertEquals(0, host.player.f_36078_);
        // Paying from exactly one level drops to level 0 with most of that level left as progress,
        // hence a bound above 0.8 rather than an exact value.
        assertTrue(host.player.f_36080_ > 0.8F);
        // Ten more ticks let the gate arrows land and call lightning; the target's loss shows a
        // strike hit.
        host.tick(10);
        assertTrue(target.m_21223_() < target.m_21233_());
        assertFalse(w.live(AuroraLightningStrike.class).isEmpty());
    }

    @Test
    void pryzeneBowIgnoresShortDrawsAndNeedsExperience() {
        w.hold(ModItems.PRYZENE_BOW.get());
        host.player.m_6749_(1);
        // A 5-tick draw is too short: nothing is paid and the level stays at 1.
        w.draw(5);
        assertEquals(1, host.player.f_36078_);
        // Taking the level back leaves none, so the full 10-tick draw is refused with the 15%
        // message instead of firing.
        host.player.m_6749_(-1);
        w.draw(10);
        assertTrue(w.live(AuroraArrow.class).isEmpty());
        assertTrue(w.lastMessage().contains("requires 15%"));
    }

    @Test
    void asIveWrittenRaisesAPillarOnRightClickAndThrowsAPlanetThroughItsPacket() {
        host.player.m_6749_(3);
        w.hold(ModItems.AS_IVE_WRITTEN.get());
        // The pillar rises at the player's y of 64 for one level, taking 3 to 2; ten ticks later
        // the player is expected to carry TOMORROWS_WISH.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        AuroraDomainPillar pillar = w.live(AuroraDomainPillar.class).get(0);
        assertTrue(pillar.isRelicPillar());
        assertEquals(64.0, pillar.m_20186_());
        assertEquals(2, host.player.f_36078_);
        host.tick(10);
        assertTrue(host.player.m_21023_(ModEffects.TOMORROWS_WISH.get()));

        // The planet costs 1.5 levels, the figure in the refusal message below, taking the
        // remaining 2 down to level 0.
        ModNetwork.CHANNEL.sendToServer(new RelicPlanetCastPacket());
        assertEquals(1, w.live(AuroraPlanet.class).size());
        assertEquals(0, host.player.f_36078_);
    }

    @Test
    void asIveWrittenRefusesDuringItsCooldownAndWithoutLevels() {
        host.player.m_6749_(1);
        w.hold(ModItems.AS_IVE_WRITTEN.get());
        // The first cast starts the pillar's own cooldown; the five levels granted next make sure
        // the second refusal can only come from that cooldown.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.player.m_6749_(5);
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, w.live(AuroraDomainPillar.class).size());
        assertEquals("[action bar] Aurora Pillar is still reforming.", w.lastMessage());
        // Removing those five leaves 0 levels, below the planet's 1.5.
        host.player.m_6749_(-5);
        ModNetwork.CHANNEL.sendToServer(new RelicPlanetCastPacket());
        assertTrue(w.live(AuroraPlanet.class).isEmpty());
        assertTrue(w.lastMessage().contains("requires 1.5 experience levels"));
    }

    @Test
    void attackingWithAsIveWrittenThrowsAPlanetInsteadOfHitting() {
        Mob target = spawn(w.host.level, EntityType.f_20501_, 0.5, 64, 2.5);
        // The bare-hand hit sets the baseline health and shows the target can be hurt at all.
        host.player.hostAttack(target);
        float health = target.m_21223_();
        assertTrue(health < target.m_21233_(), "a bare hand hits");
        host.player.m_6749_(2);
        w.hold(ModItems.AS_IVE_WRITTEN.get());
        // With the relic and 2 levels, the attack throws a planet for 1.5 levels, leaving level 0,
        // and the hit deals no damage.
        host.player.hostAttack(target);
        assertEquals(health, target.m_21223_(), "the relic cancels the hit");
        assertEquals(1, w.live(AuroraPlanet.class).size());
        assertEquals(0, host.player.f_36078_);
    }

    @Test
    void leftClickingABlockWithTheLunarDialTransformsCatherylla() {
        TwilightSoothsayer catherylla = w.tamedBoss(ModEntities.TWILIGHT_SOOTHSAYER.get(), "SoothsayerWeakenedTicks", 0);
        host.player.m_6749_(8);
        w.hold(ModItems.VISCERAS_DISQUIET.get());
        assertFalse(host.player.hostLeftClickBlock(new BlockPos(0, 63, 1), Direction.UP), "the mirror is cast only on a hit");
        assertTrue(w.live(TwilightMirror.class).isEmpty());
        w.hold(ModItems.LUNAR_DIAL.get());
        // The dial's left click on the same block is handled and transforms the tamed Catherylla;
        // 8 down to 1 shows a transform costs 7, the same as 27 to 20 in the packet tests.
        assertTrue(host.player.hostLeftClickBlock(new BlockPos(0, 63, 1), Direction.UP));
        assertTrue(catherylla.isPhaseTwoForm());
        assertEquals(1, host.player.f_36078_);
    }

    @Test
    void plumeAscendsTheOwnedPryzeneThroughItsPacketAndHoldingCallsTheSupernova() {
        Pryzene pryzene = w.tamedBoss(ModEntities.PRYZENE.get(), "PryzeneWeakenedTicks", 0);
        host.player.m_6749_(27);
        w.hold(ModItems.PLUME_OF_LEGENDARY_BALLADS.get());
        // The packet starts the tamed transformation for 7 levels, 27 to 20; 40 ticks later she is
        // ascendant.
        ModNetwork.CHANNEL.sendToServer(new RelicAscensionPacket());
        assertTrue(pryzene.isTamedTransforming());
        assertEquals(20, host.player.f_36078_);
        host.tick(40);
        assertTrue(pryzene.isTamedAscendant(), "the relic's grace keeps her TruE form out of combat");

        // Holding 36 ticks starts the Supernova charge, spends the last 20 levels and writes a
        // cooldown end of game time plus 48000 under COOLDOWN_KEY, checked with a 2-tick
        // tolerance.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.tick(36);
        assertTrue(pryzene.isChargingSupernova());
        assertEquals(0, host.player.f_36078_);
        assertEquals(host.level.m_46467_() + 48000L,
                host.player.getPersistentData().m_128454_(PlumeOfLegendaryBalladsItem.COOLDOWN_KEY), 2L);
    }

    @Test
    void plumeNeedsANearbyOwnedPryzeneAndSevenLevels() {
        host.player.m_6749_(10);
        w.hold(ModItems.PLUME_OF_LEGENDARY_BALLADS.get());
        // With no Pryzene the packet is refused as not nearby; after tamedBoss supplies one, 10
        // less 4 leaves 6 levels, so the next refusal comes from the 7-level cost.
        ModNetwork.CHANNEL.sendToServer(new RelicAscensionPacket());
        assertTrue(w.lastMessage().contains("must be nearby"));
        Pryzene pryzene = w.tamedBoss(ModEntities.PRYZENE.get(), "PryzeneWeakenedTicks", 0);
        host.player.m_6749_(-4);
        ModNetwork.CHANNEL.sendToServer(new RelicAscensionPacket());
        assertFalse(pryzene.isTamedTransforming());
        assertTrue(w.lastMessage().contains("requires 7 experience levels"));
    }

    @Test
    void lunarDialTransformsCatheryllaThroughItsPacketAndHoldingDropsTheFateSkull() {
        TwilightSoothsayer catherylla = w.tamedBoss(ModEntities.TWILIGHT_SOOTHSAYER.get(), "SoothsayerWeakenedTicks", 0);
        host.player.m_6749_(27);
        w.hold(ModItems.LUNAR_DIAL.get());
        // The transform takes 27 to 20; the 36-tick hold then raises the fate stage, spawns one
        // FateDomainAnchor and spends the other 20 levels.
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        assertTrue(catherylla.isPhaseTwoForm());
        assertEquals(20, host.player.f_36078_);

        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.tick(36);
        assertTrue(catherylla.getFateStage() > 0);
        assertEquals(1, w.live(FateDomainAnchor.class).size());
        assertEquals(0, host.player.f_36078_);
        // The stored cooldown end lies more than 47000 ticks past the current game time.
        assertTrue(host.player.getPersistentData().m_128454_(TamedBossRelicItem.DIAL_COOLDOWN_KEY) > host.level.m_46467_() + 47000L);
    }

    @Test
    void tamedBossRelicsNeedTheirOwnBossNearbyAndInTheRightPhase() {
        host.player.m_6749_(30);
        w.hold(ModItems.PUPPETEERS_DOLL.get());
        // With no tamed boss yet, the doll's packet is refused with Avelation's nearby message.
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        assertEquals("[action bar] Your allied Avelation must be nearby.", w.lastMessage());
        w.tamedBoss(ModEntities.TWILIGHT_SOOTHSAYER.get(), "SoothsayerWeakenedTicks", 0);
        w.hold(ModItems.LUNAR_DIAL.get());
        // Holding the dial before any transform is refused at once: using does not start and the
        // message names phase two.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertFalse(host.player.m_6117_());
        assertEquals("[action bar] Catherylla must be nearby and in phase two.", w.lastMessage());
        // The first packet transforms her; the second is refused because she is already in phase
        // two.
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        assertEquals("[action bar] Catherylla is already in phase two.", w.lastMessage());
        // 30 less 7 is 23: only the one transform was paid, and no refusal costs levels.
        assertEquals(23, host.player.f_36078_);
    }

    @Test
    void puppeteersDollEnragesAvelationThroughItsPacketAndHoldingOpensTheChaosTheater() {
        Avelation avelation = w.tamedBoss(ModEntities.AVELATION.get(), "AvelationWeakenedTicks", 0);
        host.player.m_6749_(27);
        w.hold(ModItems.PUPPETEERS_DOLL.get());
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        assertTrue(avelation.isEnraged());
        assertEquals(20, host.player.f_36078_);

        // After the 7-level enrage, holding 36 ticks starts the ultimate and spends the last 20
        // levels.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.tick(36);
        assertTrue(avelation.isUltimateActive());
        assertEquals(0, host.player.f_36078_);
    }

    @Test
    void viscerasDisquietSummonsACrystalHandAndCastsTheMirrorThroughItsPacket() {
        host.player.m_6749_(2);
        w.hold(ModItems.VISCERAS_DISQUIET.get());
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        ArcanaRitual hand = w.live(ArcanaRitual.class).get(0);
        assertTrue(hand.isRelicCast());
        // The crystal hand appears just above the player's feet, at 64.035.
        assertEquals(64.035, hand.m_20186_(), 1e-6);
        host.tick(5);
        ModNetwork.CHANNEL.sendToServer(new ViscerasMirrorCastPacket());
        assertTrue(w.live(TwilightMirror.class).get(0).isRelicMirror());
        assertEquals(0, host.player.f_36078_);
        // Both casts together leave level 0 with progress inside a band rather than at an exact
        // value.
        assertTrue(host.player.f_36080_ > 0.4F && host.player.f_36080_ < 0.6F);
    }

    @Test
    void handOfElationThrowsABallAndDropsFourMysteryBoxesThroughItsPacket() {
        w.hold(ModItems.HAND_OF_ELATION.get());
        // No levels were granted, yet the ball still spawns.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, w.live(ElationRicochetBall.class).size());
        ModNetwork.CHANNEL.sendToServer(new HandOfElationBoxCastPacket());
        // Sent right after the ball, the box packet falls inside the swap buffer; 20 ticks later
        // the same packet drops four boxes.
        assertTrue(w.live(AvelationBlindBox.class).isEmpty(), "the swap buffer holds the boxes back");
        assertEquals("[action bar] The Hand of Elation is still changing tricks.", w.lastMessage());
        host.tick(20);
        ModNetwork.CHANNEL.sendToServer(new HandOfElationBoxCastPacket());
        assertEquals(4, w.live(AvelationBlindBox.class).size());
    }

    @Test
    void illusoryEpiphanyReleasesThreeCardsAndTwoWindowsAtTheTarget() {
        Mob target = spawn(w.host.level, EntityType.f_20501_, 0.5, 64, 14.5);
        target.m_21557_(true);
        w.hold(ModItems.ILLUSORY_EPIPHANY.get());
        // A 9-tick draw releases nothing; the next, 12 ticks long, releases three cards and two
        // windows.
        w.draw(9);
        assertTrue(w.live(TarotCard.class).isEmpty());
        w.draw(12);
        assertEquals(3, w.live(TarotCard.class).size());
        List<CathedralWindow> windows = w.live(CathedralWindow.class);
        assertEquals(2, windows.size());
        // The target at z 14.5 is the only mob, so the first window's hand target must match its z
        // within 0.001.
        assertEquals(target.m_20189_(), windows.get(0).getHandTarget().f_82481_, 1e-3, "aimed at the auto-target");
    }

    @Test
    void unlimitedJoyworksThrowsAScytheThatMakesItsTargetOverjoyed() {
        Mob target = spawn(w.host.level, EntityType.f_20501_, 0.5, 64, 6.5);
        target.m_21557_(true);
        host.player.m_6749_(1);
        w.hold(ModItems.UNLIMITED_JOYWORKS.get());
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, w.live(JoyworksScythe.class).size());
        // A second use right away throws no new scythe; the one level went on the first cast
        // alone.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, w.live(JoyworksScythe.class).size(), "150-tick cooldown");
        assertEquals(0, host.player.f_36078_);
        // After 30 ticks the target, 6.5 blocks out, is expected to be Overjoyed.
        host.tick(30);
        assertTrue(OverjoyedManager.isActive(target));
    }

    @Test
    void reverieSummonsPryzeneSevenBlocksAheadUnlessTheSpotIsBlocked() {
        ItemStack reverie = w.hold(ModItems.REVERIE_OF_YESTERBLOOM.get());
        reverie.m_41764_(2);
        // The block placed at (0, 65, 7) fills the spot seven blocks ahead, so the summon is
        // refused and both items stay.
        host.level.m_7731_(new BlockPos(0, 65, 7), Blocks.f_50069_.m_49966_(), 3);
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertTrue(w.live(Pryzene.class).isEmpty());
        assertEquals(2, reverie.m_41613_());
        // Replacing the block frees the spot: Pryzene appears at z 7.5, the centre of that column,
        // and one item is used.
        host.level.m_7731_(new BlockPos(0, 65, 7), Blocks.f_50016_.m_49966_(), 3);
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        Pryzene pryzene = w.live(Pryzene.class).get(0);
        assertEquals(7.5, pryzene.m_20189_(), 1e-6);
        assertTrue(pryzene.isSummoning());
        assertEquals(1, reverie.m_41613_());
    }
}
