/*
 * Drives relic casts through the test host. Each case puts an item in the server player's main
 * hand and ticks once so the client sees it. It then presses the attack key with hostPressAttack
 * and checks the swing count, the entities spawned or the newest action-bar message. A true result
 * is read as the press being taken by a relic. A plain item returns false and adds no swing.
 */
package com.pelsaria.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelsaria.entity.AuroraPlanet;
import com.pelsaria.entity.TwilightMirror;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.item.ModItems;

import java.util.List;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 63: the attack key with a relic in hand becomes that relic's cast on the server. */
class RelicInputEventsTest {
    /**
     * JUnit creates a new instance for each test method, so every test boots its own Host and
     * starts from a fresh world.
     */
    private final Host host = Host.boot(true);

    /** The server puts the item in the hand; the slot update reaches the client on the next tick. */
    private void hold(Item item) {
        host.player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item));
        host.tick(1);
    }

    /**
     * Filters with isInstance, so subclasses of the type also count. It leaves out every entity
     * for which m_213877_ returns true.
     */
    private long count(Class<?> type) {
        return host.level.hostEntities().stream().filter(type::isInstance).filter(e -> !e.m_213877_()).count();
    }

    /**
     * Returns an empty string when nothing has arrived yet, so comparing it with an expected text
     * fails the assertion instead of throwing on an empty list.
     */
    private String lastMessage() {
        List<String> m = host.minecraft.f_91074_.hostMessages;
        return m.isEmpty() ? "" : m.get(m.size() - 1);
    }

    @Test
    void attackWithAsIveWrittenSwingsAndThrowsAPlanetInsteadOfAttacking() {
        host.player.m_6749_(2);
        hold(ModItems.AS_IVE_WRITTEN.get());
        // The swing count is read after hold, so only the press itself is measured. The press
        // should add exactly one swing and one AuroraPlanet, and leave f_36078_ at 0.
        int swings = host.minecraft.f_91074_.hostSwings;
        assertTrue(host.minecraft.hostPressAttack());
        assertEquals(swings + 1, host.minecraft.f_91074_.hostSwings);
        assertEquals(1, count(AuroraPlanet.class));
        assertEquals(0, host.player.f_36078_);
    }

    @Test
    void eachRelicSendsItsOwnCastAndOtherItemsAttackAsUsual() {
        host.player.m_6749_(20);
        // No allied boss is spawned in this world. These three presses are still taken (true), but
        // each ends in an action-bar message naming the missing ally, which lastMessage reads.
        hold(ModItems.PLUME_OF_LEGENDARY_BALLADS.get());
        assertTrue(host.minecraft.hostPressAttack());
        assertEquals("[action bar] Your allied Pryzene must be nearby.", lastMessage());
        hold(ModItems.LUNAR_DIAL.get());
        assertTrue(host.minecraft.hostPressAttack());
        assertEquals("[action bar] Your allied Catherylla must be nearby.", lastMessage());
        hold(ModItems.PUPPETEERS_DOLL.get());
        assertTrue(host.minecraft.hostPressAttack());
        assertEquals("[action bar] Your allied Avelation must be nearby.", lastMessage());
        hold(ModItems.VISCERAS_DISQUIET.get());
        assertTrue(host.minecraft.hostPressAttack());
        // The mirror is counted right after the press, before any further tick.
        assertEquals(1, count(TwilightMirror.class));
        // past the one-second lockout between relics
        host.tick(20);
        hold(ModItems.HAND_OF_ELATION.get());
        assertTrue(host.minecraft.hostPressAttack());
        // One press is expected to bring four AvelationBlindBox entities into the server level.
        assertEquals(4, count(AvelationBlindBox.class));

        int swings = host.minecraft.f_91074_.hostSwings;
        // Last comes a vanilla item from Items. The press is not taken (false) and the swing count
        // stays where it was, so ordinary items never go through the relic path.
        hold(Items.f_42383_);
        assertFalse(host.minecraft.hostPressAttack());
        assertEquals(swings, host.minecraft.f_91074_.hostSwings);
    }
}
