/** Stand-in for Minecraft's LlamaRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.LlamaModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.horse.Llama;

public class LlamaRenderer extends MobRenderer<Llama, LlamaModel<Llama>> {
    /**
     * Fixed texture and no decor layer; Minecraft's LlamaRenderer picks by variant and draws
     * carpets.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/llama/creamy.png");

    public LlamaRenderer(EntityRendererProvider.Context context, ModelLayerLocation layer) {
        super(context, new LlamaModel<>(context.m_174023_(layer)), 0.7F);
    }

    @Override
    public ResourceLocation m_5478_(Llama entity) { return TEXTURE; }
}
