/** Stand-in for Minecraft's FoxRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.FoxModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Fox;

/**
 * Fixed texture and no held-item layer; Minecraft's FoxRenderer varies the texture by fox type and
 * sleep.
 */
public class FoxRenderer extends MobRenderer<Fox, FoxModel<Fox>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/fox/fox.png");

    public FoxRenderer(EntityRendererProvider.Context context) {
        super(context, new FoxModel<>(context.m_174023_(ModelLayers.hostVanilla("fox"))), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Fox entity) { return TEXTURE; }
}
