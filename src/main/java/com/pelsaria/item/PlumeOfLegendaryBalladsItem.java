/*
 * Adds a relic item with two powers tied to the player's nearest owned, tamed Pryzene. The static
 * ascension entry point transforms her for 7 levels whenever something calls it while the plume is
 * in the main hand. Holding use on the item charges a Supernova for 20 levels. Server-side `use`
 * runs the checks and starts holding her. `onUseTick` keeps her held during the 36-tick draw.
 * `finishUsingItem` checks everything again and fires. Both powers pass through the shared
 * `RelicGlobalCooldown` lockout, and the Supernova also keeps its own long cooldown in the
 * player's persistent data.
 */
package com.pelsaria.item;

import com.pelsaria.entity.custom.Pryzene;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class PlumeOfLegendaryBalladsItem extends Item {

    /**
     * Persistent-data key holding the absolute game time at which the Supernova may be used again,
     * not a remaining count.
     */
    public static final String COOLDOWN_KEY = "PelsaRiaLegendaryBalladsCooldownUntil";
    /**
     * At the standard 20 ticks per second, 48000 ticks is 40 minutes of game time.
     */
    public static final long COOLDOWN_TICKS = 48000L;
    public static final int ASCENSION_LEVEL_COST = 7;
    public static final int ULTIMATE_LEVEL_COST = 20;

    public PlumeOfLegendaryBalladsItem(Properties properties) {
        super(properties);
    }

    /** Ascends the nearest owned Pryzene while the plume is held in the main hand. */
    public static boolean tryAscendOwnedPryzene(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel)) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof PlumeOfLegendaryBalladsItem)
                || !RelicGlobalCooldown.canCast(player, stack.m_41720_(), true)) {
            return false;
        }
        // The 64-block radius matches the search in `use`, `onUseTick` and `finishUsingItem`, so
        // every stage looks for her in the same area.
        Pryzene pryzene = PryzeneRelicUtil.findOwnedPryzene(player, 64.0D);
        if (pryzene == null) {
            player.m_5661_(Component.m_237113_("Your allied Pryzene must be nearby."), true);
            return false;
        }
        if (pryzene.isTamedAscendant() || pryzene.isTamedTransforming()) {
            player.m_5661_(Component.m_237113_("Pryzene is already in her TruE form."), true);
            return false;
        }
        // Creative instant-build players skip the level requirement here and the deduction below.
        if (!player.m_150110_().f_35937_ && player.f_36078_ < ASCENSION_LEVEL_COST) {
            player.m_5661_(Component.m_237113_("Pryzene's ascension requires 7 experience levels."), true);
            return false;
        }
        // Levels and the global cooldown are charged only when the entity reports that the
        // ascension really started, so a refused trigger costs nothing.
        if (pryzene.triggerRelicAscension(player)) {
            if (!player.m_150110_().f_35937_) {
                player.m_6749_(-ASCENSION_LEVEL_COST);
            }
            RelicGlobalCooldown.markCast(player, stack.m_41720_());
            return true;
        }
        return false;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.pelsaria.plume.1")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Cost: 7 experience levels to transform Pryzene.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.plume.3")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.plume.4")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.plume.5")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // Use duration of 36 ticks, so the Supernova fires once the player has held use for that
        // long without releasing.
        return 36;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Every check runs on the server only. The client always falls through and starts the use
        // animation.
        if (!level.f_46443_) {
            if (!RelicGlobalCooldown.canCast(player, stack.m_41720_(), true)
                    || !TamedUltimateCooldown.canUse(player, true)) {
                return InteractionResultHolder.m_19100_(stack);
            }
            Pryzene pryzene = PryzeneRelicUtil.findOwnedPryzene(player, 64.0D);
            // The Supernova needs her already ascended, unlike `tryAscendOwnedPryzene`, which
            // refuses when she is already ascended or transforming.
            if (pryzene == null || !pryzene.isTamedAscendant()) {
                player.m_5661_(Component.m_237113_("Pryzene must be in her TruE form."), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // A missing key reads as 0, so a player who has never cast passes this check at any
            // game time.
            long readyAt = player.getPersistentData().m_128454_(COOLDOWN_KEY);
            if (level.m_46467_() < readyAt) {
                player.m_5661_(Component.m_237113_("The Ballad has not yet returned."), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!player.m_150110_().f_35937_ && player.f_36078_ < ULTIMATE_LEVEL_COST) {
                player.m_5661_(Component.m_237113_("The Ballad demands 20 experience levels."), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Pins her in the ascendant state right away, before the first `onUseTick` refresh.
            pryzene.holdTamedAscendantForPlume();
        }
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5929_(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
        // `(remaining & 3) == 0` is true on every fourth tick; for example, remaining 36, 32 and
        // 28 refresh her and 35 to 33 do not.
        if (!level.f_46443_ && livingEntity instanceof Player player && (remainingUseDuration & 3) == 0) {
            Pryzene pryzene = PryzeneRelicUtil.findOwnedPryzene(player, 64.0D);
            if (pryzene != null) {
                pryzene.holdTamedAscendantForPlume();
            }
        }
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity livingEntity) {
        // Also returns early on the client, so only the server applies costs and cooldowns.
        if (!(livingEntity instanceof Player player) || !(level instanceof ServerLevel serverLevel)) {
            return stack;
        }
        Pryzene pryzene = PryzeneRelicUtil.findOwnedPryzene(player, 64.0D);
        // Every gate is checked again without messages, because during the 36-tick hold she may
        // have been lost, another ultimate may have been used, or levels may have been spent.
        if (pryzene == null || !pryzene.isTamedAscendant()
                || !TamedUltimateCooldown.canUse(player, false)) {
            return stack;
        }
        long readyAt = player.getPersistentData().m_128454_(COOLDOWN_KEY);
        if (serverLevel.m_46467_() < readyAt) {
            return stack;
        }
        if (!player.m_150110_().f_35937_ && player.f_36078_ < ULTIMATE_LEVEL_COST) {
            return stack;
        }
        if (pryzene.triggerRelicSupernova(player)) {
            if (!player.m_150110_().f_35937_) {
                player.m_6749_(-ULTIMATE_LEVEL_COST);
            }
            // For example, at game time 100000 this stores 148000, and both `use` and this method
            // refuse until that time.
            player.getPersistentData().m_128356_(COOLDOWN_KEY, serverLevel.m_46467_() + COOLDOWN_TICKS);
            // The item cooldown shows the same 48000 ticks on the hotbar, but the stored game time
            // is what the checks read.
            player.m_36335_().m_41524_(this, (int) COOLDOWN_TICKS);
            TamedUltimateCooldown.markUsed(player);
            RelicGlobalCooldown.markCast(player, stack.m_41720_());
        }
        return stack;
    }
}
