/*
 * Adds editor sizing and render-time alpha to quad particles. A resource edit can scale quadSize
 * once, and the painter's size multiplier scales each getQuadSize result. The resource alpha
 * multiplier stored on the particle applies only for the duration of render: alpha is saved at the
 * head and restored at the return.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.client.debug.DebugParticleAccess;
import com.pelsaria.client.debug.DebugParticlePainterAccess;
import com.pelsaria.client.debug.DebugTextureParticleAccess;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(SingleQuadParticle.class)
public abstract class SingleQuadParticleEditorMixin implements DebugTextureParticleAccess {
    @Shadow protected float quadSize;
    @Shadow protected float alpha;
    /**
     * Holds the alpha from before the temporary multiply; it is only meaningful while the applied
     * flag is true.
     */
    @Unique private float pelsaria$alphaBeforeResourceRender;
    @Unique private boolean pelsaria$resourceAlphaApplied;

    @Override
    public void pelsaria$applyEditorSize(float size) {
        // Scales the stored size, so 0.5 halves it; values below 0.01 count as 0.01.
        quadSize *= Math.max(0.01f, size);
    }

    @Inject(method = "getQuadSize", at = @At("RETURN"), cancellable = true, require = 0)
    private void pelsaria$painterSizeOverLife(float partialTick, CallbackInfoReturnable<Float> cir) {
        // The check is on the runtime object, which carries the interfaces the Particle mixin
        // adds. For particles with no painter the multiplier is 1 and the size is unchanged.
        if (this instanceof DebugParticlePainterAccess access) {
            cir.setReturnValue(cir.getReturnValue() * access.pelsaria$painterSizeMultiplier(partialTick));
        }
    }

    @Inject(method = "render", at = @At("HEAD"), require = 0)
    private void pelsaria$resourceAlphaHead(VertexConsumer consumer, Camera camera, float partialTick, CallbackInfo ci) {
        if (!(this instanceof DebugParticleAccess access)) return;
        float multiplier = access.pelsaria$resourceAlphaMultiplier();
        // A multiplier of 1 needs no save and restore, so the flag stays false and the return hook
        // does nothing.
        if (Math.abs(multiplier - 1.0f) < 0.0001f) return;
        pelsaria$alphaBeforeResourceRender = alpha;
        alpha *= multiplier;
        pelsaria$resourceAlphaApplied = true;
    }

    @Inject(method = "render", at = @At("RETURN"), require = 0)
    private void pelsaria$resourceAlphaReturn(VertexConsumer consumer, Camera camera, float partialTick, CallbackInfo ci) {
        if (!pelsaria$resourceAlphaApplied) return;
        // Restoring matters because render runs every frame. Alpha 0.8 with multiplier 0.5 draws
        // at 0.4 and then goes back to 0.8; without the restore, the next frame would draw at 0.2.
        alpha = pelsaria$alphaBeforeResourceRender;
        pelsaria$resourceAlphaApplied = false;
    }
}
