/*
 * Opens the Live Variable console on an Avelation, finds a variable through the filter box,
 * overrides it and reads the override back through LiveVariableClientState. Abilities are then
 * triggered with DebugBossActionPacket, and the clone count each ability call produces is counted
 * in the level. The second test checks that other bosses are refused and that
 * LiveVariableController clamps values and ignores unknown ids.
 */
package com.pelsaria.debug;

import static com.pelsaria.debug.BossDebugWandTest.button;
import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.client.debug.LiveVariableClientState;
import com.pelsaria.client.debug.LiveVariableScreen;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.AvelationClone;
import com.pelsaria.entity.custom.Vampire;
import com.pelsaria.item.ModItems;
import com.pelsaria.network.DebugBossActionPacket;
import com.pelsaria.network.ModNetwork;
import java.util.List;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 77: the Live Variable console overrides curated boss variables that the boss reads at run time. */
class LiveVariableConsoleTest {
    private final Host host = Host.boot(true);

    @AfterEach
    void close() { host.minecraft.m_91152_(null); host.stop(); }

    private EditBox box(int n) {
        // The n-th EditBox in widget order: box 0 is used as the filter and box 1 as the value
        // field.
        return host.minecraft.f_91080_.m_6702_().stream().filter(EditBox.class::isInstance).map(EditBox.class::cast).skip(n).findFirst().orElseThrow();
    }

    /**
     * Counts AvelationClone entities whose m_213877_ is false.
     */
    private long clones() { return host.level.hostEntities().stream().filter(e -> e instanceof AvelationClone && !e.m_213877_()).count(); }

    @Test
    void anOverrideSetInTheConsoleChangesTheBossesCloneGamble() {
        Avelation boss = spawn(host.level, ModEntities.AVELATION.get(), 8, 64, 6);
        host.player.m_150110_().f_35937_ = true;
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LIVE_VARIABLE_WAND.get()));
        host.tick(1);
        host.minecraft.f_91072_.hostInteract(boss, InteractionHand.MAIN_HAND);
        assertInstanceOf(LiveVariableScreen.class, host.minecraft.f_91080_);
        // Right after opening, clone_count reads 7.0 and is not overridden.
        assertEquals(new LiveVariableClientState.Value(7.0F, false), LiveVariableClientState.get(boss.m_19879_(), "clone_count"));

        box(0).m_94144_("clone count");
        // One tick lets the filter text rebuild the list before its entry is pressed; the label's
        // two leading spaces are part of the prefix match.
        host.tick(1);
        button(host.minecraft.f_91080_, "  Clone Count Override").m_5691_();
        box(1).m_94144_("3");
        button(host.minecraft.f_91080_, "Apply Exact Value").m_5691_();
        assertEquals(new LiveVariableClientState.Value(3.0F, true), LiveVariableClientState.get(boss.m_19879_(), "clone_count"));

        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(boss.m_19879_(), DebugBossActionPacket.ACTION_ABILITY, 4, 0));
        // Ability 4 is requested, then ticks run until clones appear, at most 200 times.
        for (int i = 0; i < 200 && clones() == 0; i++) host.tick(1);
        assertEquals(3, clones());

        // Reset to the code default: the next gamble lays out the usual seven.
        button(host.minecraft.f_91080_, "Reset to Code Default").m_5691_();
        assertFalse(LiveVariableController.overridden(boss, "clone_count"));
        ModNetwork.CHANNEL.sendToServer(new DebugBossActionPacket(boss.m_19879_(), DebugBossActionPacket.ACTION_ABILITY, 4, 0));
        // The loop waits for exactly seven clones, again at most 200 ticks.
        for (int i = 0; i < 200 && clones() != 7; i++) host.tick(1);
        assertEquals(7, clones());
    }

    @Test
    void onlyTheThreeBossesAndClampedKnownIds() {
        Vampire vampire = spawn(host.level, ModEntities.VAMPIRE.get(), -8, 64, 6);
        Avelation boss = spawn(host.level, ModEntities.AVELATION.get(), 8, 64, 6);
        host.player.m_150110_().f_35937_ = true;
        ItemStack wand = new ItemStack(ModItems.LIVE_VARIABLE_WAND.get());
        host.player.m_8061_(EquipmentSlot.MAINHAND, wand);
        host.tick(1);
        List<String> messages = host.minecraft.f_91074_.hostMessages;
        host.minecraft.f_91072_.hostInteract(vampire, InteractionHand.MAIN_HAND);
        assertNull(host.minecraft.f_91080_);
        // Nothing is stored in the wand's tag when the boss is refused.
        assertFalse(wand.m_41784_().m_128441_("PelsaRiaLiveVariableEntityId"));
        assertEquals("[action bar] Live Variable Wand supports Avelation, Pryzene, and Catherylla.", messages.get(messages.size() - 1));

        LiveVariableController.set(boss, "clone_count", 25.0F);
        LiveVariableController.set(boss, "no_such_variable", 1.0F);
        // 25 is clamped to 20, and the unknown id stores no override.
        assertEquals(20.0F, LiveVariableController.get(boss, "clone_count"));
        assertFalse(LiveVariableController.overridden(boss, "no_such_variable"));
        // An untouched variable reads its code default, 7.3 for hover_distance.
        assertEquals(7.3F, LiveVariableController.get(boss, "hover_distance"));
    }
}
