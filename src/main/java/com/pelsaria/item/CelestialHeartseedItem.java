/*
 * Uses up one heartseed on a tamed pet. The ownership and health checks and the actual increase
 * are handed to PetVitality.addOneHeartseed, which runs on the server. Each refusal becomes a grey
 * action-bar message and FAIL. Success uses up one item outside creative mode, sends particles and
 * a sound around the pet, and reports its new maximum health. The client returns SUCCESS at once
 * without touching the pet, so all state changes happen on the server.
 */
package com.pelsaria.item;

import com.pelsaria.entity.PetVitality;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Used on a tamed pet to add one heartseed through {@link PetVitality}.
 */
public final class CelestialHeartseedItem extends Item {
    public CelestialHeartseedItem(Properties properties) { super(properties); }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // On the client PetVitality is never called and no item is used; the client only reports
        // success.
        if (player.m_9236_().f_46443_) return InteractionResult.SUCCESS;

        // The returned enum decides both the message and the InteractionResult. The three refusals
        // return FAIL and leave the stack untouched.
        PetVitality.UseResult result = PetVitality.addOneHeartseed(target, player);
        switch (result) {
            case NOT_TAMED -> {
                tell(player, "item.pelsaria.celestial_heartseed.not_tamed");
                return InteractionResult.FAIL;
            }
            case NOT_OWNER -> {
                tell(player, "item.pelsaria.celestial_heartseed.not_yours");
                return InteractionResult.FAIL;
            }
            case NO_MAX_HEALTH -> {
                tell(player, "item.pelsaria.celestial_heartseed.no_health");
                return InteractionResult.FAIL;
            }
            case SUCCESS -> {
                // Creative players keep the stack. Everyone else loses exactly one item per
                // successful use.
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);

                // Effects are sent through the server level so nearby clients see them. The
                // pattern match also supplies the ServerLevel needed for those calls.
                if (target.m_9236_() instanceof ServerLevel server) {
                    // First burst: 12 particles spread 0.45 blocks around a point 70% of the way
                    // up the pet's body. The second burst, at eye height, uses 14 particles with a
                    // 0.35 spread.
                    server.m_8767_(ParticleTypes.f_123750_,
                            target.m_20185_(), target.m_20227_(0.7D), target.m_20189_(),
                            12, 0.45D, 0.45D, 0.45D, 0.08D);
                    server.m_8767_(ParticleTypes.f_123810_,
                            target.m_20185_(), target.m_20188_(), target.m_20189_(),
                            14, 0.35D, 0.35D, 0.35D, 0.06D);
                    server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                            SoundEvents.f_11739_, SoundSource.NEUTRAL, 0.9F, 1.25F);
                }

                // Maximum health is read after the increase and cast to int for the message, so a
                // value of 27.5 shows as 27.
                player.m_5661_(Component.m_237110_(
                        "item.pelsaria.celestial_heartseed.success",
                        new Object[]{target.m_5446_(), (int) target.m_21233_()})
                        .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
                // CONSUME marks the server-side use as handled.
                return InteractionResult.CONSUME;
            }
            // Any other result value leaves the click unhandled.
            default -> { return InteractionResult.PASS; }
        }
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.pelsaria.celestial_heartseed.tooltip")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("item.pelsaria.celestial_heartseed.tooltip_persist")
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Refusal messages go to the action bar in grey.
     */
    private static void tell(Player player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }
}
