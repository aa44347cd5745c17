/** Stand-in for Minecraft's EndermanRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.EndermanModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.EnderMan;

/**
 * No eyes or carried-block layers and no shaking offset, unlike Minecraft's EndermanRenderer.
 */
public class EndermanRenderer extends MobRenderer<EnderMan, EndermanModel<EnderMan>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/enderman/enderman.png");

    public EndermanRenderer(EntityRendererProvider.Context context) {
        super(context, new EndermanModel<>(context.m_174023_(ModelLayers.hostVanilla("enderman"))), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(EnderMan entity) { return TEXTURE; }
}
