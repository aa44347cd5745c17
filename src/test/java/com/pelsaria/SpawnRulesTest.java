/*
 * Checks the mod's attribute maps and natural spawn placements. The first test passes a fresh map
 * to ModEntities.registerAttributes inside an EntityAttributeCreationEvent, then walks every
 * entity id in the mod's namespace. For each one it creates the entity, compares a living entity's
 * attribute with the map, and counts ON_GROUND placements, which must all belong to lunar mobs.
 * The second test asks natural() whether a NATURAL spawn may happen at one position while it
 * changes the time, the block above, the block below and a neighbouring block.
 */
package com.pelsaria;

import static org.junit.jupiter.api.Assertions.*;

import com.pelsaria.block.ModBlocks;
import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.ModEntities;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Job 27: attribute maps (ModEntities.registerAttributes) and spawn placements (registerSpawnPlacements, run at setup). */
class SpawnRulesTest {

    @Test
    void everyLivingTypeGetsItsAttributesAndTheLunarCreaturesGroundPlacements() {
        Host host = Host.boot(true);
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> map = new LinkedHashMap<>();
        // registerAttributes fills the map handed to the event, and that map is then the only
        // source of expected attributes.
        ModEntities.registerAttributes(new EntityAttributeCreationEvent(map));
        int living = 0, ground = 0;
        for (ResourceLocation id : BuiltInRegistries.f_256780_.m_6566_()) {
            // Ids outside PelsaRia.MOD_ID are skipped, so the counts cover mod types only.
            if (!id.m_135827_().equals(PelsaRia.MOD_ID)) continue;
            EntityType<?> type = BuiltInRegistries.f_256780_.m_7745_(id);
            Entity entity = type.m_20615_(host.level);
            if (entity instanceof LivingEntity mob) {
                living++;
                AttributeSupplier attributes = map.get(type);
                assertNotNull(attributes, id.toString());
                // The supplier's value for f_22276_ must equal the value the created mob holds for
                // that attribute.
                assertEquals(attributes.m_22247_(Attributes.f_22276_), mob.m_21051_(Attributes.f_22276_).m_22115_(), id.toString());
            } else {
                // Types that do not create a LivingEntity must have no attribute entry.
                assertFalse(map.containsKey(type), id.toString());
            }
            if (SpawnPlacements.m_21752_(type) == SpawnPlacements.Type.ON_GROUND) {
                ground++;
                assertInstanceOf(LunarMob.class, entity, id.toString());
            }
        }
        // Every living type had an entry and both counts are 43, so the map holds exactly the
        // living mod types; 39 of them use ground placement.
        assertEquals(43, map.size());
        assertEquals(43, living);
        assertEquals(39, ground);
    }

    private static boolean natural(Host host, EntityType<?> type, BlockPos pos) {
        // The level's own f_46441_ is passed as the random source for the placement check.
        return SpawnPlacements.m_217074_(type, host.level, MobSpawnType.NATURAL, pos, host.level.f_46441_);
    }

    @Test
    void surfaceRulesWantGrassUnderOpenSkyAndDarkRulesWantDarkness() {
        Host host = Host.boot(true);
        BlockPos pos = new BlockPos(8, 64, 8);
        EntityType<?> cow = ModEntities.LUNAR_COW.get(), slime = ModEntities.GALAXY_SLIME.get();
        // At boot the cow may spawn at (8, 64, 8), but the slime may not until the time is set to
        // 14000.
        assertTrue(natural(host, cow, pos));
        assertFalse(natural(host, slime, pos), "daylight");
        host.level.m_8615_(14000L);
        assertTrue(natural(host, slime, pos));

        // The f_50069_ block four above stops the cow ("under a roof"). Replaced by f_50016_ and
        // put under the position instead, it stops the cow ("on stone") while the slime still
        // passes.
        host.level.m_7731_(pos.m_7918_(0, 4, 0), Blocks.f_50069_.m_49966_(), 3);
        assertFalse(natural(host, cow, pos), "under a roof");
        host.level.m_7731_(pos.m_7918_(0, 4, 0), Blocks.f_50016_.m_49966_(), 3);
        host.level.m_7731_(pos.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
        assertFalse(natural(host, cow, pos), "on stone");
        assertTrue(natural(host, slime, pos));

        // A galaxy jar one block toward negative z is enough to stop the slime ("next to a glowing
        // jar").
        host.level.m_7731_(pos.m_7918_(0, 0, -1), ModBlocks.GALAXY_JAR.get().m_49966_(), 3);
        assertFalse(natural(host, slime, pos), "next to a glowing jar");
    }
}
