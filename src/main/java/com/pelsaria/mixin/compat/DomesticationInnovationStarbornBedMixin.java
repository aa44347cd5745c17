/*
 * Adds a hook at the end of the born's tick that, on the server, looks for a Domestication
 * Innovation pet bed under a tamed born and records the bed's position and dimension through
 * TameableUtils. With require = 0 the game still loads when neither method name matches; the hook
 * then never runs.
 */
package com.pelsaria.mixin.compat;

import com.github.alexthe668.domesticationinnovation.DomesticationMod;
import com.github.alexthe668.domesticationinnovation.server.block.PetBedBlock;
import com.github.alexthe668.domesticationinnovation.server.entity.TameableUtils;
import com.github.alexthe668.domesticationinnovation.server.misc.DITagRegistry;
import com.pelsaria.entity.LunarTaming;
import com.pelsaria.entity.custom.AbstractBorn;

import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets Domestication Innovation's pet beds pick up the Starborns: every ten
 * ticks a tamed Starborn standing on or up to three blocks above a pet bed
 * records that bed, with its dimension, as its own.
 */
@Mixin(AbstractBorn.class)
public abstract class DomesticationInnovationStarbornBedMixin {

    @Inject(method = { "tick", "m_8119_" }, at = @At("TAIL"), require = 0, remap = false)
    private void pelsaria$registerHoveredPetBed(CallbackInfo ci) {
        AbstractBorn self = (AbstractBorn) (Object) this;
        // Cheap checks come first: client side, untamed, off the ten-tick beat (f_19797_ % 10),
        // DI's bed-respawn config turned off, or a type tagged to refuse beds all skip the scan.
        if (self.m_9236_().f_46443_ || !LunarTaming.isTamed(self) || self.f_19797_ % 10 != 0
                || !((Boolean) DomesticationMod.CONFIG.petBedRespawns.get())
                || self.m_6095_().m_204039_(DITagRegistry.REFUSES_PET_BEDS)) {
            return;
        }
        BlockPos origin = self.m_20183_();
        // Checks the feet block and up to three blocks below (i from 0 to 3), stopping at the
        // first bed, and skips the write when that bed is already the recorded one.
        for (int i = 0; i <= 3; i++) {
            BlockPos checkPos = origin.m_6625_(i);
            if (self.m_9236_().m_8055_(checkPos).m_60734_() instanceof PetBedBlock) {
                BlockPos currentBed = TameableUtils.getPetBedPos(self);
                if (!checkPos.equals(currentBed)) {
                    TameableUtils.setPetBedPos(self, checkPos);
                    TameableUtils.setPetBedDimension(self, self.m_9236_().m_46472_().toString());
                }
                return;
            }
        }
    }
}
