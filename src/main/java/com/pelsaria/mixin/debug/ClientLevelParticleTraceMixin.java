/*
 * Brackets every client-side addParticle call with a debug trace. The HEAD hook opens the trace
 * through DebugResourceParticleRuntime.begin and may cancel the spawn. The RETURN hook closes it
 * with end(), so begin always comes before end. Both injections use require = 0, so an unmatched
 * signature leaves the hook out instead of failing the load.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.client.debug.DebugResourceParticleRuntime;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelParticleTraceMixin {
    /**
     * Traces the spawn and applies its resource edit; a true result from the runtime drops the
     * spawn, which it has already closed.
     */
    @Inject(method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void pelsaria$traceParticle(ParticleOptions options, double x, double y, double z,
                                        double dx, double dy, double dz, CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not a ClientLevel at
        // compile time; at runtime this is the level itself.
        if (DebugResourceParticleRuntime.begin((ClientLevel) (Object) this, options, x, y, z, dx, dy, dz)) ci.cancel();
    }

    /**
     * A cancel at HEAD returns before the method body runs, so this hook does not run for dropped
     * spawns.
     */
    @Inject(method = "addParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V", at = @At("RETURN"), require = 0)
    private void pelsaria$endParticleTrace(ParticleOptions options, double x, double y, double z,
                                           double dx, double dy, double dz, CallbackInfo ci) {
        DebugResourceParticleRuntime.end();
    }
}
