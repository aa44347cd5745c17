/*
 * Pins an AbstractBorn to the STELLAR tier; the constructor only forwards type and level, so all
 * other behavior comes from AbstractBorn.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Stellarborn extends AbstractBorn {
    public Stellarborn(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.STELLAR;
    }
}
