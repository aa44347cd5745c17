/*
 * Stops client-side ticking of entities that DebugFreezeController selects, for standalone
 * entities and passengers alike, by cancelling the level's per-entity tick at its start. Before
 * cancelling, each method copies the values from m_20185_, m_20186_, m_20189_, m_146908_ and
 * m_146909_ into the paired f_ fields, so those fields hold the entity's current values while it
 * is held still.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.debug.DebugFreezeController;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ClientLevel.class)
public abstract class ClientLevelDebugFreezeMixin {
    @Inject(method = "tickNonPassenger", at = @At("HEAD"), cancellable = true)
    private void pelsaria$freezeBossScene(Entity entity, CallbackInfo ci) {
        if (DebugFreezeController.shouldFreezeClient(entity)) {
            // Cancelling skips the whole target body, so these five assignments are the only
            // per-tick work a frozen entity gets.
            entity.f_19854_ = entity.m_20185_();
            entity.f_19855_ = entity.m_20186_();
            entity.f_19856_ = entity.m_20189_();
            entity.f_19859_ = entity.m_146908_();
            entity.f_19860_ = entity.m_146909_();
            ci.cancel();
        }
    }

    @Inject(method = "tickPassenger", at = @At("HEAD"), cancellable = true)
    private void pelsaria$freezeBossScenePassenger(Entity vehicle, Entity passenger, CallbackInfo ci) {
        // Same copy-then-cancel as above, applied to the passenger only; the vehicle argument is
        // not checked, so a frozen passenger on an unfrozen vehicle still stops.
        if (DebugFreezeController.shouldFreezeClient(passenger)) {
            passenger.f_19854_ = passenger.m_20185_();
            passenger.f_19855_ = passenger.m_20186_();
            passenger.f_19856_ = passenger.m_20189_();
            passenger.f_19859_ = passenger.m_146908_();
            passenger.f_19860_ = passenger.m_146909_();
            ci.cancel();
        }
    }
}
