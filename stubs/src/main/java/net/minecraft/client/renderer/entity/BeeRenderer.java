/** Stand-in for Minecraft's BeeRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.BeeModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Bee;

public class BeeRenderer extends MobRenderer<Bee, BeeModel<Bee>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/bee/bee.png");

    public BeeRenderer(EntityRendererProvider.Context context) {
        super(context, new BeeModel<>(context.m_174023_(ModelLayers.hostVanilla("bee"))), 0.4F);
    }

    /**
     * Always returns the plain bee texture; Minecraft's BeeRenderer switches it for angry and
     * nectar-carrying bees.
     */
    @Override
    public ResourceLocation m_5478_(Bee entity) { return TEXTURE; }
}
