package com.pelsaria.mixin.compat;

import com.pelsaria.entity.LunarMob;
import com.pelsaria.entity.LunarTaming;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Decides for tamed Lunar Mobs whether Domestication Innovation's Wayward
 * Lantern takes them in, based on their {@code LunarTaming} mode.
 */
@Mixin(targets = "com.github.alexthe668.domesticationinnovation.server.entity.TameableUtils", remap = false)
public abstract class DomesticationInnovationTameableUtilsMixin {

    @Inject(method = "shouldUnloadToLantern", at = @At("HEAD"), cancellable = true, remap = false)
    private static void pelsaria$waywardLantern(LivingEntity tameable, CallbackInfoReturnable<Boolean> cir) {
        // Needs both LunarMob and Mob, since LunarTaming takes a Mob. Untamed Lunar Mobs and all
        // other entities fall through to Domestication Innovation's own result.
        if (!(tameable instanceof LunarMob) || !(tameable instanceof Mob mob)
                || !LunarTaming.isTamed(mob)) {
            return; // everything else keeps DI's normal handling
        }
        // Only followers are unloaded to the lantern; staying or wandering mobs are left in place.
        cir.setReturnValue(!LunarTaming.isStaying(mob)
                && !LunarTaming.isWandering(mob));
    }
}
