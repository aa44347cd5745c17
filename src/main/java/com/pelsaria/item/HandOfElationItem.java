/*
 * Casts two relic spells from an item stack: using the item launches a ricochet ball, and the
 * static castMysteryBoxes drops four mystery boxes. Each spell has its own cooldown, and a shared
 * spell buffer stops the other spell from being cast right after one. All of these are stored in
 * the stack's tag as absolute game-time deadlines. Both paths also pass through
 * RelicGlobalCooldown, run only on the server, and use lookTarget to find a target and findGround
 * to find a landing height. The box cast clears two per-player potion flags, and each one can then
 * be claimed once through claimMysteryPotion.
 */
package com.pelsaria.item;

import com.pelsaria.entity.ModEntities;
import com.pelsaria.entity.avelation.AvelationBlindBox;
import com.pelsaria.entity.avelation.ElationRicochetBall;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class HandOfElationItem extends Item {
    /**
     * Tag keys holding the tick at which each wait ends, not the ticks left, so no per-tick
     * countdown is needed.
     */
    private static final String BALL_CD = "HandOfElationBallCooldownUntil";
    private static final String BOX_CD = "HandOfElationBoxCooldownUntil";
    private static final String SPELL_BUFFER_CD = "HandOfElationSpellBufferUntil";
    private static final String POTION_HEAL_USED = "HandOfElationHealingUsed";
    private static final String POTION_HARM_USED = "HandOfElationHarmingUsed";
    /**
     * Tick counts at 20 ticks per second: 240 ticks is 12 s and 600 ticks is 30 s, matching the
     * tooltip.
     */
    public static final int BALL_COOLDOWN = 20 * 12;
    public static final int BOX_COOLDOWN = 20 * 30;
    /**
     * Shared buffer lengths written to SPELL_BUFFER_CD: 20 ticks after a ball, 80 ticks after a
     * box set.
     */
    private static final int BALL_SPELL_BUFFER = 20;
    private static final int BOX_SPELL_BUFFER = 20 * 4;

    public HandOfElationItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns success with no effect, and all spawning and tag writes happen on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        if (!RelicGlobalCooldown.canCast(player, this, true)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        long now = serverLevel.m_46467_();
        // A missing tag key reads as 0, so a fresh stack passes every time check. The shared
        // buffer is checked before the ball's own cooldown, so its message wins when both are
        // active.
        if (now < stack.m_41784_().m_128454_(SPELL_BUFFER_CD)) {
            player.m_5661_(Component.m_237113_("The Hand of Elation is still changing tricks."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (now < stack.m_41784_().m_128454_(BALL_CD)) {
            player.m_5661_(Component.m_237113_("Ricochet Ball is still reforming."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        LivingEntity target = lookTarget(serverLevel, player, 28.0D);
        // With no target, the aim point is 13 blocks along the look direction from the eyes.
        Vec3 projected = target == null ? player.m_146892_().m_82549_(player.m_20154_().m_82490_(13.0D)) : target.m_20182_();
        // Scanning starts 12 blocks above the aim point, so a target or point standing on raised
        // ground still lands on a floor beneath it.
        double ground = findGround(serverLevel, projected.f_82479_, projected.f_82480_ + 12.0D, projected.f_82481_);
        Vec3 center = new Vec3(projected.f_82479_, ground, projected.f_82481_);
        ElationRicochetBall ball = ModEntities.ELATION_RICOCHET_BALL.get().m_20615_(serverLevel);
        // If the entity cannot be created, the cast fails before any cooldown is written, so
        // nothing is consumed.
        if (ball == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        ball.configure(player, center, target);
        serverLevel.m_7967_(ball);

        // Example: a cast at game time 1000 blocks another ball until 1240 and either spell until
        // 1020.
        stack.m_41784_().m_128356_(BALL_CD, now + BALL_COOLDOWN);
        stack.m_41784_().m_128356_(SPELL_BUFFER_CD, now + BALL_SPELL_BUFFER);
        RelicGlobalCooldown.markCast(player, this);
        return InteractionResultHolder.m_19090_(stack);
    }

    /**
     * Left-click style entry point that reads the main-hand stack instead of a passed-in hand. It
     * returns false on every rejection and true only after the boxes and cooldowns are written.
     */
    public static boolean castMysteryBoxes(Player player) {
        if (!(player.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        ItemStack stack = player.m_21205_();
        if (!(stack.m_41720_() instanceof HandOfElationItem relic)) {
            return false;
        }
        if (!RelicGlobalCooldown.canCast(player, relic, true)) {
            return false;
        }
        long now = level.m_46467_();
        if (now < stack.m_41784_().m_128454_(SPELL_BUFFER_CD)) {
            player.m_5661_(Component.m_237113_("The Hand of Elation is still changing tricks."), true);
            return false;
        }
        if (now < stack.m_41784_().m_128454_(BOX_CD)) {
            player.m_5661_(Component.m_237113_("Mystery Boxes are still reforming."), true);
            return false;
        }
        LivingEntity target = lookTarget(level, player, 28.0D);
        // The fallback focus is 6 blocks ahead of the feet rather than the eyes, closer than the
        // ball's 13.
        Vec3 focus = target == null ? player.m_20182_().m_82549_(player.m_20154_().m_82490_(6.0D)) : target.m_20182_();
        // Each new set of boxes may hand out one healing and one harming potion again
        player.getPersistentData().m_128379_(POTION_HEAL_USED, false);
        player.getPersistentData().m_128379_(POTION_HARM_USED, false);
        // A null UUID is passed on when nothing was targeted.
        UUID targetUuid = target == null ? null : target.m_20148_();
        // Four boxes in a ring around the focus point, dropped from above the ground
        for (int i = 0; i < 4; i++) {
            // The ring turns with the player's yaw. At yaw 0, box 1 gets angle π/2 and sits 2.15
            // blocks along +z from the focus.
            double angle = (Math.PI * 2.0D * i / 4.0D) + Math.toRadians(player.m_146908_());
            double x = focus.f_82479_ + Math.cos(angle) * 2.15D;
            double z = focus.f_82481_ + Math.sin(angle) * 2.15D;
            // Each box finds its own ground, scanning from 7 blocks above the focus height.
            double ground = findGround(level, x, focus.f_82480_ + 7.0D, z);
            AvelationBlindBox box = ModEntities.AVELATION_BLIND_BOX.get().m_20615_(level);
            if (box != null) {
                // Boxes start about 7.2 blocks above their ground, each 0.18 higher than the last
                // (box 3 at +7.74), and are yawed 0, 90, 180 and 270 degrees.
                box.m_7678_(x, ground + 7.2D + i * 0.18D, z, i * 90.0F, 0.0F);
                // Only the first box (i == 0) gets the true flag.
                box.configureRelic(player, ground, i == 0, targetUuid);
                level.m_7967_(box);
            }
        }
        // Cooldowns are written even if some boxes failed to be created.
        stack.m_41784_().m_128356_(BOX_CD, now + BOX_COOLDOWN);
        stack.m_41784_().m_128356_(SPELL_BUFFER_CD, now + BOX_SPELL_BUFFER);
        RelicGlobalCooldown.markCast(player, relic);
        return true;
    }

    /**
     * Each potion kind can be claimed once per box cast: the first call sets the flag and returns
     * true, and later calls return false until castMysteryBoxes clears it. The flags live on the
     * player, not the stack.
     */
    public static boolean claimMysteryPotion(Player player, boolean healing) {
        String key = healing ? POTION_HEAL_USED : POTION_HARM_USED;
        if (player.getPersistentData().m_128471_(key)) {
            return false;
        }
        player.getPersistentData().m_128379_(key, true);
        return true;
    }

    @Nullable
    private static LivingEntity lookTarget(ServerLevel level, Player player, double range) {
        Vec3 start = player.m_146892_();
        Vec3 end = start.m_82549_(player.m_20154_().m_82490_(range));
        // The search box sweeps the player's bounding box along the whole ray and pads it by 1.2,
        // so entities near the line are considered.
        AABB search = player.m_20191_().m_82369_(player.m_20154_().m_82490_(range)).m_82400_(1.2D);
        EntityHitResult hit = ProjectileUtil.m_37304_(
                level,
                player,
                start,
                end,
                search,
                entity -> entity instanceof LivingEntity living && living.m_6084_() && !PryzeneRelicUtil.isProtectedAlly(player, living)
        );
        // Returns null when the ray meets no qualifying entity.
        return hit != null && hit.m_82443_() instanceof LivingEntity living ? living : null;
    }

    // Scans down from startY for the first block with a collision shape and returns the Y just above it
    private static double findGround(ServerLevel level, double x, double startY, double z) {
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        // Starting two below the build limit keeps the cursor in the world. Example: startY 70.6
        // floors to 70.
        int start = Math.min(level.m_151558_() - 2, Mth.m_14107_(startY));
        for (int y = start; y >= level.m_141937_(); y--) {
            cursor.m_122178_(Mth.m_14107_(x), y, Mth.m_14107_(z));
            // Any non-empty collision shape counts as ground, and the result is always the block's
            // Y plus one, even for a slab.
            if (!level.m_8055_(cursor).m_60812_(level, cursor).m_83281_()) {
                return cursor.m_123342_() + 1.0D;
            }
        }
        // With no solid block down to the world floor, one block above the minimum height is
        // returned.
        return level.m_141937_() + 1.0D;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Text is literal rather than translated, and the numbers here repeat the constants by
        // hand.
        tooltip.add(Component.m_237113_("Right Click: Ricochet Ball and its grounded card field.").m_130940_(ChatFormatting.RED));
        tooltip.add(Component.m_237113_("Left Click: summon 4 phase-one Mystery Boxes.").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("Ball: 12s cooldown • Boxes: 30s cooldown").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Spell swap buffer: 1s • 4s after Mystery Box").m_130940_(ChatFormatting.DARK_GRAY));
    }
}
