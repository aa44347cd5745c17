/*
 * Skips the server's per-entity tick, for standalone entities and passengers, whenever
 * DebugFreezeController.shouldFreezeServer selects the entity. Unlike the client mixin, it copies
 * no fields before cancelling; the entity's tick simply does not run.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.debug.DebugFreezeController;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerLevel.class)
public abstract class ServerLevelDebugFreezeMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void pelsaria$freezeBossScene(Entity entity, CallbackInfo ci) {
        if (DebugFreezeController.shouldFreezeServer(entity)) ci.cancel();
    }

    @Inject(method = "tickPassenger", at = @At("HEAD"), cancellable = true)
    private void pelsaria$freezeBossScenePassenger(Entity vehicle, Entity passenger, CallbackInfo ci) {
        // Only the passenger is checked; the vehicle argument plays no part in the decision.
        if (DebugFreezeController.shouldFreezeServer(passenger)) ci.cancel();
    }
}
