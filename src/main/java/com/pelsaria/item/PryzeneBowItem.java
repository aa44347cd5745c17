/*
 * Adds a bow that needs no ammunition and, on release, spends 15% of a level. It fires one main
 * aurora arrow straight ahead plus two arrows from gates opened at the player's left and right.
 * Charge time scales range and damage up to full strength at 18 ticks, and a draw shorter than 7
 * ticks fires nothing and costs nothing. Arrow and gate spawning go through `PryzeneRelicUtil`,
 * and experience goes through `RelicExperienceUtil`.
 */
package com.pelsaria.item;

import com.pelsaria.sound.ModSounds;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class PryzeneBowItem extends Item {

    /** Fraction of an experience level spent per Elysium Verse shot. */
    public static final double SHOT_XP_LEVEL_COST = 0.15D;

    public PryzeneBowItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
            TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.pelsaria.pryzene_bow.1")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.pryzene_bow.2")
                .m_130940_(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.m_237115_("tooltip.pelsaria.pryzene_bow.3")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        // A very long use duration keeps the draw going until the player releases, and
        // `releaseUsing` uses it to work out how long the bow was held.
        return 72000;
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.BOW;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // No arrows are required to draw.
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
        if (!(livingEntity instanceof Player player) || level.f_46443_
                || !(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Ticks held so far; for example, releasing with timeLeft 71991 gives 72000 - 71991 = 9.
        int charged = m_8105_(stack) - timeLeft;
        if (charged < 7) {
            return;
        }
        if (!RelicExperienceUtil.canAfford(player, SHOT_XP_LEVEL_COST)) {
            player.m_5661_(Component.m_237113_(
                    "Elysium Verse ∞ requires 15% of an experience level."), true);
            return;
        }

        // Power reaches 1.0 at 18 ticks. With 9 ticks it is 0.5, which aims the main arrow 30
        // blocks out for 8 damage, and each side arrow does 5.7.
        float power = Math.min(1.0F, charged / 18.0F);
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 eye = player.m_146892_();

        // The main arrow starts 0.65 blocks in front of the eyes.
        Vec3 mainOrigin = eye.m_82549_(look.m_82490_(0.65D));
        Vec3 mainTarget = eye.m_82549_(look.m_82490_(24.0D + power * 12.0D));
        PryzeneRelicUtil.fireRelicArrow(serverLevel, player, mainOrigin, mainTarget, false,
                7.0F + 2.0F * power, true);

        // Rotating the look vector a quarter-turn in the horizontal plane gives a sideways axis
        // that ignores pitch.
        Vec3 right = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
        // Looking straight up or down leaves no horizontal component, so a fixed east axis stands
        // in to avoid normalizing a zero vector.
        if (right.m_82556_() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        }
        right = right.m_82541_();
        for (int i = 0; i < 2; i++) {
            // Places one gate 2.15 blocks to the left and one 2.15 blocks to the right, at 1.15
            // above the feet and slightly forward.
            double side = i == 0 ? -2.15D : 2.15D;
            Vec3 gateOrigin = player.m_20182_()
                    .m_82520_(0.0D, 1.15D, 0.0D)
                    .m_82549_(right.m_82490_(side))
                    .m_82549_(look.m_82490_(0.35D));
            PryzeneRelicUtil.spawnRelicGate(serverLevel, gateOrigin, player.m_146908_());
            // Each side arrow aims 0.8 to 2.3 blocks to its own side of the main target, with up
            // to about half a block of random offset on each axis.
            Vec3 nearShot = mainTarget.m_82549_(right.m_82490_(
                    (i == 0 ? -1.0D : 1.0D) * (0.8D + player.m_217043_().m_188500_() * 1.5D)))
                    .m_82520_((player.m_217043_().m_188500_() - 0.5D) * 1.0D,
                            (player.m_217043_().m_188500_() - 0.5D) * 1.1D,
                            (player.m_217043_().m_188500_() - 0.5D) * 1.0D);
            PryzeneRelicUtil.fireRelicArrow(serverLevel, player, gateOrigin, nearShot, true,
                    5.2F + power, true);
        }

        // Experience is taken only after all arrows have spawned. The affordability check above
        // makes this call succeed.
        RelicExperienceUtil.consume(player, SHOT_XP_LEVEL_COST);
        serverLevel.m_6263_(null, player.m_20185_(), player.m_20188_(), player.m_20189_(),
                ModSounds.PRYZENE_BOW_RELEASE.get(), SoundSource.PLAYERS, 0.22F, 1.0F);
    }
}
