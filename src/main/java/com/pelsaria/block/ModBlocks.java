/*
 * Declares the mod's blocks and registers them through one DeferredRegister: a table, seven vines,
 * four Aurora blocks, an unbreakable platform and three jars. Three private factories wrap
 * BLOCKS.register around a shared property chain, so each call supplies only a name and per-block
 * values. The resulting RegistryObjects are gathered into lists that other code can iterate. No
 * block is built until register attaches BLOCKS to the mod bus and the registry event runs the
 * suppliers.
 */
package com.pelsaria.block;

import com.pelsaria.PelsaRia;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.VineBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {
    /**
     * Names are registered in the mod's namespace, so "astrology_table" becomes
     * pelsaria:astrology_table. Registering the same name twice on this DeferredRegister throws.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, PelsaRia.MOD_ID);

    /**
     * The Astrology Table — strength 3.0 / 6.0, light level 4.
     */
    public static final RegistryObject<Block> ASTROLOGY_TABLE =
            BLOCKS.register("astrology_table",
                    () -> new AstrologyTableBlock(BlockBehaviour.Properties.m_284310_()
                            .m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_154654_)
                            .m_60953_(state -> 4)));

    // Cosmic vines — plain VineBlocks with no light.
    public static final RegistryObject<Block> STARRY_VINES = vine("starry_vines", 0);
    public static final RegistryObject<Block> PINK_FLOWERY_VINES = vine("pink_flowery_vines", 0);
    public static final RegistryObject<Block> BLUE_FLOWERY_VINES = vine("blue_flowery_vines", 0);
    public static final RegistryObject<Block> YELLOW_FLOWERY_VINES = vine("yellow_flowery_vines", 0);
    public static final RegistryObject<Block> BLUE_YELLOW_FLOWERY_VINES = vine("blue_yellow_flowery_vines", 0);
    public static final RegistryObject<Block> YELLOW_PINK_FLOWERY_VINES = vine("yellow_pink_flowery_vines", 0);
    public static final RegistryObject<Block> PINK_BLUE_FLOWERY_VINES = vine("pink_blue_flowery_vines", 0);

    // Aurora build set.
    // All share the pillar hardness (2.2 / 6.0); the glass is also translucent.
    public static final RegistryObject<Block> AURORA_MARBLE =
            auroraBlock("aurora_marble", 3, SoundType.f_154660_, false);
    public static final RegistryObject<Block> RADIANT_AURORA_GLASS =
            auroraBlock("radiant_aurora_glass", 12, SoundType.f_56744_, true);
    public static final RegistryObject<Block> CELESTIAL_PILLAR_CORE =
            auroraBlock("celestial_pillar_core", 15, SoundType.f_154654_, false);
    public static final RegistryObject<Block> AURORA_FILIGREE =
            auroraBlock("aurora_filigree", 9, SoundType.f_154660_, false);

    /**
     * Static fields are initialised in source order, so these lists must come after the fields
     * they reference. If a list came earlier, List.of would receive null and throw during class
     * initialisation.
     */
    public static final List<RegistryObject<Block>> AURORA_PILLAR_BLOCKS =
            List.of(AURORA_MARBLE, RADIANT_AURORA_GLASS, CELESTIAL_PILLAR_CORE, AURORA_FILIGREE);
    /** The translucent Aurora blocks. */
    public static final List<RegistryObject<Block>> TRANSLUCENT_AURORA_BLOCKS =
            List.of(RADIANT_AURORA_GLASS);

    /** The Fate Platform — an unbreakable, glowing block. */
    public static final RegistryObject<Block> FATE_PLATFORM =
            BLOCKS.register("fate_platform",
                    () -> new Block(BlockBehaviour.Properties.m_284310_()
                            .m_60913_(-1.0F, 3600000.0F).m_60918_(SoundType.f_154654_)
                            .m_60953_(state -> 5).m_60955_()));

    // The transparent, glowing jars — each with its own light level.
    public static final RegistryObject<Block> STAR_JAR = jar("star_jar", 8);
    public static final RegistryObject<Block> NEBULA_JAR = jar("nebula_jar", 11);
    public static final RegistryObject<Block> GALAXY_JAR = jar("galaxy_jar", 13);

    public static final List<RegistryObject<Block>> ALL_JARS = List.of(STAR_JAR, NEBULA_JAR, GALAXY_JAR);

    /**
     * The light level is captured by a lambda that ignores the block state, so every state of a
     * jar reports the same value; for example, NEBULA_JAR always gives 11.
     */
    private static RegistryObject<Block> jar(String name, int lightLevel) {
        return BLOCKS.register(name, () -> new JarBlock(BlockBehaviour.Properties.m_284310_()
                .m_60978_(0.3F).m_60918_(SoundType.f_56744_).m_60955_()
                .m_60953_(state -> lightLevel)));
    }

    private static RegistryObject<Block> auroraBlock(String name, int lightLevel,
                                                     SoundType sound, boolean translucent) {
        // The property chain is built inside the supplier, so a fresh Properties object is made
        // each time the registry runs it, rather than being shared between blocks.
        return BLOCKS.register(name, () -> {
            BlockBehaviour.Properties props = BlockBehaviour.Properties.m_284310_()
                    .m_60913_(2.2F, 6.0F).m_60918_(sound)
                    .m_60953_(state -> lightLevel);
            // Only RADIANT_AURORA_GLASS passes true here, and it gets the same extra call that the
            // jars and the Fate Platform use. Assigning the result back keeps the chain correct
            // whether the builder returns itself or a new object.
            if (translucent) {
                props = props.m_60955_();
            }
            return new Block(props);
        });
    }

    /**
     * Declared after all seven vine fields so that none of them is still null when this list is
     * built.
     */
    public static final List<RegistryObject<Block>> ALL_VINES = List.of(STARRY_VINES, PINK_FLOWERY_VINES,
            BLUE_FLOWERY_VINES, YELLOW_FLOWERY_VINES, BLUE_YELLOW_FLOWERY_VINES,
            YELLOW_PINK_FLOWERY_VINES, PINK_BLUE_FLOWERY_VINES);

    /**
     * All seven callers pass 0, so each vine's light lambda returns 0 in every state. Giving one
     * vine a light level only needs a different argument at its call site.
     */
    private static RegistryObject<Block> vine(String name, int lightLevel) {
        return BLOCKS.register(name, () -> new VineBlock(BlockBehaviour.Properties.m_284310_()
                .m_60910_().m_60978_(0.2F).m_60918_(SoundType.f_56760_).m_278183_()
                .m_60953_(state -> lightLevel)));
    }

    /**
     * PelsaRia's constructor calls this exactly once, right after ModSounds. Without this call,
     * none of the blocks above would ever be registered, and their RegistryObjects would fail when
     * read.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}
