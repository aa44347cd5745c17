/** Stand-in for Minecraft's PandaRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.PandaModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Panda;

/**
 * Fixed texture, no held-item layer or sitting and rolling poses, unlike Minecraft's
 * PandaRenderer.
 */
public class PandaRenderer extends MobRenderer<Panda, PandaModel<Panda>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/panda/panda.png");

    public PandaRenderer(EntityRendererProvider.Context context) {
        super(context, new PandaModel<>(context.m_174023_(ModelLayers.hostVanilla("panda"))), 0.9F);
    }

    @Override
    public ResourceLocation m_5478_(Panda entity) { return TEXTURE; }
}
