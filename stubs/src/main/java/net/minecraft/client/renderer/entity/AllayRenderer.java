/** Stand-in for Minecraft's AllayRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.AllayModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.allay.Allay;

public class AllayRenderer extends MobRenderer<Allay, AllayModel<Allay>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/allay/allay.png");

    public AllayRenderer(EntityRendererProvider.Context context) {
        // Unlike Minecraft's renderer, no held-item layer is added.
        super(context, new AllayModel<>(context.m_174023_(ModelLayers.hostVanilla("allay"))), 0.4F);
    }

    @Override
    public ResourceLocation m_5478_(Allay entity) { return TEXTURE; }
}
