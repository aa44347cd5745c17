/*
 * Cancels the particle engine's whole tick while DebugFreezeController reports the client as
 * frozen, so the engine ticks no particle until the freeze ends.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.debug.DebugFreezeController;

import net.minecraft.client.particle.ParticleEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineDebugFreezeMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void pelsaria$freezeParticles(CallbackInfo ci) {
        if (DebugFreezeController.isClientFrozen()) ci.cancel();
    }
}
