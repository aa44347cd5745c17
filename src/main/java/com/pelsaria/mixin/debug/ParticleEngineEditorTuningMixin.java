/*
 * Applies the debug editors to particles as the engine creates them, then runs the painter step
 * after each particle tick. At creation, the painter profile from ParticlePainterController comes
 * first. The resource edit from DebugResourceParticleRuntime then adds speed, glow and alpha
 * tuning and may rescale the spawn position around a recorded origin. Both are read as current
 * state at the moment of creation, so only particles created while a profile or edit is active are
 * affected.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.client.debug.DebugParticleAccess;
import com.pelsaria.client.debug.DebugParticlePainterAccess;
import com.pelsaria.client.debug.DebugResourceEditController;
import com.pelsaria.client.debug.DebugResourceParticleRuntime;
import com.pelsaria.client.debug.ParticlePainterController;

import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.core.particles.ParticleOptions;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ParticleEngine.class)
public abstract class ParticleEngineEditorTuningMixin {
    @Inject(
            method = "createParticle(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)Lnet/minecraft/client/particle/Particle;",
            at = @At("RETURN"),
            require = 0
    )
    private void pelsaria$tuneEditorParticle(ParticleOptions options,
                                              double x, double y, double z,
                                              double dx, double dy, double dz,
                                              CallbackInfoReturnable<Particle> cir) {
        Particle particle = cir.getReturnValue();
        // A null result means no particle was made, so there is nothing to tune.
        if (particle == null || options == null) return;

        var painter = ParticlePainterController.currentSpawnProfile();
        if (painter != null && particle instanceof DebugParticlePainterAccess access) {
            // The curve enum's ordinal becomes the int index read by pelsaria$curve, so the order
            // of the enum's constants decides which easing each one gets.
            access.pelsaria$configurePainter(
                    painter.gravity, painter.drag, painter.turbulence,
                    painter.startR, painter.startG, painter.startB,
                    painter.endR, painter.endG, painter.endB,
                    painter.startAlpha, painter.endAlpha,
                    painter.startGlow, painter.endGlow,
                    painter.startSize, painter.endSize,
                    painter.curve.ordinal()
            );
        }

        DebugResourceEditController.Edit edit = DebugResourceParticleRuntime.currentEdit();
        if (edit == null) return;

        if (particle instanceof DebugParticleAccess access) {
            // Runs after configurePainter, so its glow is combined with the painter's start glow
            // by taking the larger value, until the painter's first after-tick step overwrites it.
            access.pelsaria$applyResourceEventTuning(edit.speed, edit.glow, edit.alpha);
        }
        // A spread within 0.001 of 1 counts as unchanged, and the spawn position is left alone.
        if (Math.abs(edit.spread - 1.0f) > 0.001f) {
            double[] origin = DebugResourceParticleRuntime.currentOrigin();
            if (origin != null) {
                // Each coordinate keeps its offset from the origin scaled by spread: origin x 0,
                // spawn x 2 and spread 1.5 give x 3, and spread 0 puts the particle on the origin.
                particle.m_107264_(
                        origin[0] + (x - origin[0]) * edit.spread,
                        origin[1] + (y - origin[1]) * edit.spread,
                        origin[2] + (z - origin[2]) * edit.spread
                );
            }
        }
    }

    @Inject(
            method = "tickParticle(Lnet/minecraft/client/particle/Particle;)V",
            at = @At("RETURN"),
            require = 0
    )
    private void pelsaria$finishPainterParticleTick(Particle particle, CallbackInfo ci) {
        // Runs after the engine has ticked the particle, so drag, turbulence and over-life values
        // apply to the post-tick state and show on the next render.
        if (particle instanceof DebugParticlePainterAccess access) {
            access.pelsaria$painterAfterTick();
        }
    }
}
