/*
 * Using the item on an entity is gated on LunarTaming reporting the AbstractBorn tamed and owned
 * by this player, then on AbstractBorn.upgradeStars succeeding. On success one item is consumed
 * unless f_35937_ is set. In a ServerLevel, star particles tinted by the born's LunarTier, extra
 * particles and the STARBORN_UPGRADE sound play at the entity. Every refusal sends a gray message
 * and keeps the stack.
 */
package com.pelsaria.item;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.AbstractBorn;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Upgrades the stars of a tamed AbstractBorn owned by the player when used on it. */
public class StarbornSoulItem extends Item {
    public StarbornSoulItem(Properties properties) {
        super(properties);
    }

    /**
     * The foil is shown for every stack regardless of its data.
     */
    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                                  InteractionHand hand) {
        // Targets that are not AbstractBorn pass so other handlers can act.
        if (!(target instanceof AbstractBorn born)) return InteractionResult.PASS;
        // When f_46443_ is true, only m_19078_(true) is returned and no upgrade runs.
        if (player.m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        // Both checks must hold; an untamed born and one owned by someone else give the same
        // message.
        if (!LunarTaming.isTamed(born) || !LunarTaming.isOwner(born, player)) {
            tell(player, "item.pelsaria.starborn_soul.not_yours");
            return InteractionResult.FAIL;
        }
        // A false result is reported as maxed, and since consumption comes after this check, the
        // item is kept.
        if (!born.upgradeStars()) {
            tell(player, "item.pelsaria.starborn_soul.maxed");
            return InteractionResult.FAIL;
        }

        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        // Effects are sent only from a ServerLevel.
        if (born.m_9236_() instanceof ServerLevel level) {
            LunarTier tier = born.getLunarTier();
            // Sixteen separate calls, each with count 1, let every particle draw its own color
            // from tier.starColor with the level's random.
            for (int i = 0; i < 16; i++) {
                level.m_8767_(new StarParticleOptions(tier.starColor(level.f_46441_), 0.62F),
                        born.m_20185_(), born.m_20227_(0.7), born.m_20189_(), 1, 0.35, 0.35, 0.35, 0.22);
            }
            // Ten particles in one call share a spread of 0.28 on each axis at m_20188_ height.
            level.m_8767_(ParticleTypes.f_123810_, born.m_20185_(), born.m_20188_(), born.m_20189_(), 10, 0.28, 0.28, 0.28, 0.05);
            level.m_6263_(null, born.m_20185_(), born.m_20186_(), born.m_20189_(), ModSounds.STARBORN_UPGRADE.get(),
                    SoundSource.NEUTRAL, 1.0F, 1.0F);
        }
        // The success message is sent in every successful case, even when no effects played.
        tell(player, "item.pelsaria.starborn_soul.upgraded");
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                TooltipFlag tooltipFlag) {
        tooltip.add(Component.m_237115_("item.pelsaria.starborn_soul.tooltip")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    /**
     * Sends the translation key in gray with the flag set to true.
     */
    private static void tell(Player player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }
}
