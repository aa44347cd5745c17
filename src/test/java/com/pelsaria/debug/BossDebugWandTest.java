/*
 * Exercises the Boss Debug Wand hub on a Pryzene: a sneak-use selects her, puts her under
 * DebugFreezeController, remembers her in a config file and opens the hub a tick later, whose
 * buttons and DebugBossActionPacket messages then drive her. Further tests check that actions are
 * refused without creative mode or operator level two, and that Perfect Freeze halts tick counters
 * on both sides until Resume. Stopping the host must end all debug control, and a copy saved
 * mid-session must shed its stale marker on joining a level. The static button helper is shared
 * with the other console tests.
 */
package com.pelsaria.debug;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.debug.DebugWandScreen;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.item.ModItems;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 73-74: the Boss Debug Wand hub and the debug freeze / scene control. */
class BossDebugWandTest {
    private final Host host = Host.boot(true);

    @AfterEach
    void stop() { host.minecraft.m_91152_(null); host.stop(); }

    /**
     * Labels match by prefix, so buttons whose text carries trailing state still match; a miss
     * lists every button label in the failure.
     */
    static Button button(Screen screen, String label) {
        return screen.m_6702_().stream().filter(w -> w instanceof Button b && b.m_6035_().getString().startsWith(label))
                .map(Button.class::cast).findFirst().orElseThrow(() -> new AssertionError("no button " + label + " among "
                        + screen.m_6702_().stream().filter(Button.class::isInstance).map(w -> ((Button) w).m_6035_().getString()).toList()));
    }

    /** A Pryzene, a creative player holding the wand, and the sneak-use that selects her; the hub opens the next tick. */
    private Pryzene selectedBoss() {
        Pryzene boss = spawn(host.level, ModEntities.PRYZENE.get(), 6, 64, 0);
        host.player.m_150110_().f_35937_ = true;
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.DEBUG_WAND.get()));
        host.tick(1);
        host.minecraft.f_91074_.hostSetShiftKeyDown(true);
        host.minecraft.f_91072_.hostInteract(boss, InteractionHand.MAIN_HAND);
        host.minecraft.f_91074_.hostSetShiftKeyDown(false);
        host.tick(1);
        return boss;
    }

    @Test
    void sneakUseSelectsTheBossOpensTheHubAndItsButtonsDriveTheBoss() throws Exception {
        Pryzene boss = selectedBoss();
        assertTrue(DebugFreezeController.isDebugControlled(boss));
        assertTrue(boss.m_21525_(), "held with NoAI");
        DebugWandScreen hub = assertInstanceOf(DebugWandScreen.class, host.minecraft.f_91080_);
        Path memory = host.minecraft.f_91069_.toPath().resolve("config/pelsaria_debug_wand_target.txt");
        // The memory file holds the boss's UUID on its first line and its entity id on the second.
        assertEquals(List.of(boss.m_20148_().toString(), Integer.toString(boss.m_19879_())), Files.readAllLines(memory));

        button(hub, "GO").m_5691_();
        // GO forces attack state 1 right away.
        assertEquals(1, boss.getAttackState(), "Aurora Arrow forced");
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(boss.m_19879_(), DebugBossActionPacket.ACTION_HEALTH_SET_PERCENT, 0, 0.5F));
        // The health action sets health to the given fraction of max, here 0.5.
        assertEquals(boss.m_21233_() * 0.5F, boss.m_21223_(), 1e-3);

        // AI toggle hands the boss back; a plain use reopens the remembered hub, which takes control again.
        button(hub, "AI: DISABLED").m_5691_();
        assertFalse(DebugFreezeController.isDebugControlled(boss));
        assertFalse(boss.m_21525_());
        host.minecraft.m_91152_(null);
        host.minecraft.f_91072_.hostUseItem(InteractionHand.MAIN_HAND);
        // The reopened hub is the same screen instance, not a fresh one.
        assertSame(hub, host.minecraft.f_91080_);
        assertTrue(DebugFreezeController.isDebugControlled(boss));
    }

    @Test
    void actionsNeedCreativeOrOperatorLevelTwo() {
        Pryzene boss = selectedBoss();
        // Clearing f_35937_ makes the player the survival non-operator that the action must
        // refuse.
        host.player.m_150110_().f_35937_ = false;
        float health = boss.m_21223_();
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(boss.m_19879_(), DebugBossActionPacket.ACTION_HEALTH_SET_PERCENT, 0, 0.25F));
        assertEquals(health, boss.m_21223_(), "survival non-operator refused");
        // Permission level two alone is enough, without creative mode.
        host.player.hostPermissionLevel = 2;
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(boss.m_19879_(), DebugBossActionPacket.ACTION_HEALTH_SET_PERCENT, 0, 0.25F));
        assertEquals(boss.m_21233_() * 0.25F, boss.m_21223_(), 1e-3);
    }

    @Test
    void freezeStopsTheBossSceneOnBothSidesAndServerStopEndsAllDebugControl() {
        Pryzene boss = selectedBoss();
        DebugWandScreen hub = (DebugWandScreen) host.minecraft.f_91080_;
        button(hub, "GO").m_5691_();
        AuroraArrow arrow = null;
        // Ticks at most 100 times and stops at the first AuroraArrow in the level.
        for (int i = 0; i < 100 && arrow == null; i++) {
            host.tick(1);
            arrow = host.level.hostEntities().stream().filter(AuroraArrow.class::isInstance).map(AuroraArrow.class::cast).findFirst().orElse(null);
        }
        assertNotNull(arrow, "the previewed ability fires its arrow");
        button(hub, "Perfect Freeze").m_5691_();
        assertTrue(DebugFreezeController.isServerFrozen() && DebugFreezeController.isClientFrozen());
        Entity mirror = host.clientLevel.m_6815_(boss.m_19879_());
        // Tick counters are read on both sides; three frozen ticks must leave them unchanged.
        int server = boss.f_19797_, client = mirror.f_19797_;
        host.tick(3);
        assertEquals(server, boss.f_19797_);
        assertEquals(client, mirror.f_19797_);
        // The level freeze mixins skip the boss's effect entities by this rule.
        assertTrue(DebugFreezeController.shouldFreezeServer(arrow));
        assertTrue(DebugFreezeController.shouldFreezeClient(host.clientLevel.m_6815_(arrow.m_19879_())));
        button(hub, "Resume").m_5691_();
        host.tick(2);
        // After Resume each further tick advances both counters by exactly one.
        assertEquals(server + 2, boss.f_19797_);
        assertEquals(client + 2, mirror.f_19797_);

        button(hub, "Perfect Freeze").m_5691_();
        // The boss is saved to NBT while frozen and controlled, so the copy carries the debug
        // marker.
        CompoundTag saved = boss.m_20240_(new CompoundTag());
        host.stop();
        // Stopping clears control and both freezes, and hands the boss back her own m_21525_
        // value.
        assertFalse(DebugFreezeController.isDebugControlled(boss) || DebugFreezeController.isServerFrozen() || DebugFreezeController.isClientFrozen());
        assertFalse(boss.m_21525_(), "its own NoAI flag restored");

        // A copy saved mid-session loads with a stale marker: its NoAI is lifted on joining.
        boss.m_146870_();
        host.tick(1);
        Pryzene loaded = ModEntities.PRYZENE.get().m_20615_(host.level);
        loaded.m_20258_(saved);
        // Right after loading, the saved copy still has m_21525_ set.
        assertTrue(loaded.m_21525_());
        host.level.m_7967_(loaded);
        assertFalse(loaded.m_21525_());
        assertFalse(loaded.getPersistentData().m_128441_("PelsaRiaDebugControlled"));
    }
}
