/*
 * A lunar staff that tames lunar mobs and, at night, summons one, with a per-night use limit kept
 * in the stack's tag. Using it on a LunarMob runs the taming checks on the server and reports any
 * refusal as an action-bar message chosen by translation key. Using it on a block face that passes
 * the state check summons through LunarSpawner and then records the use against nightIndex.
 * usesThisNight is the only reader of the counters, and ready, spendUse, the inventory tick that
 * writes the charge bar, and the tooltip all share it.
 */
package com.pelsaria.item;

import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarSpawner;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;
import com.pelsaria.sound.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class LunarWandItem extends Item {
    private static final String TAG_LAST_NIGHT = "LunarWandNight";
    private static final String TAG_USE_NIGHT = "LunarWandUseNight";
    private static final String TAG_USES_THIS_NIGHT = "LunarWandUsesThisNight";
    /**
     * Uses allowed per night, never below 1. A value above 1 also selects the enchanted spawn
     * source name and the extra tooltip lines.
     */
    private final int usesPerNight;
    /**
     * Bar fill from 0 to 13, where 13 means full. Only the inventory tick writes it.
     */
    private static final String TAG_CHARGE = "StaffCharge";

    public LunarWandItem(Properties properties) {
        this(properties, 1);
    }

    public LunarWandItem(Properties properties, int usesPerNight) {
        super(properties);
        this.usesPerNight = Math.max(1, usesPerNight);
    }

    public static long nightIndex(Level level) {
        // Shifts level time by half a cycle before dividing. For example, times 12000 through
        // 35999 all give index 1, and 36000 gives 2.
        return (level.m_46468_() + 12000L) / 24000L;
    }

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        // The target must be a Mob for the taming calls and also a LunarMob. Anything else passes
        // so other interactions can run.
        if (!(target instanceof Mob mob) || !(target instanceof LunarMob)) return InteractionResult.PASS;
        // The client returns at once; all checks and messages happen on the server.
        if (player.m_9236_().f_46443_) return InteractionResult.m_19078_(true);
        if (LunarTaming.isTamed(mob)) {
            tell(player, "item.pelsaria.lunar_wand.already_tame");
            return InteractionResult.FAIL;
        }
        // Mobs that need the enchanted staff must be used with that exact item. The message key is
        // picked by the mob's class, with a generic key as the fallback.
        if (LunarTaming.requiresEnchantedStaff(mob) && !stack.m_150930_(ModItems.ENCHANTED_MOONLIGHT_STAFF.get())) {
            tell(player, mob instanceof Pryzene ? "item.pelsaria.lunar_wand.pryzene_requires_enchanted"
                    : mob instanceof Avelation ? "item.pelsaria.lunar_wand.avelation_requires_enchanted"
                    : mob instanceof TwilightSoothsayer ? "item.pelsaria.lunar_wand.soothsayer_requires_enchanted"
                    : "item.pelsaria.lunar_wand.powerful_requires_enchanted");
            return InteractionResult.FAIL;
        }
        if (!LunarTaming.tameWithStaff(mob, player, stack)) {
            // On failure, the first matching cause is reported: a named boss not yet weakened,
            // then a mob that cannot be tamed. Otherwise the already-tamed message is shown.
            if (mob instanceof TwilightSoothsayer soothsayer && !soothsayer.isWeakenedForTaming()) {
                tell(player, "item.pelsaria.lunar_wand.soothsayer_not_weak");
            } else if (mob instanceof Pryzene pryzene && !pryzene.isWeakenedForTaming()) {
                tell(player, "item.pelsaria.lunar_wand.pryzene_not_weak");
            } else if (mob instanceof Avelation avelation && !avelation.isWeakenedForTaming()) {
                tell(player, "item.pelsaria.lunar_wand.avelation_not_weak");
            } else if (!LunarTaming.canBeTamed(mob)) {
                tell(player, "item.pelsaria.lunar_wand.refuses");
            } else {
                tell(player, "item.pelsaria.lunar_wand.already_tame");
            }
            return InteractionResult.FAIL;
        }
        tell(player, "item.pelsaria.lunar_wand.tamed");
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        Level level = context.m_43725_();
        ItemStack stack = context.m_43722_();
        if (player == null) return InteractionResult.PASS;
        if (level instanceof ServerLevel serverLevel) {
            BlockPos clicked = context.m_8083_();
            BlockState state = level.m_8055_(clicked);
            // The face test runs before ready, so clicking a face that fails it spends nothing and
            // shows no daytime or spent message.
            if (!state.m_60783_(level, clicked, context.m_43719_())) return InteractionResult.PASS;
            if (!ready(level, player, stack)) return InteractionResult.FAIL;

            // The mob is summoned in the block next to the clicked face.
            BlockPos target = clicked.m_121945_(context.m_43719_());
            // Any wand allowing more than one use per night is reported to the spawner as the
            // enchanted staff.
            String source = usesPerNight > 1 ? "enchanted_staff" : "staff";
            if (!LunarSpawner.summonAt(serverLevel, target, source)) {
                tell(player, "item.pelsaria.lunar_wand.no_room");
                return InteractionResult.FAIL;
            }
            // The use is charged only after a successful summon, so a no-room failure leaves the
            // night's count unchanged.
            spendUse(level, player, stack);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.m_19078_(true);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using it in the air neither summons nor tames; the held stack is returned unchanged.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    private boolean ready(Level level, Player player, ItemStack stack) {
        if (!level.m_46462_()) {
            tell(player, "item.pelsaria.lunar_wand.daytime");
            return false;
        }
        // This check comes after the night test, so the daytime message wins when both apply.
        if (usesThisNight(level, stack) >= usesPerNight) {
            tell(player, "item.pelsaria.lunar_wand.spent");
            return false;
        }
        return true;
    }

    private int usesThisNight(Level level, ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return 0;
        long currentNight = nightIndex(level);
        // The count is stored with the night it belongs to and clamped to 0..usesPerNight. A count
        // from another night is ignored, so the limit resets whenever nightIndex changes.
        if (tag.m_128441_(TAG_USE_NIGHT) && tag.m_128454_(TAG_USE_NIGHT) == currentNight) {
            return Mth.m_14045_(tag.m_128451_(TAG_USES_THIS_NIGHT), 0, usesPerNight);
        }
        // Reached when the count is missing or from another night. If only the last-night marker
        // matches the current night, the stack reads as fully spent.
        if (tag.m_128441_(TAG_LAST_NIGHT) && tag.m_128454_(TAG_LAST_NIGHT) == currentNight) {
            return usesPerNight;
        }
        return 0;
    }

    private void spendUse(Level level, Player player, ItemStack stack) {
        CompoundTag tag = stack.m_41784_();
        long currentNight = nightIndex(level);
        // Builds on the stored value. For example, with usesPerNight 2, the first use writes 1 and
        // removes the marker, and the second writes 2 and sets the marker to this night.
        int used = usesThisNight(level, stack) + 1;
        tag.m_128356_(TAG_USE_NIGHT, currentNight);
        tag.m_128405_(TAG_USES_THIS_NIGHT, Mth.m_14045_(used, 0, usesPerNight));
        // The marker is kept in step with the count and is present only once the night's limit is
        // reached.
        if (used >= usesPerNight) tag.m_128356_(TAG_LAST_NIGHT, currentNight);
        else tag.m_128473_(TAG_LAST_NIGHT);
        // Records the use in the player's item statistics and plays the shoot sound at the
        // player's position.
        player.m_36246_(Stats.f_12982_.m_12902_(this));
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), ModSounds.MAGIC_SHOOT.get(), SoundSource.PLAYERS, 0.9F, 1.4F);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity holder, int slot, boolean selected) {
        // Runs only on the server, and only when level time is a multiple of 20, so the tag is
        // rewritten at most once per 20 ticks.
        if (level.f_46443_ || level.m_46467_() % 20L != 0L) return;
        CompoundTag tag = stack.m_41784_();
        boolean spent = usesThisNight(level, stack) >= usesPerNight;
        // At night with a use left, the bar is full at 13.
        if (!spent && level.m_46462_()) {
            tag.m_128405_(TAG_CHARGE, 13);
            return;
        }
        // Otherwise the bar shows progress through the current nightIndex window. For example,
        // into 12000 gives 12000*13/24000 = 6. The largest value, 23999, gives 12, so only the
        // branch above ever writes 13.
        long into = Math.floorMod(level.m_46468_() + 12000L, 24000L);
        tag.m_128405_(TAG_CHARGE, Mth.m_14045_((int) ((into * 13L) / 24000L), 0, 12));
    }

    @Override
    public boolean m_142522_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // No bar is shown until the tick has written a charge, and none while the charge is full.
        return tag != null && tag.m_128441_(TAG_CHARGE) && tag.m_128451_(TAG_CHARGE) < 13;
    }

    @Override
    public int m_142158_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // A stack with no tag reads as full. Otherwise the stored charge is clamped to 0..13.
        return tag == null ? 13 : Mth.m_14045_(tag.m_128451_(TAG_CHARGE), 0, 13);
    }

    @Override
    public int m_142159_(ItemStack stack) {
        return 0x9B6CE8;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String key = usesPerNight > 1
                ? "item.pelsaria.lunar_wand.tooltip_double"
                : "item.pelsaria.lunar_wand.tooltip";
        tooltip.add(Component.m_237115_(key).m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.pelsaria.lunar_wand.tooltip_taming").m_130940_(ChatFormatting.LIGHT_PURPLE));
        if (usesPerNight > 1) {
            tooltip.add(Component.m_237115_("item.pelsaria.lunar_wand.tooltip_enchanted_taming").m_130940_(ChatFormatting.LIGHT_PURPLE));
        }
        // The usage lines need a level for nightIndex, so they are skipped when none is given. The
        // remaining count is shown only for multi-use wands at night.
        if (level != null) {
            int used = usesThisNight(level, stack);
            if (used >= usesPerNight) {
                tooltip.add(Component.m_237115_("item.pelsaria.lunar_wand.spent").m_130940_(ChatFormatting.DARK_GRAY));
            } else if (usesPerNight > 1 && level.m_46462_()) {
                tooltip.add(Component.m_237110_("item.pelsaria.lunar_wand.remaining", usesPerNight - used)
                        .m_130940_(ChatFormatting.GRAY));
            }
        }
    }

    private static void tell(Player player, String key) {
        player.m_5661_(Component.m_237115_(key).m_130940_(ChatFormatting.GRAY), true);
    }
}
