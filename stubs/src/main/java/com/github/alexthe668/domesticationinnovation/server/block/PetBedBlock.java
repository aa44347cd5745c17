/** Stand-in for Domestication Innovation's PetBedBlock: only what this mod uses, plain behaviour. */
package com.github.alexthe668.domesticationinnovation.server.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class PetBedBlock extends Block {
    public PetBedBlock(BlockBehaviour.Properties properties) { super(properties); }
}
