/*
 * Adds a translucent emissive pass over the boss model only in certain states, and picks its alpha
 * from the attack state and enrage.
 */
package com.pelsaria.client.renderer;

import com.pelsaria.PelsaRia;
import com.pelsaria.client.model.AvelationModel;
import com.pelsaria.entity.custom.Avelation;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Adds a separate emissive mask only while the Avelation is presenting, attacking, dashing, reacting or enraged. */
public final class AvelationEmissiveLayer extends RenderLayer<Avelation, AvelationModel> {
    private static final ResourceLocation GLOW = PelsaRia.id("textures/entity/avelation/avelation_emissive.png");

    public AvelationEmissiveLayer(RenderLayerParent<Avelation, AvelationModel> parent) { super(parent); }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int light, Avelation boss,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        if (boss.m_20145_()) return;
        // Any one of these five conditions turns the glow on; otherwise the layer draws nothing.
        boolean active = boss.getSpawnPresentationTicks() > 0 || boss.getAttackState() != 0
                || boss.getDashTicks() > 0 || boss.getReactionTicks() > 0 || boss.isEnraged();
        if (!active) return;
        // Attack state 9 wins over enrage. An enraged boss in state 9 glows at 0.62, an enraged
        // boss in another state at 0.52, and any other active state at 0.42.
        float alpha = boss.getAttackState() == 9 ? 0.62F
                : boss.isEnraged() ? 0.52F : 0.42F;
        this.m_117386_().m_7695_(pose, buffer.m_6299_(RenderType.m_110488_(GLOW)),
                15728880, OverlayTexture.f_118083_, 1F, 1F, 1F, alpha);
    }
}
