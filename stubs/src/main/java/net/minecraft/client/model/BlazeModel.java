/** Stand-in for Minecraft's BlazeModel: only what this mod uses, plain behaviour. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Entity;

/** Parts come from the baked layer; the pose is left as baked. */
public class BlazeModel<T extends Entity> extends HierarchicalModel<T> {
    private final ModelPart root;

    public BlazeModel(ModelPart root) { this.root = root; }

    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
}
