/*
 * Item used on a block face that asks LunarSpawner.summonAt, with the source "egg", to summon at
 * the position beside the clicked face. Checks and the summon run only in a ServerLevel. It
 * refuses with a gray message when level.m_46462_() is false or when summonAt reports failure.
 * Only a successful summon consumes an item (unless f_35937_) and plays MAGIC_SHOOT at the player.
 */
package com.pelsaria.item;

import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.sound.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class StarEggItem extends Item {
    public StarEggItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        // Without a player there is no one to message or charge, so the use passes through.
        if (player == null) return InteractionResult.PASS;

        if (level instanceof ServerLevel serverLevel) {
            BlockPos clicked = context.m_8083_();
            BlockState state = level.m_8055_(clicked);
            // A face failing m_60783_ returns PASS silently, unlike the later refusals, which
            // return FAIL with a message.
            if (!state.m_60783_(level, clicked, context.m_43719_())) {
                return InteractionResult.PASS;
            }
            // This refusal uses the daytime message key.
            if (!level.m_46462_()) {
                tell(player, "item.pelsaria.star_egg.daytime");
                return InteractionResult.FAIL;
            }
            // The summon target is the clicked position shifted by the clicked face, not the
            // clicked block itself.
            BlockPos pos = clicked.m_121945_(context.m_43719_());
            if (!LunarSpawner.summonAt(serverLevel, pos, "egg")) {
                tell(player, "item.pelsaria.star_egg.no_room");
                return InteractionResult.FAIL;
            }
            // The stack from the context is shrunk only after summonAt returned true.
            if (!player.m_150110_().f_35937_) context.m_43722_().m_41774_(1);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    ModSounds.MAGIC_SHOOT.get(), SoundSource.PLAYERS, 0.9F, 0.8F);
            return InteractionResult.CONSUME;
        }
        // Outside a ServerLevel no checks run and m_19078_(true) is returned.
        return InteractionResult.m_19078_(true);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        tooltip.add(Component.m_237115_("item.pelsaria.star_egg.tooltip")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Sends the translation key in gray with the flag set to true; shared by the refusal paths
     * above.
     */
    private static void tell(Player player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }
}
