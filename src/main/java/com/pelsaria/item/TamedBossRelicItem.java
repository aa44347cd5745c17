/*
 * Lets a player drive a tamed boss they own with a relic item. A left-click path transforms the
 * nearest owned boss into phase two. A held right-click casts that boss's ultimate once it is in
 * phase two. Each path checks, in order, the relic cooldowns, the boss and the experience cost,
 * and charges levels and starts cooldowns only after the boss call reports success. The
 * right-click path runs its checks twice: once with messages to start the 36-tick use, and again
 * silently when the use finishes. Cooldown deadlines are absolute game times kept in the player's
 * persistent data.
 */
package com.pelsaria.item;

import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.Avelation;
import com.pelsaria.entity.custom.TwilightSoothsayer;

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

public final class TamedBossRelicItem extends Item {

    public static final int TRANSFORM_LEVEL_COST = 7;
    public static final int ULTIMATE_LEVEL_COST = 20;
    /**
     * Two in-game days of 24,000 ticks each, so 48,000 ticks, which is 40 real minutes at 20 ticks
     * per second.
     */
    public static final long PERSONAL_COOLDOWN_TICKS = 2 * 24_000L;
    /**
     * Persistent-data keys for the per-relic ultimate deadline; personalCooldownKey picks one by
     * kind, so the two relics recover independently of each other.
     */
    public static final String DIAL_COOLDOWN_KEY = "PelsaRiaLunarDialCooldownUntil";
    public static final String DOLL_COOLDOWN_KEY = "PelsaRiaPuppeteersDollCooldownUntil";

    /**
     * Selects which boss type is searched for and which names and keys are used; any kind other
     * than CATHERYLLA takes the Avelation branches.
     */
    private final BossKind kind;

    public enum BossKind {
        CATHERYLLA,
        AVELATION
    }

    public TamedBossRelicItem(BossKind kind, Properties properties) {
        super(properties);
        this.kind = kind;
    }

    public BossKind kind() {
        return kind;
    }

    /**
     * Acts on the main-hand stack only and does nothing on the client. Levels are checked before
     * transform but removed only after transform returns true, so a refused transformation costs
     * nothing, and creative (instabuild) players are never charged.
     */
    public static boolean tryTransformOwnedBoss(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel)) {
            return false;
        }

        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof TamedBossRelicItem relic)) {
            return false;
        }

        if (!RelicGlobalCooldown.canCast(player, relic, true)) {
            return false;
        }

        LivingEntity boss = relic.findOwnedBoss(player);
        if (boss == null) {
            player.m_5661_(Component.m_237113_("Your allied " + relic.bossName() + " must be nearby."), true);
            return false;
        }
        if (relic.isPhaseTwo(boss)) {
            player.m_5661_(Component.m_237113_(relic.bossName() + " is already in phase two."), true);
            return false;
        }
        if (!player.m_150110_().f_35937_ && player.f_36078_ < TRANSFORM_LEVEL_COST) {
            player.m_5661_(Component.m_237113_("Transformation requires 7 experience levels."), true);
            return false;
        }
        if (!relic.transform(boss, player)) {
            return false;
        }

        if (!player.m_150110_().f_35937_) {
            player.m_6749_(-TRANSFORM_LEVEL_COST);
        }
        RelicGlobalCooldown.markCast(player, relic);
        return true;
    }

    /**
     * Starts the hold-to-cast use. On the client it always begins using so the bow animation
     * plays. The server runs the same checks as the finish step, with messages, and begins the use
     * only when all pass, so a failing player learns why at once rather than after the full hold.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            player.m_6672_(hand);
            return InteractionResultHolder.m_19096_(stack);
        }
        if (!RelicGlobalCooldown.canCast(player, this, true)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!TamedUltimateCooldown.canUse(player, true)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        LivingEntity boss = findOwnedBoss(player);
        if (boss == null || !isPhaseTwo(boss)) {
            player.m_5661_(Component.m_237113_(bossName() + " must be nearby and in phase two."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // A missing key reads as 0, which is always in the past, so a player who has never cast
        // has no personal cooldown.
        long cooldown = player.getPersistentData().m_128454_(personalCooldownKey());
        if (cooldown - serverLevel.m_46467_() > 0) {
            player.m_5661_(Component.m_237113_(relicName() + " is still recovering."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!player.m_150110_().f_35937_ && player.f_36078_ < ULTIMATE_LEVEL_COST) {
            player.m_5661_(Component.m_237113_("The ultimate requires 20 experience levels."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Ticks the right click must be held, 1.8 seconds, before the finish step runs.
     */
    @Override
    public int m_8105_(ItemStack stack) {
        return 36;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    /**
     * Runs when the hold completes. Every check is repeated without messages because the boss,
     * levels or cooldowns may change during the hold. Any failure returns the stack unchanged with
     * nothing charged.
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!(level instanceof ServerLevel serverLevel) || !(entity instanceof Player player)
                || stack.m_41720_() != this) {
            return stack;
        }
        if (!RelicGlobalCooldown.canCast(player, this, false)) {
            return stack;
        }
        if (!TamedUltimateCooldown.canUse(player, false)) {
            return stack;
        }

        LivingEntity boss = findOwnedBoss(player);
        if (boss == null || !isPhaseTwo(boss)) {
            return stack;
        }
        long cooldown = player.getPersistentData().m_128454_(personalCooldownKey());
        if (serverLevel.m_46467_() < cooldown) {
            return stack;
        }
        if (!player.m_150110_().f_35937_ && player.f_36078_ < ULTIMATE_LEVEL_COST) {
            return stack;
        }
        if (!castUltimate(boss, player)) {
            return stack;
        }

        if (!player.m_150110_().f_35937_) {
            player.m_6749_(-ULTIMATE_LEVEL_COST);
        }
        // Example: finishing at game time 100,000 stores 148,000, and the item cooldown greys the
        // relic for the same 48,000 ticks; the cast to int is exact for this value.
        player.getPersistentData().m_128356_(personalCooldownKey(), serverLevel.m_46467_() + PERSONAL_COOLDOWN_TICKS);
        player.m_36335_().m_41524_(this, (int) PERSONAL_COOLDOWN_TICKS);
        // Both shared cooldowns start only after the ultimate succeeded.
        TamedUltimateCooldown.markUsed(player);
        RelicGlobalCooldown.markCast(player, this);
        return stack;
    }

    /**
     * Returns the closest living, tamed boss owned by this player within 64 blocks, or null. The
     * query box reaches 64 blocks beyond the player's bounding box, so the squared-distance bound
     * of 4096 trims its corners. A candidate exactly 64 blocks away is excluded, and on equal
     * distances the first one found is kept.
     */
    @Nullable
    private LivingEntity findOwnedBoss(Player owner) {
        if (kind == BossKind.CATHERYLLA) {
            TwilightSoothsayer best = null;
            double bestDistance = 64.0 * 64.0;
            for (TwilightSoothsayer candidate : owner.m_9236_().m_6443_(
                    TwilightSoothsayer.class,
                    owner.m_20191_().m_82400_(64.0),
                    entity -> entity.m_6084_() && LunarTaming.isTamed(entity) && LunarTaming.isOwner(entity, owner))) {
                double distance = owner.m_20280_(candidate);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = candidate;
                }
            }
            return best;
        }

        Avelation best = null;
        double bestDistance = 64.0 * 64.0;
        for (Avelation candidate : owner.m_9236_().m_6443_(
                Avelation.class,
                owner.m_20191_().m_82400_(64.0),
                entity -> entity.m_6084_() && !entity.isMysteryBoxSummon() && LunarTaming.isTamed(entity)
                        && LunarTaming.isOwner(entity, owner))) {
            double distance = owner.m_20280_(candidate);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Phase two means the phase-two form for Catherylla's entity and the enraged state for
     * Avelation; any other entity is never in phase two.
     */
    private boolean isPhaseTwo(LivingEntity boss) {
        if (boss instanceof TwilightSoothsayer catherylla) {
            return catherylla.isPhaseTwoForm();
        }
        return boss instanceof Avelation avelation && avelation.isEnraged();
    }

    private boolean transform(LivingEntity boss, Player owner) {
        if (boss instanceof TwilightSoothsayer catherylla) {
            return catherylla.triggerRelicTransformation(owner);
        }
        return boss instanceof Avelation avelation && avelation.triggerRelicTransformation(owner);
    }

    /**
     * Each boss has its own ultimate; when the boss returns false, the caller charges nothing.
     */
    private boolean castUltimate(LivingEntity boss, Player owner) {
        if (boss instanceof TwilightSoothsayer catherylla) {
            return catherylla.triggerRelicFateSkull(owner);
        }
        return boss instanceof Avelation avelation && avelation.triggerRelicChaosTheater(owner);
    }

    private String personalCooldownKey() {
        return kind == BossKind.CATHERYLLA ? DIAL_COOLDOWN_KEY : DOLL_COOLDOWN_KEY;
    }

    private String bossName() {
        return kind == BossKind.CATHERYLLA ? "Catherylla" : "Avelation";
    }

    private String relicName() {
        return kind == BossKind.CATHERYLLA ? "Lunar Dial" : "Puppeteer's Doll";
    }

    /**
     * The costs and durations here are written as text, not read from the constants, so changing a
     * constant means changing the matching string too.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Left Click: transform your allied " + bossName() + " into phase two.")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Transformation cost: 7 experience levels.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Hold Right Click: " + (kind == BossKind.CATHERYLLA
                ? "call down the Fate Skull." : "unleash Chaos Theater."))
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237113_("Ultimate cost: 20 experience levels.")
                .m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Tamed boss ultimates share a 60 second owner cooldown.")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("This relic's ultimate cooldown: 2 Minecraft days.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
