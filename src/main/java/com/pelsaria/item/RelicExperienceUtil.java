/*
 * Lets relics charge fractions of an experience level. It treats the player's level plus bar
 * progress as one continuous position, then works out the point totals on the vanilla curve at the
 * current and reduced positions. Their difference is removed as raw points, which lets the game
 * recompute level and bar. Creative instant-build players always pass and pay nothing.
 */
package com.pelsaria.item;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

/** Experience spending in fractional levels, converted to points along the level curve. */
public final class RelicExperienceUtil {

    private RelicExperienceUtil() {}

    public static boolean canAfford(Player player, double levelCost) {
        // The 1.0E-6 margin keeps float rounding in the progress bar from refusing an exactly
        // affordable cost.
        return player.m_150110_().f_35937_
                || currentLevelPosition(player) + 1.0E-6D >= levelCost;
    }

    public static boolean consume(Player player, double levelCost) {
        if (player.m_150110_().f_35937_) {
            return true;
        }
        if (!canAfford(player, levelCost)) {
            return false;
        }
        double current = currentLevelPosition(player);
        // Example: level 5 with progress 0.1 is position 5.1, and a cost of 0.15 targets 4.95.
        // That is 57 points down to 54, so 3 points are removed.
        double target = Math.max(0.0D, current - levelCost);
        int currentPoints = pointsAtPosition(current);
        int targetPoints = pointsAtPosition(target);
        // Rounding at each end can make both totals equal; in that case nothing is removed, but
        // the call still reports success.
        int costPoints = Math.max(0, currentPoints - targetPoints);
        if (costPoints > 0) {
            player.m_6756_(-costPoints);
        }
        return true;
    }

    private static double currentLevelPosition(Player player) {
        // Progress is clamped so an out-of-range bar value cannot shift the position into another
        // level.
        return player.f_36078_ + Mth.m_14036_(player.f_36080_, 0.0F, 1.0F);
    }

    private static int pointsAtPosition(double position) {
        int level = Math.max(0, (int) Math.floor(position));
        double progress = Mth.m_14008_(position - level, 0.0D, 1.0D);
        // Whole-level total plus the rounded share of the current level; for example, 4.95 gives
        // 40 + round(0.95 × 15) = 54.
        return totalXpAtLevel(level)
                + (int) Math.round(progress * xpNeededForNextLevel(level));
    }

    /** Java Edition experience curve. */
    private static int xpNeededForNextLevel(int level) {
        if (level >= 30) {
            return 112 + (level - 30) * 9;
        }
        if (level >= 15) {
            return 37 + (level - 15) * 5;
        }
        return 7 + level * 2;
    }

    /** Cumulative Java Edition experience for a whole level. */
    private static int totalXpAtLevel(int level) {
        if (level <= 16) {
            return level * level + 6 * level;
        }
        if (level <= 31) {
            return (int) Math.floor(2.5D * level * level - 40.5D * level + 360.0D);
        }
        return (int) Math.floor(4.5D * level * level - 162.5D * level + 2220.0D);
    }
}
