/** Stand-in for Curios' SlotContext: only what this mod uses, plain behaviour. */
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {}
