/*
 * Draws a pulsing glow over LunarMob entities, skipping any where m_20145_ is true. It picks a
 * tier color and pulse strength from the entity's fractional age, then re-renders the parent's
 * model with the glow texture at full brightness, scaling RGB by that strength.
 */
package com.pelsaria.client.renderer.layer;

import com.pelsaria.LunarTier;
import com.pelsaria.entity.LunarEffects;
import com.pelsaria.entity.LunarMob;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Additive emissive overlay drawn over every Lunar model: a fullbright, pulsing
 * light that shares the body's UV mapping but samples a glow texture.
 */
@OnlyIn(Dist.CLIENT)
public class LunarGlowLayer<T extends LivingEntity, M extends EntityModel<T>> extends RenderLayer<T, M> {
    /**
     * Passed instead of the incoming packedLight, so glow brightness ignores the light where the
     * entity stands.
     */
    private static final int FULL_BRIGHT = 15728640;

    private final ResourceLocation texture;

    public LunarGlowLayer(RenderLayerParent<T, M> parent, ResourceLocation texture) {
        super(parent);
        this.texture = texture;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffer, int packedLight, T entity, float limbSwing,
            float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_20145_() || !(entity instanceof LunarMob mob)) {
            return;
        }
        // Adding partialTick gives a fractional age, so color and pulse move smoothly between
        // ticks.
        float age = entity.f_19797_ + partialTick;
        LunarTier tier = mob.getLunarTier();
        float[] rgb = tier.glowColor(age);
        // The switch lists every tier with no default, so a new LunarTier constant will not
        // compile until it gets a peak.
        float peak = switch (tier) {
            case LUNAR -> 0.40F;
            case GALAXY -> 0.48F;
            case STELLAR -> 0.56F;
            case CELESTIAL -> 0.68F;
        };
        // Both bounds scale with peak; for LUNAR, 0.40 yields 0.22 and 0.40.
        float intensity = LunarEffects.pulse(age, 0.06F, peak * 0.55F, peak);

        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110436_(texture, 0.0F, 0.0F));
        // Intensity scales only RGB; alpha stays 1.0.
        this.m_117386_().m_7695_(pose, consumer, FULL_BRIGHT, OverlayTexture.f_118083_,
                rgb[0] * intensity, rgb[1] * intensity, rgb[2] * intensity, 1.0F);
    }
}
