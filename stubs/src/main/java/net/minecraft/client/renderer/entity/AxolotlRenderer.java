/** Stand-in for Minecraft's AxolotlRenderer: only what this mod uses, plain behaviour. */
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.AxolotlModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.animal.axolotl.Axolotl;

public class AxolotlRenderer extends MobRenderer<Axolotl, AxolotlModel<Axolotl>> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("textures/entity/axolotl/axolotl.png");

    public AxolotlRenderer(EntityRendererProvider.Context context) {
        super(context, new AxolotlModel<>(context.m_174023_(ModelLayers.hostVanilla("axolotl"))), 0.5F);
    }

    /**
     * Always one texture; Minecraft's AxolotlRenderer picks the texture from the axolotl's
     * variant.
     */
    @Override
    public ResourceLocation m_5478_(Axolotl entity) { return TEXTURE; }
}
