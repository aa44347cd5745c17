/*
 * Subclass of AbstractBorn that keeps the inherited constructor and behaviour and only reports
 * LunarTier.CELESTIAL as its tier.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Celestialborn extends AbstractBorn {
    public Celestialborn(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.CELESTIAL;
    }
}
