/** Stand-in for Minecraft's RabbitModel: only what this mod uses, plain behaviour. */
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.Rabbit;

/** Parts come from the baked layer; the pose is left as baked. */
public class RabbitModel<T extends Rabbit> extends HierarchicalModel<T> {
    private final ModelPart root;

    public RabbitModel(ModelPart root) { this.root = root; }

    public ModelPart m_142109_() { return root; }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) { }
}
