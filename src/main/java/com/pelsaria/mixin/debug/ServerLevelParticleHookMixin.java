/*
 * Reports each server-side sendParticles call to DebugResourceHookBroadcaster from a HEAD
 * injection. The hook never cancels and never changes the returned count. Because of require = 0,
 * the game still loads without the hook if the signature is not matched.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.debug.DebugResourceHookBroadcaster;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerLevel.class)
public abstract class ServerLevelParticleHookMixin {
    /**
     * Server particle bursts become resource hooks for the debug trace, as server sounds do.
     */
    @Inject(method = "sendParticles(Lnet/minecraft/core/particles/ParticleOptions;DDDIDDDD)I", at = @At("HEAD"), require = 0)
    private void pelsaria$hookServerParticle(ParticleOptions options, double x, double y, double z, int count,
                                             double dx, double dy, double dz, double speed,
                                             CallbackInfoReturnable<Integer> cir) {
        // Only the options and the position are passed on; count, spread and speed are not.
        DebugResourceHookBroadcaster.particle((ServerLevel) (Object) this, options, x, y, z);
    }
}
