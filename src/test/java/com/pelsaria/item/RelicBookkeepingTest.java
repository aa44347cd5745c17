/*
 * Checks the bookkeeping shared by relic casts: a short lockout between different relics, XP costs
 * taken in points, one cooldown shared by tamed-boss ultimates, and that cooldown carrying over a
 * respawn. Each test grants levels to the host player, holds a relic and drives it by right click,
 * a timed draw or a transform packet through ModNetwork, then checks spawned entities, the
 * player's level and progress fields and the last message.
 */
package com.pelsaria.item;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.network.ModNetwork;
import com.pelsaria.network.TamedBossRelicTransformPacket;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 17: the cross-relic lockout, the shared tamed-boss ultimate cooldown, fractional XP costs, cooldowns across death. */
class RelicBookkeepingTest {
    private final ItemWorld w = new ItemWorld();
    private final Host host = w.host;

    @Test
    void aCastLocksOtherRelicsForOneSecond() {
        host.player.m_6749_(3);
        w.hold(ModItems.UNLIMITED_JOYWORKS.get());
        // The Joyworks cast starts the lockout; the pillar relic held next is refused at once with
        // the recovery message.
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        w.hold(ModItems.AS_IVE_WRITTEN.get());
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertTrue(w.live(AuroraDomainPillar.class).isEmpty());
        assertEquals("[action bar] Your spellcasting has not recovered yet.", w.lastMessage());
        // At 19 ticks the lockout still holds and the pillar appears only after the 20th, so the
        // lockout lasts exactly 20 ticks.
        host.tick(19);
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertTrue(w.live(AuroraDomainPillar.class).isEmpty());
        host.tick(1);
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertEquals(1, w.live(AuroraDomainPillar.class).size());
    }

    @Test
    void fractionalCostsArePaidInPointsAlongTheLevelCurve() {
        host.player.m_6756_(63); // level 5 and 8 of its 17 points
        assertEquals(5, host.player.f_36078_);
        w.hold(ModItems.PRYZENE_BOW.get());
        w.draw(10);
        // 0.15 of a level at 5 + 8/17 is 3 points: 63 down to 60.
        assertEquals(5, host.player.f_36078_);
        // The asserted 5/17 is the 5 points left from 8 after paying 3, out of the 17 that level
        // spans, so the cost comes out of points rather than whole levels.
        assertEquals(5.0F / 17.0F, host.player.f_36080_, 1e-4F);
    }

    @Test
    void tamedBossUltimatesShareAMinuteAndTheCooldownsSurviveDeath() {
        // Two bosses at x -4 and 4, so both the Lunar Dial and the Puppeteer's Doll find their
        // own.
        w.tamedBoss(ModEntities.TWILIGHT_SOOTHSAYER.get(), "SoothsayerWeakenedTicks", -4);
        w.tamedBoss(ModEntities.AVELATION.get(), "AvelationWeakenedTicks", 4);
        host.player.m_6749_(60);
        w.hold(ModItems.LUNAR_DIAL.get());
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.tick(36);
        // 60 less 33 is 27: 7 for the dial transform plus 20 for its held ultimate.
        assertEquals(33, host.player.f_36078_);

        // Twenty more ticks clear the one-second cross-relic lockout, so the refusal below comes
        // from the shared ultimate cooldown; the doll's transform still goes through, taking 33 to
        // 26.
        host.tick(20);
        w.hold(ModItems.PUPPETEERS_DOLL.get());
        ModNetwork.CHANNEL.sendToServer(new TamedBossRelicTransformPacket());
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        assertFalse(host.player.m_6117_());
        assertTrue(w.lastMessage().endsWith("s before another ultimate."), w.lastMessage());
        assertEquals(26, host.player.f_36078_);

        host.player.m_6469_(host.player.m_269291_().m_287172_(), Float.MAX_VALUE);
        assertFalse(host.player.m_6084_());
        ServerPlayer respawned = host.player.hostRespawn();
        CompoundTag kept = respawned.getPersistentData();
        // hostRespawn goes through a death clone, so DIAL_COOLDOWN_KEY is copied into the new
        // player's persistent data and the shared cooldown still blocks.
        assertEquals(host.player.getPersistentData().m_128454_(TamedBossRelicItem.DIAL_COOLDOWN_KEY), kept.m_128454_(TamedBossRelicItem.DIAL_COOLDOWN_KEY));
        assertFalse(TamedUltimateCooldown.canUse(respawned, false));
        ServerPlayer returned = new ServerPlayer(host.server, host.level, host.player.m_36316_());
        // The third argument of Forge's Clone event is wasDeath; with false, this fresh player
        // keeps its empty persistent data.
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(returned, host.player, false));
        assertTrue(TamedUltimateCooldown.canUse(returned, false), "the handler copies only after a death");
    }
}
