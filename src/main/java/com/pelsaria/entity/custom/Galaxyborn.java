/*
 * Gives the shared AbstractBorn behaviour the GALAXY tier; overriding getLunarTier is the only
 * change this class makes.
 */
package com.pelsaria.entity.custom;

import com.pelsaria.LunarTier;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public class Galaxyborn extends AbstractBorn {

    public Galaxyborn(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    public LunarTier getLunarTier() {
        return LunarTier.GALAXY;
    }
}
