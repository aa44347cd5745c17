/*
 * Hooks Entity.getBoundingBox on return. For two kinds of boss projectile it replaces the computed
 * box with the one DebugHitboxController.adjustAabb builds from the owner, an attack slot from
 * BossBalanceController and the projectile's source key. Every other entity gets the box
 * unchanged.
 */
package com.pelsaria.mixin.debug;

import com.pelsaria.debug.BossBalanceController;
import com.pelsaria.debug.DebugHitboxController;
import com.pelsaria.entity.AuroraArrow;
import com.pelsaria.entity.TarotCard;
import com.pelsaria.entity.custom.Pryzene;
import com.pelsaria.entity.custom.TwilightSoothsayer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Applies the editor-owned, per-slot hitbox correction to the bounding box of boss projectiles.
 */
@Mixin(Entity.class)
public abstract class EntityHitboxDebugEditMixin {
    @Inject(method = "getBoundingBox()Lnet/minecraft/world/phys/AABB;", at = @At("RETURN"), cancellable = true, require = 0)
    private void pelsaria$applyDebugProjectileHitbox(CallbackInfoReturnable<AABB> cir) {
        Entity self = (Entity) (Object) this;
        // The owner is whatever m_19749_ returns; an arrow whose m_19749_ result is not a Pryzene
        // falls through to the tarot check and then keeps its unadjusted box.
        if (self instanceof AuroraArrow arrow && arrow.m_19749_() instanceof Pryzene owner) {
            // An attack state of 3 selects slot 3; a state of 0 or below falls back to slot 1.
            int slot = owner.getAttackState() > 0 ? owner.getAttackState() : 1;
            cir.setReturnValue(DebugHitboxController.adjustAabb(owner,
                    BossBalanceController.attackSlot(owner, slot), DebugHitboxController.sourceKey(self),
                    cir.getReturnValue()));
        } else if (self instanceof TarotCard card && card.m_19749_() instanceof TwilightSoothsayer twilightOwner) {
            // Tarot cards always look up slot 2, whatever the soothsayer's current state.
            cir.setReturnValue(DebugHitboxController.adjustAabb(twilightOwner,
                    BossBalanceController.attackSlot(twilightOwner, 2), DebugHitboxController.sourceKey(self),
                    cir.getReturnValue()));
        }
    }
}
