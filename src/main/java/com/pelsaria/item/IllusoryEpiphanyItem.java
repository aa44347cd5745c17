/*
 * Lets a player draw the item like a bow, and on release fires three tarot cards in a fan and
 * raises two cathedral windows beside them. Release works only on the server and after at least 10
 * ticks of charging. It casts a 52-block ray against block colliders to find a raw aim point, then
 * findDirectionalTarget may snap that aim onto a living entity near the line within the
 * unobstructed distance. The cards use the look direction, while the windows stand on floors found
 * by findLocalGround to the player's left and right on a flat, yaw-based axis. Both windows
 * receive the chosen aim point and target.
 */
package com.pelsaria.item;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.catherylla.CathedralWindow;
import com.pelsaria.particle.StarParticleOptions;
import com.pelsaria.sound.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class IllusoryEpiphanyItem extends Item {
    /**
     * Charge below 10 ticks cancels the release, and power reaches 1.0 at 24 ticks.
     */
    private static final int MIN_CHARGE_TICKS = 10;
    private static final int FULL_CHARGE_TICKS = 24;
    private static final double AIM_RANGE = 52.0D;
    /**
     * Windows stand 2.85 blocks to each side and 0.45 blocks ahead of the feet.
     */
    private static final double PILLAR_SIDE_OFFSET = 2.85D;
    private static final double PILLAR_FORWARD_OFFSET = 0.45D;

    public IllusoryEpiphanyItem(Properties properties) {
        super(properties);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A 72000-tick use duration makes holding effectively unbounded, so the release, not a
        // timeout, ends the charge.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Only starts holding. Every effect waits for the release.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity living, int timeLeft) {
        if (!(living instanceof Player player) || level.f_46443_ || !(level instanceof ServerLevel server)) {
            return;
        }
        // Ticks held is the full duration minus the ticks left. Example: timeLeft 71988 gives 12.
        int used = this.m_8105_(stack) - timeLeft;
        if (used < MIN_CHARGE_TICKS) {
            return;
        }
        // 12 ticks give power 0.5, and anything from 24 ticks up is clamped to 1.
        float power = Mth.m_14036_(used / (float) FULL_CHARGE_TICKS, 0.0F, 1.0F);
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20252_(1.0F);
        // A zero-length look vector would break normalization, so it falls back to +z.
        if (look.m_82556_() < 1.0E-6D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();
        Vec3 rayEnd = eye.m_82549_(look.m_82490_(AIM_RANGE));
        BlockHitResult hit = server.m_45547_(new ClipContext(
                eye,
                rayEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
        ));
        Vec3 rawAimPoint = hit.m_6662_() == HitResult.Type.MISS ? rayEnd : hit.m_82450_();
        // The assist search is capped at the first block hit, so targets behind a wall are never
        // found.
        double unobstructedRange = Math.min(AIM_RANGE, eye.m_82554_(rawAimPoint));
        LivingEntity autoTarget = findDirectionalTarget(server, player, eye, look, unobstructedRange);
        // An auto target is aimed at 58% of its height, the same point findDirectionalTarget
        // measured.
        Vec3 aimPoint = autoTarget == null
                ? rawAimPoint
                : new Vec3(autoTarget.m_20185_(), autoTarget.m_20227_(0.58D), autoTarget.m_20189_());

        // Looking straight up or down leaves no usable cross product, so fall back to the flat yaw direction
        Vec3 right = look.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        if (right.m_82556_() < 1.0E-4D) {
            double yaw = Math.toRadians(player.m_146908_());
            Vec3 flatForward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
            right = flatForward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D));
        }
        right = right.m_82541_();
        Vec3 cardOrigin = eye.m_82549_(look.m_82490_(0.58D)).m_82520_(0.0D, -0.12D, 0.0D);

        // Side offsets of ±0.18 added to the unit look vector swing the outer cards about 10
        // degrees to each side before normalization.
        double[] fanSpread = new double[] {-0.18D, 0.0D, 0.18D};
        for (int i = 0; i < fanSpread.length; i++) {
            TarotCard card = ModEntities.TAROT_CARD.get().m_20615_(server);
            // A failed card creation skips only that card.
            if (card == null) {
                continue;
            }
            Vec3 direction = look.m_82549_(right.m_82490_(fanSpread[i])).m_82541_();
            // Spawn points are also spread sideways: −0.15, 0 and +0.15 blocks along right.
            Vec3 origin = cardOrigin.m_82549_(right.m_82490_((i - 1) * 0.15D));
            card.m_5602_(player);
            card.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_, player.m_146908_(), player.m_146909_());
            // Speed rises from 1.03 at power 0.5 to 1.12 at full charge.
            double speed = 0.94D + power * 0.18D;
            card.m_20256_(direction.m_82490_(speed));
            // These three fields are set to 0.015 times the direction, and this value does not
            // depend on charge.
            card.f_36813_ = direction.f_82479_ * 0.015D;
            card.f_36814_ = direction.f_82480_ * 0.015D;
            card.f_36815_ = direction.f_82481_ * 0.015D;
            server.m_7967_(card);
        }

        double yaw = Math.toRadians(player.m_146908_());
        // This is the flat forward vector from yaw, so window placement ignores pitch and stays
        // level even when aiming up or down.
        Vec3 flatForward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
        Vec3 flatRight = flatForward.m_82537_(new Vec3(0.0D, 1.0D, 0.0D)).m_82541_();
        Vec3 base = player.m_20182_().m_82549_(flatForward.m_82490_(PILLAR_FORWARD_OFFSET));
        Vec3 rightGround = findLocalGround(server, player, base.m_82549_(flatRight.m_82490_(PILLAR_SIDE_OFFSET)));
        Vec3 leftGround = findLocalGround(server, player, base.m_82549_(flatRight.m_82490_(-PILLAR_SIDE_OFFSET)));

        // Index 0 is the right window and 1 the left.
        CathedralWindow.createRelic(server, player, rightGround, aimPoint, 0, autoTarget);
        CathedralWindow.createRelic(server, player, leftGround, aimPoint, 1, autoTarget);
        server.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(), ModSounds.MAGIC_SHOOT.get(),
                SoundSource.PLAYERS, 0.9F, 1.12F);
        // 18 star particles burst at the card spawn point, coloured from the galaxy tier using the
        // level's random source.
        server.m_8767_(new StarParticleOptions(LunarTier.GALAXY.starColor(server.f_46441_), 0.34F),
                cardOrigin.f_82479_, cardOrigin.f_82480_, cardOrigin.f_82481_, 18, 0.36D, 0.30D, 0.36D, 0.10D);
    }

    // Picks the visible living entity closest to the aim line, with a tolerance that widens with distance
    @Nullable
    private static LivingEntity findDirectionalTarget(ServerLevel level, Player player, Vec3 eye, Vec3 look, double maxRange) {
        // Ranges of 0.5 blocks or less, such as a wall right in front of the eyes, give no target.
        if (maxRange <= 0.5D) {
            return null;
        }
        Vec3 end = eye.m_82549_(look.m_82490_(maxRange));
        // The axis-aligned box around the ray is padded by 4.25 so the widest assist radius still
        // falls inside it.
        AABB search = new AABB(eye, end).m_82400_(4.25D);
        LivingEntity best = null;
        double bestScore = Double.MAX_VALUE;
        for (LivingEntity candidate : level.m_6443_(
                LivingEntity.class,
                search,
                living -> living.m_6084_() && living != player && !PryzeneRelicUtil.isProtectedAlly(player, living)
        )) {
            Vec3 center = new Vec3(candidate.m_20185_(), candidate.m_20227_(0.58D), candidate.m_20189_());
            Vec3 relative = center.m_82546_(eye);
            double forward = relative.m_82526_(look);
            // Forward is the distance along the unit look vector. Anything behind or almost at the
            // eye (0.35 or less) or past the range is skipped.
            if (forward <= 0.35D || forward > maxRange) {
                continue;
            }
            // The squared sideways distance comes from Pythagoras, clamped at 0 against rounding.
            double perpendicularSq = Math.max(0.0D, relative.m_82556_() - forward * forward);
            // Tolerance grows with distance: at 20 blocks it is 0.70 + 1.1 = 1.8, and it reaches
            // the 3.25 cap at about 46.4 blocks.
            double assistRadius = Math.min(3.25D, 0.70D + forward * 0.055D);
            if (perpendicularSq > assistRadius * assistRadius) {
                continue;
            }
            BlockHitResult obstruction = level.m_45547_(new ClipContext(
                    eye,
                    center,
                    ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE,
                    player
            ));
            // Squared distances are compared. A block hit counts as blocking only when it lies
            // clearly nearer than the candidate's center, so a hit on the candidate's own cell
            // does not reject it.
            if (obstruction.m_6662_() != HitResult.Type.MISS
                    && eye.m_82557_(obstruction.m_82450_()) + 0.35D < eye.m_82557_(center)) {
                continue;
            }
            // Sideways offset dominates the score. Example: 1 block off at 10 ahead scores 8.15,
            // while 0.5 off at 30 ahead scores 2.45 and wins.
            double score = perpendicularSq * 8.0D + forward * 0.015D;
            if (score < bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    // Searches up to 16 blocks below the player's feet for a floor to stand a pillar on
    private static Vec3 findLocalGround(ServerLevel level, Player player, Vec3 horizontal) {
        int x = Mth.m_14107_(horizontal.f_82479_);
        int z = Mth.m_14107_(horizontal.f_82481_);
        // The 0.25 lift lets a player standing on a slightly raised surface still test the block
        // under the feet first.
        int startY = Mth.m_14107_(player.m_20186_() + 0.25D);
        int minY = Math.max(level.m_141937_() + 1, startY - 16);
        for (int y = startY; y >= minY; y--) {
            // Each step tests the block under height y, so the first hit gives the floor directly
            // beneath.
            BlockPos floorPos = new BlockPos(x, y - 1, z);
            VoxelShape shape = level.m_8055_(floorPos).m_60812_(level, floorPos);
            if (shape.m_83281_()) {
                continue;
            }
            // The shape's real top is used, so a bottom slab gives a height of 0.5 rather than a
            // full block.
            double top = shape.m_83297_(Direction.Axis.Y);
            if (!Double.isFinite(top)) {
                // Guards against a non-finite maximum by treating the floor as a full block.
                top = 1.0D;
            }
            // Example: a full block at 63 gives 64.02, and the 0.02 lifts the window just off the
            // surface.
            return new Vec3(horizontal.f_82479_, floorPos.m_123342_() + top + 0.02D, horizontal.f_82481_);
        }
        // With no floor within 16 blocks, the window stands at the player's own height.
        return new Vec3(horizontal.f_82479_, player.m_20186_(), horizontal.f_82481_);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Tooltip lines are translation keys, unlike the literal text in the other items.
        tooltip.add(Component.m_237115_("tooltip.pelsaria.illusory_epiphany.1").m_130940_(ChatFormatting.LIGHT_PURPLE));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.illusory_epiphany.2").m_130940_(ChatFormatting.AQUA));
    }
}
