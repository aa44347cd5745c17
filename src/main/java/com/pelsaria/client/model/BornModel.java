/*
 * createBodyLayer builds the mesh: a core box pivoted at REST_Y with four spike boxes as its
 * children, on a 64x32 texture. The constructor looks up "core" in the baked root. Each frame,
 * m_6973_ rewrites the core's pose from ageInTicks and the head angles. Because the spikes are
 * children of the core, they follow every move the core makes. An AbstractBorn with spin ticks
 * above zero also gets a growing yaw.
 */
package com.pelsaria.client.model;

import com.pelsaria.entity.custom.AbstractBorn;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Floating core with four spikes. Idles with a bob and wobble, follows the head angles,
 * and spins around Y while the entity reports spin ticks.
 */
@OnlyIn(Dist.CLIENT)
public class BornModel<T extends Entity> extends HierarchicalModel<T> {

    /**
     * Pivot height of the core; the bob moves it around this value by up to BOB.
     */
    private static final float REST_Y = 13F;
    private static final float BOB = 1.4F;

    private final ModelPart root;
    private final ModelPart core;

    public BornModel(ModelPart root) {
        this.root = root;
        // The lookup name must match the part name used in createBodyLayer, or the model cannot be
        // built.
        this.core = root.m_171324_("core");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition parts = mesh.m_171576_();

        // The core is an 8x8x4 box centred on its pivot.
        PartDefinition core = parts.m_171599_("core",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171481_(-4F, -4F, -2F, 8F, 8F, 4F),
                PartPose.m_171419_(0F, REST_Y, 0F));
        // spikes sprout from the faces of the core
        core.m_171599_("spike_up",
                CubeListBuilder.m_171558_().m_171514_(24, 0).m_171481_(-1.5F, -7.9F, -1.5F, 3F, 4F, 3F), PartPose.f_171404_);
        // Spike boxes end or start at ±3.9, just inside the core's ±4 faces, so they overlap it by
        // 0.1 and leave no visible gap.
        core.m_171599_("spike_down",
                CubeListBuilder.m_171558_().m_171514_(36, 0).m_171481_(-1.5F, 3.9F, -1.5F, 3F, 4F, 3F), PartPose.f_171404_);
        core.m_171599_("spike_left",
                CubeListBuilder.m_171558_().m_171514_(48, 0).m_171481_(-7.9F, -1.5F, -1.5F, 4F, 3F, 3F), PartPose.f_171404_);
        core.m_171599_("spike_right",
                CubeListBuilder.m_171558_().m_171514_(0, 12).m_171481_(3.9F, -1.5F, -1.5F, 4F, 3F, 3F), PartPose.f_171404_);

        // The 64x32 size must match the texture sheet that the UV offsets above are laid out on.
        return LayerDefinition.m_171565_(mesh, 64, 32);
    }

    @Override
    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // gentle idle bob and a slow wobble
        core.f_104201_ = REST_Y + Mth.m_14089_(ageInTicks * 0.12F) * BOB;
        core.f_104205_ = Mth.m_14031_(ageInTicks * 0.045F) * 0.18F;
        // Head angles in degrees are converted to radians and damped to 60 percent for yaw and 40
        // percent for pitch; a 90 degree yaw gives about 0.94.
        core.f_104204_ = netHeadYaw * ((float) Math.PI / 180F) * 0.6F;
        core.f_104203_ = headPitch * ((float) Math.PI / 180F) * 0.4F;

        // Only AbstractBorn entities can spin, so any other entity keeps the idle pose.
        if (entity instanceof AbstractBorn born && born.getSpinTicks() > 0) {
            // Yaw grows by 1.1 per tick of age on top of the head yaw, while pitch and roll are
            // damped to keep the spin level.
            core.f_104204_ += ageInTicks * 1.1F;
            core.f_104203_ *= 0.3F;
            core.f_104205_ *= 0.25F;
        }
    }
}
