/** Stand-in for Minecraft's IronGolemRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.IronGolemModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.IronGolem;

/**
 * No crack or flower layers and no walking sway, unlike Minecraft's IronGolemRenderer.
 */
public class IronGolemRenderer extends MobRenderer<IronGolem, IronGolemModel<IronGolem>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/iron_golem/iron_golem.png");

    public IronGolemRenderer(EntityRendererProvider.Context context) {
        super(context, new IronGolemModel<>(context.m_174023_(ModelLayers.hostVanilla("iron_golem"))), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(IronGolem entity) { return TEXTURE; }
}
