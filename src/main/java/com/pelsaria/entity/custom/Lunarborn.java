package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

/**
 * Lunar-tier AbstractBorn. Only the reported tier differs.
 */
public class Lunarborn extends AbstractBorn {

    public Lunarborn(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.LUNAR;
    }
}
