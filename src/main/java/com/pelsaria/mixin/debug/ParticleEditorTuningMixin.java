/*
 * Adds editor state to every Particle: one-shot tuning at spawn (speed, lifetime, glow and a
 * stored alpha multiplier) and an optional painter profile that drives colour, alpha, glow and
 * size over the particle's life. configurePainter marks the particle as painter-owned and applies
 * the start values. painterAfterTick, called after each tick, then applies drag, turbulence and
 * the curved life position, and painterSizeMultiplier gives the same curve at render time. Glow
 * from any of these is folded into getLightColor's result.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.client.debug.DebugParticleAccess;
import com.pelsaria.client.debug.DebugParticlePainterAccess;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.client.particle.Particle;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Particle.class)
public abstract class ParticleEditorTuningMixin implements DebugParticleAccess, DebugParticlePainterAccess {
    @Shadow protected double xd;
    @Shadow protected double yd;
    @Shadow protected double zd;
    @Shadow protected int age;
    @Shadow protected int lifetime;
    @Shadow protected float gravity;
    @Shadow protected float rCol;
    @Shadow protected float gCol;
    @Shadow protected float bCol;
    @Shadow protected float alpha;
    /**
     * Glow fraction used by the light boost; 0 leaves getLightColor unchanged.
     */
    @Unique private float pelsaria$editorGlow;
    /**
     * Starts at 1 so that particles never tuned by a resource edit render with their own alpha.
     */
    @Unique private float pelsaria$resourceAlpha = 1f;
    /**
     * Stays false until configurePainter runs; while it is false, the after-tick hook does nothing
     * and the size multiplier is 1.
     */
    @Unique private boolean pelsaria$painterOwned;
    @Unique private float pelsaria$painterTurbulence;
    @Unique private float pelsaria$painterDrag;
    @Unique private float pelsaria$painterStartR, pelsaria$painterStartG, pelsaria$painterStartB;
    @Unique private float pelsaria$painterEndR, pelsaria$painterEndG, pelsaria$painterEndB;
    @Unique private float pelsaria$painterStartAlpha, pelsaria$painterEndAlpha;
    @Unique private float pelsaria$painterStartGlow, pelsaria$painterEndGlow;
    @Unique private float pelsaria$painterStartSize = 1f, pelsaria$painterEndSize = 1f;
    /**
     * Curve index read by pelsaria$curve; any value other than 1 to 3 uses the linear default.
     */
    @Unique private int pelsaria$painterCurve;

    @Override public void pelsaria$applyEditorTuning(float speed, float lifetimeMultiplier, float glow) {
        // Speed is applied as given here, so 2 doubles each velocity component and a negative
        // value reverses them.
        xd *= speed; yd *= speed; zd *= speed;
        // Lifetime 20 with multiplier 1.5 gives 30; a multiplier of 0 would round to 0, so the
        // floor keeps at least one tick.
        lifetime = Math.max(1, Math.round(lifetime * lifetimeMultiplier));
        // Glow only rises through this method: a later call with a lower glow leaves the higher
        // value.
        pelsaria$editorGlow = Math.max(pelsaria$editorGlow, Mth.m_14036_(glow, 0f, 1f));
    }

    @Override
    public void pelsaria$applyResourceEventTuning(float speed, float glow, float alphaMultiplier) {
        // Negative speed stops motion instead of reversing it. Alpha is stored rather than applied
        // here, and is read back through pelsaria$resourceAlphaMultiplier at render time.
        xd *= Math.max(0f, speed); yd *= Math.max(0f, speed); zd *= Math.max(0f, speed);
        pelsaria$resourceAlpha = Mth.m_14036_(alphaMultiplier, 0f, 1f);
        pelsaria$editorGlow = Math.max(pelsaria$editorGlow, Mth.m_14036_(glow, 0f, 1f));
    }

    @Override public float pelsaria$resourceAlphaMultiplier() { return pelsaria$resourceAlpha; }

    @Override
    public void pelsaria$configurePainter(float gravity, float drag, float turbulence,
                                           float startR, float startG, float startB,
                                           float endR, float endG, float endB,
                                           float startAlpha, float endAlpha,
                                           float startGlow, float endGlow,
                                           float startSize, float endSize,
                                           int curve) {
        pelsaria$painterOwned = true;
        // Writes the particle's own gravity field directly, replacing whatever the particle type
        // set.
        this.gravity = gravity;
        // Drag passes through m_14036_ with bounds 0 and 1 and turbulence is floored at 0,
        // matching how painterAfterTick uses them as a keep fraction and a noise amplitude.
        pelsaria$painterDrag = Mth.m_14036_(drag, 0f, 1f);
        pelsaria$painterTurbulence = Math.max(0f, turbulence);
        pelsaria$painterStartR = startR;
        pelsaria$painterStartG = startG;
        pelsaria$painterStartB = startB;
        pelsaria$painterEndR = endR;
        pelsaria$painterEndG = endG;
        pelsaria$painterEndB = endB;
        pelsaria$painterStartAlpha = startAlpha;
        pelsaria$painterEndAlpha = endAlpha;
        pelsaria$painterStartGlow = startGlow;
        pelsaria$painterEndGlow = endGlow;
        // Sizes are floored at 0.01 so the size multiplier stays above zero.
        pelsaria$painterStartSize = Math.max(0.01f, startSize);
        pelsaria$painterEndSize = Math.max(0.01f, endSize);
        pelsaria$painterCurve = curve;
        // Applies the over-life values at position 0, which every curve case maps to 0, so the
        // particle shows its start values before its first tick.
        pelsaria$applyPainterOverLife(0f);
    }

    @Override public void pelsaria$painterAfterTick() {
        if (!pelsaria$painterOwned) return;
        // Drag 0.1 gives keep = 0.9, so each velocity component loses a tenth per tick.
        if (pelsaria$painterDrag > 0.0001f) {
            double keep = 1.0 - pelsaria$painterDrag;
            xd *= keep; yd *= keep; zd *= keep;
        }
        if (pelsaria$painterTurbulence > 0.0001f) {
            ThreadLocalRandom random = ThreadLocalRandom.current();
            // Turbulence 2 gives amplitude 0.05, and each component gets an independent random
            // push in [-0.05, 0.05). The 0.0001 guard also keeps the two bounds apart, since
            // nextDouble needs its origin below its bound.
            double amplitude = pelsaria$painterTurbulence * 0.025;
            xd += random.nextDouble(-amplitude, amplitude);
            yd += random.nextDouble(-amplitude, amplitude);
            zd += random.nextDouble(-amplitude, amplitude);
        }
        // Life position from age: lifetime 11 at age 5 gives 5 / 10 = 0.5, passed through m_14036_
        // with 0 and 1. A lifetime of 1 or less goes straight to 1, which avoids dividing by zero.
        float t = lifetime <= 1 ? 1f : Mth.m_14036_(age / (float)(lifetime - 1), 0f, 1f);
        pelsaria$applyPainterOverLife(t);
    }

    @Unique private void pelsaria$applyPainterOverLife(float rawT) {
        float t = pelsaria$curve(rawT);
        rCol = Mth.m_14179_(t, pelsaria$painterStartR, pelsaria$painterEndR);
        gCol = Mth.m_14179_(t, pelsaria$painterStartG, pelsaria$painterEndG);
        bCol = Mth.m_14179_(t, pelsaria$painterStartB, pelsaria$painterEndB);
        alpha = Mth.m_14179_(t, pelsaria$painterStartAlpha, pelsaria$painterEndAlpha);
        // Assigns glow outright, so once a painter is configured this replaces any glow raised
        // earlier by the two tuning methods.
        pelsaria$editorGlow = Mth.m_14179_(t, pelsaria$painterStartGlow, pelsaria$painterEndGlow);
    }

    @Unique private float pelsaria$curve(float t) {
        t = Mth.m_14036_(t, 0f, 1f);
        // For t = 0.5, case 1 and the default give 0.5, case 2 gives 0.25 and case 3 gives 0.75.
        // Every case returns 0 at t = 0 and 1 at t = 1.
        return switch (pelsaria$painterCurve) {
            case 1 -> t * t * (3f - 2f * t);
            case 2 -> t * t;
            case 3 -> 1f - (1f - t) * (1f - t);
            default -> t;
        };
    }

    @Override public float pelsaria$painterSizeMultiplier(float partialTick) {
        if (!pelsaria$painterOwned) return 1f;
        // Adds the partial tick so that size changes between ticks: lifetime 21, age 10 and
        // partial tick 0.5 give 10.5 / 20 = 0.525 before the curve.
        float ageAtRender = age + Mth.m_14036_(partialTick, 0f, 1f);
        float rawAtRender = lifetime <= 1 ? 1f : Mth.m_14036_(ageAtRender / (lifetime - 1), 0f, 1f);
        return Mth.m_14179_(pelsaria$curve(rawAtRender), pelsaria$painterStartSize, pelsaria$painterEndSize);
    }

    @Inject(method = "getLightColor", at = @At("RETURN"), cancellable = true, require = 0)
    private void pelsaria$editorParticleGlow(float partialTick, CallbackInfoReturnable<Integer> cir) {
        // Near-zero glow is skipped so that unmodified particles keep the vanilla light value
        // exactly.
        if (pelsaria$editorGlow <= 0.001f) return;
        int packed = cir.getReturnValue();
        // The packed value holds block light in the low 16 bits and sky light in the high 16 bits;
        // each is moved toward 240 by the glow fraction.
        int block = packed & 0xFFFF;
        int sky = (packed >>> 16) & 0xFFFF;
        // Block 0 with glow 0.5 gives round(0 + 240 * 0.5) = 120; glow 1 gives 240, whatever the
        // starting level.
        block = Math.round(block + (240 - block) * pelsaria$editorGlow);
        sky = Math.round(sky + (240 - sky) * pelsaria$editorGlow);
        cir.setReturnValue((sky << 16) | (block & 0xFFFF));
    }
}
