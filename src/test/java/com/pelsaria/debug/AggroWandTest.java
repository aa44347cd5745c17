/*
 * Exercises the Aggro Wand in the main hand: a first click on a mob stores a pending pick, shown
 * by the wand's m_5812_ returning true, and a click on a second mob sets each as the other's
 * target. The second test covers clearing by a repeated pick or by sneak-use, and a first pick
 * that vanished before the second click.
 */
package com.pelsaria.debug;

import static com.pelsaria.TestWorld.spawn;
import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.item.ModItems;
import java.util.List;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 75: the Aggro Wand sets two picked mobs on each other. */
class AggroWandTest {
    private final Host host = Host.boot(true);
    private final ItemStack wand = new ItemStack(ModItems.AGGRO_WAND.get());

    private void click(Mob mob) { host.player.hostInteract(mob, InteractionHand.MAIN_HAND); }

    /**
     * Messages the client player received; the last entry is the newest.
     */
    private List<String> messages() { return host.minecraft.f_91074_.hostMessages; }

    @Test
    void clickingMobAThenMobBMakesThemFightEachOther() {
        host.player.m_8061_(EquipmentSlot.MAINHAND, wand);
        Mob a = spawn(host.level, EntityType.f_20501_, 0, 64, 8), b = spawn(host.level, EntityType.f_20501_, 2, 64, 8);
        click(a);
        assertTrue(wand.m_41720_().m_5812_(wand), "a pending first pick glints");
        click(b);
        assertSame(b, a.m_5448_());
        assertSame(a, b.m_5448_());
        // Besides targeting, b is also what a's m_21188_ returns.
        assertSame(b, a.m_21188_());
        assertFalse(wand.m_41720_().m_5812_(wand));
        assertTrue(messages().get(messages().size() - 1).startsWith("[action bar] Fight started: "), messages().toString());
    }

    @Test
    void samePickOrSneakUseClearsAndAVanishedFirstPickStartsNoFight() {
        host.player.m_8061_(EquipmentSlot.MAINHAND, wand);
        Mob a = spawn(host.level, EntityType.f_20501_, 0, 64, 8), b = spawn(host.level, EntityType.f_20501_, 2, 64, 8);
        click(a);
        click(a);
        assertFalse(wand.m_41720_().m_5812_(wand), "clicking the same mob again clears");
        // A fresh pick of a is made only so that the sneak-use below has something to clear.
        click(a);
        host.player.hostSetShiftKeyDown(true);
        host.player.hostUseItem(InteractionHand.MAIN_HAND);
        host.player.hostSetShiftKeyDown(false);
        assertFalse(wand.m_41720_().m_5812_(wand), "sneak-use clears");
        click(b);
        // After the clear, b becomes a new first pick rather than the partner of a.
        assertNull(a.m_5448_(), "b is a fresh first pick");

        // b is removed and one tick runs, so the stored first pick names a mob that no longer
        // exists.
        b.m_146870_();
        host.tick(1);
        Mob c = spawn(host.level, EntityType.f_20501_, 4, 64, 8);
        click(c);
        assertNull(c.m_5448_());
        assertFalse(wand.m_41720_().m_5812_(wand), "the stale pick is dropped");
        assertEquals("[action bar] The first selected mob is no longer available.", messages().get(messages().size() - 1));
    }
}
