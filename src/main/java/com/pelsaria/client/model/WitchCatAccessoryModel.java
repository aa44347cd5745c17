/*
 * Builds two accessory parts, a hat and a broom, under the root on a 64×64 texture. Each frame it
 * gives them a small sine sway and draws the root with both children. The names used in the
 * lookups must match the names used when the parts are added.
 */
package com.pelsaria.client.model;

import com.pelsaria.entity.custom.WitchCat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Adds a hat and a broom for the witch cat, both parented to the model root.
 */
public final class WitchCatAccessoryModel extends EntityModel<WitchCat> {
    /**
     * Holds the baked part built from the layer definition; the hat and broom are found among its
     * children by name.
     */
    private final ModelPart root;

    public WitchCatAccessoryModel(ModelPart root) { this.root = root; }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        // The hat is four stacked boxes, each higher one (more negative y) narrower than the one
        // below, from the 8×8 brim up to a 2×2 tip.
        root.m_171599_("hat", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171488_(-4.0F, -.5F, -4.0F, 8.0F, 1.0F, 8.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 10).m_171488_(-2.6F, -4.0F, -2.6F, 5.2F, 3.6F, 5.2F, new CubeDeformation(0.0F))
                .m_171514_(24, 10).m_171488_(-1.8F, -6.5F, -1.8F, 3.6F, 2.8F, 3.6F, new CubeDeformation(0.0F))
                .m_171514_(40, 10).m_171488_(-1.0F, -8.0F, -1.0F, 2.0F, 2.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171419_(0.0F, 12.5F, -9.0F));

        // The handle runs 22 units along z from -11 to 11. The head box covers z 7.5..13.5, so it
        // overlaps the end of the handle. The whole broom is tilted 0.06 about x.
        root.m_171599_("broom", CubeListBuilder.m_171558_()
                .m_171514_(0, 24).m_171488_(-.5F, -.5F, -11.0F, 1.0F, 1.0F, 22.0F, new CubeDeformation(0.0F))
                .m_171514_(0, 48).m_171488_(-2.5F, -1.2F, 7.5F, 5.0F, 2.4F, 6.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, 20.2F, -.5F, .06F, 0.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Angles are assigned rather than added, so the sway does not build up between frames. The two
     * different rates keep the hat roll and broom yaw out of step, and the children are looked up
     * by name on each call.
     */
    @Override public void m_6973_(WitchCat cat, float limb, float amount, float age, float yaw, float pitch) {
        ModelPart hat = root.m_171324_("hat"); hat.f_104205_ = (float) Math.sin(age * .08F) * .035F;
        ModelPart broom = root.m_171324_("broom"); broom.f_104204_ = (float) Math.sin(age * .05F) * .025F;
    }
    /**
     * Draws the root, and with it both accessories, using the given light, overlay and colour.
     */
    @Override public void m_7695_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        root.m_104306_(pose, consumer, light, overlay, r, g, b, a);
    }
}
