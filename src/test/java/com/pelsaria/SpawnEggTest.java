/*
 * Checks the spawn eggs by using each one on a block face through the host player and comparing
 * the level's entity list before and after. use() equips the stack in the main hand, requires
 * CONSUME from hostUseItemOn on the UP face, and returns only the entities added by that use. The
 * first test walks ModItems.SPAWN_EGGS and checks each lunar egg's name, colours, stack count,
 * landing spot and tier. The second checks that the Avelation egg's display name reaches the
 * spawned boss and that the egg is used up.
 */
package com.pelsaria;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.item.AvelationSpawnEggItem;
import com.pelsaria.item.LunarSpawnEggItem;
import com.pelsaria.item.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Jobs 3 (the lunar spawn eggs, the 13 creature classes among them) and 4 (the Avelation spawn egg). */
class SpawnEggTest {

    private static List<Entity> use(Host host, ItemStack stack, BlockPos ground) {
        // The list is copied before the use so that removeAll leaves only the entities the click
        // added.
        List<Entity> before = new ArrayList<>(host.level.hostEntities());
        host.player.m_8061_(EquipmentSlot.MAINHAND, stack);
        assertEquals(InteractionResult.CONSUME, host.player.hostUseItemOn(InteractionHand.MAIN_HAND, ground, Direction.UP));
        List<Entity> added = new ArrayList<>(host.level.hostEntities());
        added.removeAll(before);
        return added;
    }

    @Test
    void eachLunarEggSpawnsItsLunarMobOfItsTier() {
        Host host = Host.boot(true);
        int x = 0;
        for (RegistryObject<Item> egg : ModItems.SPAWN_EGGS) {
            // Entries that are not LunarSpawnEggItem are skipped, and so is the Avelation egg,
            // which has its own test.
            if (!(egg.get() instanceof LunarSpawnEggItem item) || item instanceof AvelationSpawnEggItem) continue;
            EntityType<?> type = item.m_43228_(null);
            String path = BuiltInRegistries.f_256780_.m_7981_(type).m_135815_();
            // The egg id path must be the entity type's registry path with _spawn_egg appended,
            // e.g. a type at lunar_x needs the egg lunar_x_spawn_egg.
            assertEquals(path + "_spawn_egg", egg.getId().m_135815_());
            // Both colour slots, 0 and 1, must give 0xffffff.
            assertEquals(0xffffff, item.m_43211_(0));
            assertEquals(0xffffff, item.m_43211_(1));

            ItemStack stack = new ItemStack(item, 2);
            // Each egg is used 4 blocks further along x, so that spawns don't land on each other,
            // and x / 4 at the end counts the eggs tested.
            x += 4;
            List<Entity> added = use(host, stack, new BlockPos(x, 63, 10));
            // A stack of 2 must drop to 1: one egg is consumed per use.
            assertEquals(1, stack.m_41613_(), path);
            Entity mob = added.stream().filter(e -> e.m_6095_() == type).findFirst().orElseThrow(() -> new AssertionError(path));
            // Clicking the top of the block at y 63 must place the mob at the block's centre, x +
            // 0.5, standing at y 64.
            assertEquals(x + 0.5, mob.m_20185_(), path);
            assertEquals(64.0, mob.m_20186_(), path);
            LunarMob lunar = assertInstanceOf(LunarMob.class, mob, path);
            // Every tier whose key prefixes the path must be the mob's tier; paths that match no
            // key skip this check.
            for (LunarTier tier : LunarTier.values())
                if (path.startsWith(tier.getKey())) assertEquals(tier, lunar.getLunarTier(), path);
        }
        // 40 eggs must have been used, since x grew by 4 per egg.
        assertEquals(40, x / 4);
    }

    @Test
    void avelationEggSpawnsANamedAvelationAndIsUsedUp() {
        Host host = Host.boot(true);
        ItemStack stack = new ItemStack(ModItems.AVELATION_SPAWN_EGG.get());
        CompoundTag display = new CompoundTag();
        // A display compound with Name "Jester" goes on the stack's tag, and the spawned Avelation
        // must then report that name.
        display.m_128359_("Name", "Jester");
        stack.m_41784_().m_128365_("display", display);
        List<Entity> added = use(host, stack, new BlockPos(5, 63, 5));
        Avelation avelation = (Avelation) added.stream().filter(e -> e instanceof Avelation).findFirst().orElseThrow();
        assertEquals(ModEntities.AVELATION.get(), avelation.m_6095_());
        assertTrue(avelation.m_8077_());
        assertEquals("Jester", avelation.m_7755_().getString());
        assertEquals(5.5, avelation.m_20185_());
        assertEquals(64.0, avelation.m_20186_());
        // The stack held one egg, so a single use must leave it empty.
        assertTrue(stack.m_41619_());
    }
}
