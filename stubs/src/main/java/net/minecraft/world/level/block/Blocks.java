/** Stand-in for Minecraft's Blocks: only what this mod uses, plain behaviour. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

/** Vanilla blocks the mod names, registered as minecraft:<field name>; plain solid blocks unless noted. */
public class Blocks {
    /**
     * Air here is a plain Block flagged by hostAir, where Minecraft uses a separate air block
     * class.
     */
    public static final Block f_50016_ = register("air", new Block(BlockBehaviour.Properties.m_284310_().hostAir()));
    /**
     * Stone gets 1.5 for both destroy time and explosion resistance here. Minecraft gives stone a
     * resistance of 6.0 and requires the right tool for drops.
     */
    public static final Block f_50069_ = register("stone", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * A plain Block with strength 1.5, where Minecraft's grass block is its own class with
     * strength 0.6 and random ticking.
     */
    public static final Block f_50440_ = register("grass_block", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * This and the blocks below are registered under their field names rather than Minecraft's
     * ids. Unless built otherwise, each is a plain Block with 1.5 for both destroy time and
     * resistance.
     */
    public static final Block f_152490_ = register("f_152490", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_152497_ = register("f_152497", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50060_ = register("f_50060", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50077_ = register("f_50077", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50080_ = register("f_50080", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50108_ = register("f_50108", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50109_ = register("f_50109", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50141_ = register("f_50141", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50184_ = register("f_50184", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50210_ = register("f_50210", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50211_ = register("f_50211", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50214_ = register("f_50214", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50259_ = register("f_50259", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50333_ = register("f_50333", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50354_ = register("f_50354", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50375_ = register("f_50375", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50377_ = register("f_50377", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50386_ = register("f_50386", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50451_ = register("f_50451", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50452_ = register("f_50452", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50492_ = register("f_50492", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50495_ = register("f_50495", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50496_ = register("f_50496", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50499_ = register("f_50499", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50500_ = register("f_50500", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50501_ = register("f_50501", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50504_ = register("f_50504", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50505_ = register("f_50505", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50544_ = register("f_50544", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50545_ = register("f_50545", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50655_ = register("f_50655", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    /**
     * Built from the stub LanternBlock, whose states carry only the hanging property, while
     * Minecraft's lantern states also carry waterlogged.
     */
    public static final Block f_50682_ = register("f_50682", new LanternBlock(BlockBehaviour.Properties.m_284310_().m_60978_(3.5F).m_60955_().m_60953_(s -> 10)));
    public static final Block f_50697_ = register("f_50697", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50723_ = register("f_50723", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50730_ = register("f_50730", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));
    public static final Block f_50734_ = register("f_50734", new Block(BlockBehaviour.Properties.m_284310_().m_60978_(1.5F)));

    private static Block register(String path, Block block) {
        return BuiltInRegistries.f_256975_.hostRegister(new ResourceLocation("minecraft", path), block);
    }
}
