/*
 * Declares Arcana as a harmful status effect with a fixed colour and no behaviour of its own.
 */
package com.pelsaria.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class ArcanaEffect extends MobEffect {
    public ArcanaEffect() {
        super(MobEffectCategory.HARMFUL, 0xB636E8);
    }
}
