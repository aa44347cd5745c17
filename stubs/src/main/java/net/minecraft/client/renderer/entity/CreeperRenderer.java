/** Stand-in for Minecraft's CreeperRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CreeperModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;

/**
 * No swelling scale, white flash or charged layer, all of which Minecraft's CreeperRenderer adds.
 */
public class CreeperRenderer extends MobRenderer<Creeper, CreeperModel<Creeper>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/creeper/creeper.png");

    public CreeperRenderer(EntityRendererProvider.Context context) {
        super(context, new CreeperModel<>(context.m_174023_(ModelLayers.hostVanilla("creeper"))), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Creeper entity) { return TEXTURE; }
}
