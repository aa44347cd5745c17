/*
 * Declares a harmful effect type with a fixed colour and no tick behaviour of its own.
 */
package com.pelsaria.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class LoomFatesCapriceEffect extends MobEffect {
    public LoomFatesCapriceEffect() {
        super(MobEffectCategory.HARMFUL, 0x9A3AC7);
    }
}
