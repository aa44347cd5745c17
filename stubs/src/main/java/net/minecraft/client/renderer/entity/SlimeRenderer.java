/** Stand-in for Minecraft's SlimeRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.SlimeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;

/**
 * No size or squish scaling and no outer layer, unlike Minecraft's SlimeRenderer.
 */
public class SlimeRenderer extends MobRenderer<Slime, SlimeModel<Slime>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/slime/slime.png");

    public SlimeRenderer(EntityRendererProvider.Context context) {
        super(context, new SlimeModel<>(context.m_174023_(ModelLayers.hostVanilla("slime"))), 0.25F);
    }

    @Override
    public ResourceLocation m_5478_(Slime entity) { return TEXTURE; }
}
