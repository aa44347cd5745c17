/** Stand-in for Minecraft's CatRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CatModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cat;

/**
 * Fixed texture and no collar layer; Minecraft's CatRenderer takes the cat's variant texture and
 * adds a collar.
 */
public class CatRenderer extends MobRenderer<Cat, CatModel<Cat>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/cat/cat.png");

    public CatRenderer(EntityRendererProvider.Context context) {
        super(context, new CatModel<>(context.m_174023_(ModelLayers.hostVanilla("cat"))), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Cat entity) { return TEXTURE; }
}
