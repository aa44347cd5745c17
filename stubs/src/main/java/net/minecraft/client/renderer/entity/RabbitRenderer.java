/** Stand-in for Minecraft's RabbitRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.RabbitModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.Rabbit;

/**
 * Fixed texture; Minecraft's RabbitRenderer picks it from the rabbit's variant and its name.
 */
public class RabbitRenderer extends MobRenderer<Rabbit, RabbitModel<Rabbit>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/rabbit/rabbit.png");

    public RabbitRenderer(EntityRendererProvider.Context context) {
        super(context, new RabbitModel<>(context.m_174023_(ModelLayers.hostVanilla("rabbit"))), 0.3F);
    }

    @Override
    public ResourceLocation m_5478_(Rabbit entity) { return TEXTURE; }
}
