/** Stand-in for Minecraft's BlockTags: only what this mod uses, plain behaviour. */
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> f_184228_ = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", "f_184228_"));

    static { BuiltInRegistries.f_256975_.hostTag(f_184228_).add(Blocks.f_50440_); } // animals spawn on grass

    private BlockTags() {}
}
