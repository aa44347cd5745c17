/*
 * A harmful effect type that OverjoyedManager puts on players to show their active stacks.
 */
package com.pelsaria.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class OverjoyedEffect extends MobEffect {
    public OverjoyedEffect() {
        super(MobEffectCategory.HARMFUL, 0xE51B35);
    }
}
