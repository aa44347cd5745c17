/** Stand-in for Minecraft's ItemRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** No item models are loaded, so every item resolves to the missing model. */
public class ItemRenderer {
    public BakedModel m_174264_(ItemStack stack, Level level, LivingEntity entity, int seed) { return BakedModel.MISSING; }
}
