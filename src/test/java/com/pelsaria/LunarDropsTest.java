/*
 * Has the host player kill lunar mobs and compares what falls with exact per-item totals. kill
 * gives each mob a held stack and adds it to the level. It then snapshots existing item entities,
 * deals a 100000 hit sourced from the player, and sums the counts of the new item entities by
 * item. Both tests share the static x, so each mob gets its own value at that argument.
 */
package com.pelsaria;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.item.ModItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 31: the drops of a lunar mob killed by the player (LunarEvents.onLivingDrops). */
class LunarDropsTest {
    /**
     * Static and never reset, x rises by 3 on every kill call in a run, so no two mobs receive the
     * same value in m_6034_.
     */
    private static int x;

    /** Spawns the mob holding the stack (always dropped), lets the player kill it, returns the item counts it dropped. */
    private static Map<Item, Integer> kill(Host host, EntityType<? extends Mob> type, ItemStack held, Consumer<Mob> mark) {
        Mob mob = type.m_20615_(host.level);
        mob.m_6034_(x += 3, 64, 20);
        mob.m_8061_(EquipmentSlot.MAINHAND, held);
        mob.m_21409_(EquipmentSlot.MAINHAND, 2.0F);
        mark.accept(mob);
        host.level.m_7967_(mob);
        // The snapshot is taken after the mob is added and before the hit. Only item entities
        // created by this kill are counted; drops left by earlier kills in the same host are
        // excluded.
        List<ItemEntity> before = items(host);
        // Asserting both the hit's result and m_21224_ makes an absorbed hit or a surviving mob
        // fail here, instead of showing up as a misleading empty drop map.
        assertTrue(mob.m_6469_(mob.m_269291_().m_269075_(host.player), 100000F));
        assertTrue(mob.m_21224_());
        Map<Item, Integer> drops = new HashMap<>();
        for (ItemEntity item : items(host))
            if (!before.contains(item)) drops.merge(item.m_32055_().m_41720_(), item.m_32055_().m_41613_(), Integer::sum);
        return drops;
    }

    private static List<ItemEntity> items(Host host) {
        List<ItemEntity> out = new ArrayList<>();
        host.level.hostEntities().forEach(e -> { if (e instanceof ItemEntity i) out.add(i); });
        return out;
    }

    @Test
    void aLunarMobDropsBoostedVanillaLootAndCosmicResin() {
        Host host = Host.boot(true);
        Map<Item, Integer> drops = kill(host, ModEntities.LUNAR_COW.get(), new ItemStack(Items.f_42500_, 10), m -> {});
        assertEquals(Map.of(Items.f_42500_, 15, ModItems.COSMIC_RESIN.get(), 1), drops);
    }

    @Test
    void dropRulesByTierKindAndSource() {
        Host host = Host.boot(true);
        // Celestial +16, but never past the stack limit; unstackable and mod items keep their count.
        assertEquals(64, kill(host, ModEntities.CELESTIAL_FOX.get(), new ItemStack(Items.f_42500_, 60), m -> {}).get(Items.f_42500_));
        assertEquals(1, kill(host, ModEntities.GALAXY_WOLF.get(), new ItemStack(Items.f_42589_), m -> {}).get(Items.f_42589_));
        assertEquals(3, kill(host, ModEntities.STELLAR_PIG.get(), new ItemStack(ModItems.WICKED_BLOOD.get(), 3), m -> {}).get(ModItems.WICKED_BLOOD.get()));
        // The stellar pig turns a held 10 into 22, while the single f_42589_ and the mod item
        // stacks above stay at 1 and 3.
        assertEquals(22, kill(host, ModEntities.STELLAR_PIG.get(), new ItemStack(Items.f_42500_, 10), m -> {}).get(Items.f_42500_));

        // Witch Cat: essence and resin, no boost; Vampire: wicked blood, no resin.
        assertEquals(Map.of(Items.f_42500_, 10, ModItems.WICCAN_ESSENCE.get(), 1, ModItems.COSMIC_RESIN.get(), 1),
                kill(host, ModEntities.WITCH_CAT.get(), new ItemStack(Items.f_42500_, 10), m -> {}));
        assertEquals(Map.of(ModItems.WICKED_BLOOD.get(), 1), kill(host, ModEntities.VAMPIRE.get(), ItemStack.f_41583_, m -> {}));

        // Boss minions drop nothing at all.
        assertEquals(Map.of(), kill(host, ModEntities.LUNAR_COW.get(), new ItemStack(Items.f_42500_, 10), m -> LunarSpawner.markSummonedBy(m, LunarSpawner.SOURCE_SOOTHSAYER)));
        assertEquals(Map.of(), kill(host, ModEntities.LUNAR_COW.get(), new ItemStack(Items.f_42500_, 10), m -> LunarSpawner.markSummonedBy(m, LunarSpawner.SOURCE_PRYZENE)));

        // Egg-hatched mobs drop resin only about 15% of the time.
        int resin = 0;
        for (int i = 0; i < 60; i++)
            resin += kill(host, ModEntities.LUNAR_CHICKEN.get(), ItemStack.f_41583_, m -> LunarSpawner.markSummonedBy(m, LunarSpawner.SOURCE_EGG)).getOrDefault(ModItems.COSMIC_RESIN.get(), 0);
        // Over 60 egg-summoned chickens the resin total must be 1 to 24. A drop on every kill (60)
        // or on none (0) fails, while chance variation around an expected 9 passes.
        assertTrue(resin > 0 && resin < 25, "resin from 60 egg mobs: " + resin);
    }
}
