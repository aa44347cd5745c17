/*
 * Casts two spells from one relic: right click summons a Crystal Hand at the looked-at point, and
 * castMirror summons a Twilight Mirror for the player. Their deadlines live in the stack's own tag
 * rather than on the player, so each stack keeps separate cooldowns. A short spell buffer shared
 * by both spells blocks switching straight from one to the other. Each spell checks the shared
 * relic cooldown, its own cooldown, the buffer and the experience cost, and pays only after the
 * summon reports success.
 */
package com.pelsaria.item;

import com.pelsaria.entity.ArcanaRitual;
import com.pelsaria.entity.TwilightMirror;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ViscerasDisquietItem extends Item {

    /**
     * Reach, in blocks, of the look ray that places the Crystal Hand.
     */
    private static final double RANGE = 24.0;
    private static final String HAND_COOLDOWN_UNTIL = "ViscerasCrystalHandCooldownUntil";
    private static final String MIRROR_COOLDOWN_UNTIL = "ViscerasMirrorCooldownUntil";
    private static final String SPELL_BUFFER_UNTIL = "ViscerasSpellBufferUntil";
    /**
     * 76 ticks is 3.8 seconds.
     */
    private static final int CRYSTAL_HAND_COOLDOWN_TICKS = 76;
    /**
     * 4 ticks, the 0.2 second swap buffer named in the tooltip.
     */
    private static final int INTERNAL_SPELL_BUFFER_TICKS = 4;

    public ViscerasDisquietItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        // A user on the server that is not a ServerPlayer gets a pass result and nothing happens.
        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!RelicGlobalCooldown.canCast(sp, stack.m_41720_(), true)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        long now = level.m_46467_();
        // A stack without the key reads 0, so a fresh stack is ready at once.
        if (now < stack.m_41784_().m_128454_(HAND_COOLDOWN_UNTIL)) {
            sp.m_5661_(Component.m_237113_("Crystal Hand is still reforming."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (now < stack.m_41784_().m_128454_(SPELL_BUFFER_UNTIL)) {
            sp.m_5661_(Component.m_237113_("Viscera's Disquiet is still changing spells."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Looks up to 24 blocks without stopping at fluids; on a miss the position is the far end
        // of the ray, so the hand can appear in open air.
        HitResult hit = player.m_19907_(RANGE, 0.0F, false);
        Vec3 pos = hit.m_82450_();

        if (!RelicExperienceUtil.canAfford(sp, 0.5)) {
            sp.m_5661_(Component.m_237113_("Requires 50% of an experience level."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!ArcanaRitual.summonAt(sp, pos)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        RelicExperienceUtil.consume(sp, 0.5);
        // Example: a cast at game time 1,000 blocks another hand until 1,076 and both spells until
        // 1,004, so the mirror may follow at 1,004 if its own cooldown is clear.
        stack.m_41784_().m_128356_(HAND_COOLDOWN_UNTIL, now + CRYSTAL_HAND_COOLDOWN_TICKS);
        stack.m_41784_().m_128356_(SPELL_BUFFER_UNTIL, now + INTERNAL_SPELL_BUFFER_TICKS);
        RelicGlobalCooldown.markCast(sp, stack.m_41720_());
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Returns false, charging nothing, if the stack is not this item, any check fails or the
     * summon fails. The stack is passed in explicitly, so the caller chooses which stack's tag
     * holds the cooldowns.
     */
    public static boolean castMirror(ServerPlayer player, ItemStack stack) {
        if (!(stack.m_41720_() instanceof ViscerasDisquietItem)) return false;
        if (!RelicGlobalCooldown.canCast(player, stack.m_41720_(), true)) return false;

        long now = player.m_9236_().m_46467_();
        if (now < stack.m_41784_().m_128454_(MIRROR_COOLDOWN_UNTIL)) {
            player.m_5661_(Component.m_237113_("Twilight Mirror is still reforming."), true);
            return false;
        }
        if (now < stack.m_41784_().m_128454_(SPELL_BUFFER_UNTIL)) {
            player.m_5661_(Component.m_237113_("Viscera's Disquiet is still changing spells."), true);
            return false;
        }
        if (!RelicExperienceUtil.canAfford(player, 1.0)) {
            player.m_5661_(Component.m_237113_("Requires 1 experience level."), true);
            return false;
        }
        if (!TwilightMirror.summonForPlayer(player)) return false;

        RelicExperienceUtil.consume(player, 1.0);
        // 260 ticks is 13 seconds before this stack can summon another mirror.
        stack.m_41784_().m_128356_(MIRROR_COOLDOWN_UNTIL, now + 260L);
        stack.m_41784_().m_128356_(SPELL_BUFFER_UNTIL, now + INTERNAL_SPELL_BUFFER_TICKS);
        RelicGlobalCooldown.markCast(player, stack.m_41720_());
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Right Click: Summon a Crystal Hand at the designated location.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Cost: 50% of an experience level. Range: 24 blocks.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Left Click: Invoke Twilight Mirror.").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Cost: 1 experience level. Cooldown: mirror lifetime + 5 seconds.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Independent spell cooldowns • 0.2s swap buffer").m_130940_(ChatFormatting.GRAY));
    }
}
