/*
 * Drives the summoning items through the host player's use on the top face of GROUND, then checks
 * the use result, the LunarMob entities present and the last chat message key. night() boots and
 * sets the level time to NIGHT. hold puts a fresh stack in the main hand and returns it, so tests
 * can watch its count and tag as it is used. The tests cover the wand's nightly use and charge
 * tag, the enchanted staff's second use, refusals by day and when blocked, and the star egg.
 */
package com.pelsaria;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.item.ModItems;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 1 (Nightly Lunar summon with wand and staff) and 2 (Star Egg hatch). */
class LunarSummonTest {
    static final long NIGHT = 14000L;
    static final BlockPos GROUND = new BlockPos(0, 63, 3);

    static Host night() {
        Host host = Host.boot(true);
        host.level.m_8615_(NIGHT);
        return host;
    }

    static ItemStack hold(Host host, Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        host.player.m_8061_(EquipmentSlot.MAINHAND, stack);
        return stack;
    }

    static InteractionResult use(Host host) { return host.player.hostUseItemOn(InteractionHand.MAIN_HAND, GROUND, Direction.UP); }

    static List<Mob> lunarMobs(Host host) {
        return host.level.hostEntities().stream().filter(e -> e instanceof LunarMob).map(e -> (Mob) e).toList();
    }

    /**
     * Returns "" when no message arrived, so the contains checks then fail with the empty text
     * instead of throwing.
     */
    static String lastMessage(Host host) {
        List<String> messages = host.minecraft.f_91074_.hostMessages;
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1);
    }

    @Test
    void wandSummonsOneTaggedLunarMobEachNight() {
        Host host = night();
        ItemStack wand = hold(host, ModItems.LUNAR_WAND.get(), 1);
        assertEquals(InteractionResult.CONSUME, use(host));
        List<Mob> mobs = lunarMobs(host);
        assertEquals(1, mobs.size());
        // GROUND (0, 63, 3) plus half a block on x and z and one block on y gives (0.5, 64, 3.5).
        assertEquals(new Vec3(0.5, 64, 3.5), mobs.get(0).m_20182_());
        assertEquals(LunarSpawner.SOURCE_STAFF, LunarSpawner.summonedBy(mobs.get(0)));

        // Spent for this night: refused with a message, nothing spawned; the charge bar shows it.
        assertEquals(InteractionResult.FAIL, use(host));
        assertTrue(lastMessage(host).contains("item.pelsaria.lunar_wand.spent"), lastMessage(host));
        assertEquals(1, lunarMobs(host).size());
        host.tick(20);
        // After the spent use and 20 ticks, StaffCharge must read below 13, the value the later
        // check expects when full.
        assertTrue(wand.m_41783_().m_128451_("StaffCharge") < 13);
        assertTrue(ModItems.LUNAR_WAND.get().m_142522_(wand));

        // The next night it works again and the charge reads full.
        host.level.m_8615_(NIGHT + 24000L - 20L);
        host.tick(20);
        assertEquals(13, wand.m_41783_().m_128451_("StaffCharge"));
        assertEquals(InteractionResult.CONSUME, use(host));
        assertEquals(2, lunarMobs(host).size());
    }

    @Test
    void enchantedStaffHasTwoUsesANight() {
        Host host = night();
        hold(host, ModItems.ENCHANTED_MOONLIGHT_STAFF.get(), 1);
        assertEquals(InteractionResult.CONSUME, use(host));
        assertEquals(InteractionResult.CONSUME, use(host));
        // The third use in one night fails. Both mobs carry SOURCE_ENCHANTED_STAFF, not the wand's
        // SOURCE_STAFF.
        assertEquals(InteractionResult.FAIL, use(host));
        List<Mob> mobs = lunarMobs(host);
        assertEquals(2, mobs.size());
        mobs.forEach(m -> assertEquals(LunarSpawner.SOURCE_ENCHANTED_STAFF, LunarSpawner.summonedBy(m)));
    }

    @Test
    void wandRefusesByDayAndWithoutRoomWithoutSpendingTheUse() {
        Host host = Host.boot(true);
        ItemStack wand = hold(host, ModItems.LUNAR_WAND.get(), 1);
        assertEquals(InteractionResult.FAIL, use(host));
        assertTrue(lastMessage(host).contains("item.pelsaria.lunar_wand.daytime"), lastMessage(host));

        host.level.m_8615_(NIGHT);
        // Filling the block at GROUND.m_7494_() with f_50069_ triggers no_room. Clearing it with
        // f_50016_ later lets the same wand succeed, which shows that neither refusal spent the
        // night's use.
        host.level.m_7731_(GROUND.m_7494_(), Blocks.f_50069_.m_49966_(), 3);
        assertEquals(InteractionResult.FAIL, use(host));
        assertTrue(lastMessage(host).contains("item.pelsaria.lunar_wand.no_room"), lastMessage(host));
        // A click on the side of air passes untouched.
        assertEquals(InteractionResult.PASS, host.player.hostUseItemOn(InteractionHand.MAIN_HAND, new BlockPos(0, 70, 3), Direction.UP));
        assertTrue(lunarMobs(host).isEmpty());

        host.level.m_7731_(GROUND.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        assertEquals(InteractionResult.CONSUME, use(host));
        assertEquals(1, lunarMobs(host).size());
    }

    @Test
    void starEggHatchesAnUntameableLunarMobAtNightOnly() {
        Host host = Host.boot(true);
        ItemStack eggs = hold(host, ModItems.STAR_EGG.get(), 3);
        assertEquals(InteractionResult.FAIL, use(host));
        assertTrue(lastMessage(host).contains("item.pelsaria.star_egg.daytime"), lastMessage(host));
        // A daytime refusal leaves all 3 eggs. The night use below takes exactly one, leaving 2,
        // and hatches one mob.
        assertEquals(3, eggs.m_41613_());

        host.level.m_8615_(NIGHT);
        assertEquals(InteractionResult.CONSUME, use(host));
        assertEquals(2, eggs.m_41613_());
        List<Mob> mobs = lunarMobs(host);
        assertEquals(1, mobs.size());
        assertTrue(LunarSpawner.isEggSummoned(mobs.get(0)));
        assertFalse(LunarTaming.canBeTamed(mobs.get(0)));
    }
}
