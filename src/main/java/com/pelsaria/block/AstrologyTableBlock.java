package com.pelsaria.block;

import com.pelsaria.menu.AstrologyTableMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.network.NetworkHooks;

/**
 * Opens the astrology table menu on use. The position is written for the client side of the
 * menu, which reads it back as its ContainerLevelAccess.
 */
public class AstrologyTableBlock extends Block {
    public AstrologyTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
                                     InteractionHand hand, BlockHitResult hit) {
        // The client only reports success; the server opens the menu.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                    (id, inv, menuPlayer) -> new AstrologyTableMenu(id, inv, ContainerLevelAccess.m_39289_(level, pos)),
                            Component.m_237115_("container.pelsaria.astrology_table")),
                    pos);
        }
        return InteractionResult.CONSUME;
    }
}
