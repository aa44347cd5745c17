/** Stand-in for Minecraft's CowRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.CowModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Cow;

public class CowRenderer extends MobRenderer<Cow, CowModel<Cow>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/cow/cow.png");

    public CowRenderer(EntityRendererProvider.Context context) {
        super(context, new CowModel<>(context.m_174023_(ModelLayers.hostVanilla("cow"))), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Cow entity) { return TEXTURE; }
}
