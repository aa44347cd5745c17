/*
 * Animates eight tentacle parts, which the constructor fetches from the root as "tentacle0" to
 * "tentacle7", so the mesh must define those names. Each frame sets two rotation fields on every
 * tentacle. The values come from a shared breathing term, a per-tentacle wave shifted by 0.78 per
 * index, and a small boost from limbSwingAmount.
 */
package com.pelsaria.client.model;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Procedural eight-tentacle squid model. */
public class FloatingSquidModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;
    private final ModelPart[] tentacles = new ModelPart[8];

    public FloatingSquidModel(ModelPart root) {
        this.root = root;
        for (int i = 0; i < tentacles.length; i++) tentacles[i] = root.m_171324_("tentacle" + i);
    }

    @Override public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount,
                          float ageInTicks, float netHeadYaw, float headPitch) {
        float breathe = Mth.m_14031_(ageInTicks * .085F) * .105F;
        // limbSwingAmount is bounded to 0 and 1 before scaling, so moving adds at most 0.045.
        float movementBoost = Mth.m_14036_(limbSwingAmount, 0F, 1F) * .045F;
        for (int i = 0; i < tentacles.length; i++) {
            // The offset of 0.78 per index puts neighbouring tentacles out of step, and tentacle 7
            // is 5.46 ahead of tentacle 0.
            float phase = ageInTicks * .060F + i * .78F;
            float individual = Mth.m_14031_(phase) * .055F;
            // The base angle of 0.29 holds the tentacles tilted, with the wave terms added on top.
            tentacles[i].f_104203_ = .29F + breathe + individual + movementBoost;
            tentacles[i].f_104205_ = Mth.m_14031_(ageInTicks * .045F + i * .78F) * .025F;
        }
    }
}
