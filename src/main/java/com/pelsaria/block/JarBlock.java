package com.pelsaria.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A transparent, glowing jar. Light level and no-occlusion come from the properties ModBlocks.jar
 * passes.
 */
public class JarBlock extends Block {
    public JarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
