/** Stand-in for Minecraft's WolfRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.WolfModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Wolf;

/**
 * Fixed texture and no collar layer; Minecraft's WolfRenderer varies the texture by tame and angry
 * state.
 */
public class WolfRenderer extends MobRenderer<Wolf, WolfModel<Wolf>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/wolf/wolf.png");

    public WolfRenderer(EntityRendererProvider.Context context) {
        super(context, new WolfModel<>(context.m_174023_(ModelLayers.hostVanilla("wolf"))), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Wolf entity) { return TEXTURE; }
}
