/*
 * Changes two behaviours of every Screen whose runtime class is declared directly in
 * com.pelsaria.client.debug: the constructor sets passEvents to true, and isPauseScreen reports
 * false. Both injections use require = 0, so loading does not fail if either target is not found.
 */
package com.pelsaria.mixin.debug;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Screen.class)
public abstract class DebugScreenMovementMixin {
    @Shadow protected boolean passEvents;

    @Inject(method = "<init>", at = @At("TAIL"), require = 0)
    private void pelsaria$debugScreensPassMovementKeys(Component title, CallbackInfo ci) {
        // Matches only screens whose runtime class sits directly in com.pelsaria.client.debug;
        // subpackages do not match.
        Package pkg = getClass().getPackage();
        if (pkg != null && "com.pelsaria.client.debug".equals(pkg.getName())) {
            passEvents = true;
        }
    }

    @Inject(method = "isPauseScreen()Z", at = @At("HEAD"), cancellable = true, require = 0)
    private void pelsaria$debugScreensDoNotPause(CallbackInfoReturnable<Boolean> cir) {
        // getClass() here returns the concrete screen subclass, so the same package test as in the
        // constructor applies; all other screens keep their own isPauseScreen result.
        Package pkg = getClass().getPackage();
        if (pkg != null && "com.pelsaria.client.debug".equals(pkg.getName())) {
            cir.setReturnValue(false);
        }
    }
}
