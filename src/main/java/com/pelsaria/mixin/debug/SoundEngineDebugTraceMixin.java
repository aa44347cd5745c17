/*
 * Intercepts each SoundEngine.play call so the debug trace and resource sound editor can see and
 * possibly replace the sound. A sound for which consumeBypass returns true plays untouched.
 * Otherwise the sound is traced, and either the traced or the untraced apply path can cancel
 * vanilla playback by returning true.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.client.debug.DebugResourceSoundRuntime;
import com.pelsaria.client.debug.DebugTraceController;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundEngine.class)
public abstract class SoundEngineDebugTraceMixin {
    @Inject(method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)V", at = @At("HEAD"), cancellable = true, require = 0)
    private void pelsaria$traceBossSoundEngine(SoundInstance sound, CallbackInfo ci) {
        // Checked before tracing, so a bypassed sound is neither traced nor edited here.
        if (DebugResourceSoundRuntime.consumeBypass(sound)) return;
        DebugTraceController.SoundCue cue = DebugTraceController.onSound(sound);
        // A non-null cue sends the sound through apply with that cue; otherwise applyUntraced
        // decides. A true result from either skips the engine's own play body.
        if (cue != null) {
            if (DebugResourceSoundRuntime.apply(sound, cue)) ci.cancel();
        } else if (DebugResourceSoundRuntime.applyUntraced(sound)) {
            ci.cancel();
        }
    }
}
