/** Stand-in for Minecraft's ChickenRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ChickenModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Chicken;

/**
 * No wing-flap bob is fed to the model here, unlike Minecraft's ChickenRenderer.
 */
public class ChickenRenderer extends MobRenderer<Chicken, ChickenModel<Chicken>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/chicken/chicken.png");

    public ChickenRenderer(EntityRendererProvider.Context context) {
        super(context, new ChickenModel<>(context.m_174023_(ModelLayers.hostVanilla("chicken"))), 0.3F);
    }

    @Override
    public ResourceLocation m_5478_(Chicken entity) { return TEXTURE; }
}
