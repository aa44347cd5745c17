/*
 * Implements a relic book with two abilities, each gated the same way before it acts. A planet
 * throw (tryThrowPlanet, invoked from outside this class) and a pillar placement (the use
 * override) both check RelicGlobalCooldown.canCast first. Each then checks its own "until" stamp
 * in the stack tag against m_46467_, then checks RelicExperienceUtil.canAfford. Only after the
 * effect happens does each consume the XP, write its new stamp and call
 * RelicGlobalCooldown.markCast. A failed check therefore spends nothing and starts no cooldown.
 */
package com.pelsaria.item;

import com.pelsaria.entity.AuroraDomainPillar;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.particle.GlowParticleOptions;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class AsIveWrittenItem extends Item {
    /**
     * Tag key for the planet stamp: the m_46467_ value before which tryThrowPlanet refuses.
     */
    public static final String PLANET_CD = "PryzeneBookPlanetCooldownUntil"; 

    /**
     * Tag key for the pillar stamp, checked and written only by the use override.
     */
    public static final String PILLAR_CD = "PryzeneBookPillarCooldownUntil"; 
    /**
     * Added to m_46467_ when a planet is thrown; the pillar's 600 is shown in its tooltip as 30s.
     */
    public static final int PLANET_COOLDOWN = 240; 
    public static final int PILLAR_COOLDOWN = 600; 
    /**
     * Level costs may be fractional; both are passed unchanged to RelicExperienceUtil, and the
     * hard-coded tooltip text repeats 1.5 and 1.
     */
    public static final double PLANET_XP_LEVEL_COST = 1.5D;
    public static final double PILLAR_XP_LEVEL_COST = 1.0D;

    public AsIveWrittenItem(Properties properties) { super(properties); }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Left Click: Throw a celestial planet. ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(Component.m_237113_("(Cost: 1.5 experience levels)").m_130940_(ChatFormatting.DARK_PURPLE)));
        tooltip.add(Component.m_237113_("Right Click: place an Aurora Pillar. ").m_130940_(ChatFormatting.DARK_AQUA)
                .m_7220_(Component.m_237113_("(Cost: 1 level, 30s cooldown)").m_130940_(ChatFormatting.DARK_PURPLE)));
        // Lines three and four come from translation keys, unlike the literal lines above them.
        tooltip.add(Component.m_237115_("tooltip.pelsaria.as_ive_written.3").m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.as_ive_written.4").m_130940_(ChatFormatting.DARK_AQUA));
    }

    /**
     * Returns true only when a planet was actually thrown; the caller gets false for every
     * refusal.
     */
    public static boolean tryThrowPlanet(Player player) {
        // Only a ServerLevel proceeds, so a call on the other side does nothing and returns false.
        if (!(player.m_9236_() instanceof ServerLevel level)) return false;
        ItemStack stack = player.m_21205_();
        // Reads the stack from m_21205_ rather than a hand argument, so the book must be in that
        // slot.
        if (!(stack.m_41720_() instanceof AsIveWrittenItem)) return false;
        if (!RelicGlobalCooldown.canCast(player, stack.m_41720_(), true)) return false;
        long now = level.m_46467_();
        long until = stack.m_41784_().m_128454_(PLANET_CD);
        // The per-book cooldown refuses silently, unlike the pillar path, which sends a message.
        if (now < until) return false;
        if (!RelicExperienceUtil.canAfford(player, PLANET_XP_LEVEL_COST)) {
            player.m_5661_(Component.m_237113_("Throwing a celestial planet requires 1.5 experience levels."), true);
            return false;
        }
        // Throw first, then charge; for example, a throw at now=1000 costs 1.5 levels and writes
        // 1240, so calls before 1240 return false.
        PryzeneRelicUtil.throwPhaseOnePlanet(level, player);
        RelicExperienceUtil.consume(player, PLANET_XP_LEVEL_COST);

        stack.m_41784_().m_128356_(PLANET_CD, now + PLANET_COOLDOWN);
        RelicGlobalCooldown.markCast(player, stack.m_41720_());
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level instanceof ServerLevel serverLevel) {
            // Here the global cooldown refuses with m_19100_ and no message, before the pillar
            // stamp is even read.
            if (!RelicGlobalCooldown.canCast(player, stack.m_41720_(), true)) return InteractionResultHolder.m_19100_(stack);
            long now = serverLevel.m_46467_();
            long until = stack.m_41784_().m_128454_(PILLAR_CD);
            if (now < until) {
                player.m_5661_(Component.m_237113_("Aurora Pillar is still reforming."), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            if (!RelicExperienceUtil.canAfford(player, PILLAR_XP_LEVEL_COST)) {
                player.m_5661_(Component.m_237113_("Aurora Pillar requires 1 experience level."), true);
                return InteractionResultHolder.m_19100_(stack);
            }
            // The ray trace ignores fluids; on a miss the pillar is aimed 5 blocks out along
            // m_20154_ from the player's m_20182_ position.
            BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.NONE);
            Vec3 pos = hit.m_6662_() == HitResult.Type.BLOCK
                    ? hit.m_82450_()
                    : player.m_20182_().m_82549_(player.m_20154_().m_82490_(5.0D));
            AuroraDomainPillar pillar = ModEntities.AURORA_DOMAIN_PILLAR.get().m_20615_(serverLevel);
            // If entity creation yields null, use fails before any XP or cooldown is spent.
            if (pillar == null) return InteractionResultHolder.m_19100_(stack);
            // The ground search starts 5 blocks above the aimed point, so a pillar aimed at a wall
            // face can still settle on the floor below.
            double y = findGround(serverLevel, pos.f_82479_, pos.f_82480_ + 5.0D, pos.f_82481_);
            pillar.m_7678_(pos.f_82479_, y, pos.f_82481_, player.m_146908_(), 0.0F);
            pillar.setRelicOwner(player, 360);
            serverLevel.m_7967_(pillar);
            // XP is consumed only after m_7967_ is called; its result is not checked.
            RelicExperienceUtil.consume(player, PILLAR_XP_LEVEL_COST);
            serverLevel.m_8767_(new GlowParticleOptions(Pryzene.auroraColor(player.f_19797_), 2.2F), pos.f_82479_, y + 1.0D, pos.f_82481_, 2, 0.18D, 0.30D, 0.18D, 0.0D);
            // For example, a pillar at now=2000 writes 2600, so uses before 2600 show "still
            // reforming".
            stack.m_41784_().m_128356_(PILLAR_CD, now + PILLAR_COOLDOWN);
            RelicGlobalCooldown.markCast(player, stack.m_41720_());
            return InteractionResultHolder.m_19090_(stack);
        }
        // Where the level is not a ServerLevel, this returns m_19092_ with true and places
        // nothing.
        return InteractionResultHolder.m_19092_(stack, true);
    }

    /**
     * Scans 28 block positions downward from floor(y) and returns the top of the first block whose
     * shape is non-empty. Example: aimed at y=64.0, the caller passes 69.0, so blocks 69 down to
     * 42 are checked; a block at 63 gives 64.0. If none is found, the result is 69.0 - 4 = 65.0.
     */
    private static double findGround(ServerLevel level, double x, double y, double z) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int i = 0; i < 28; i++) {
            pos.m_122178_(Mth.m_14107_(x), Mth.m_14107_(y) - i, Mth.m_14107_(z));
            if (!level.m_8055_(pos).m_60812_(level, pos).m_83281_()) {
                return pos.m_123342_() + 1.0D;
            }
        }
        return y - 4.0D;
    }
}
