/** Stand-in for Minecraft's ModelPart: only what this mod uses, plain behaviour. */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;

/** A posed part with cubes and named children; drawing only walks the pose stack. */
public final class ModelPart {
    public float f_104200_, f_104201_, f_104202_;
    public float f_104203_, f_104204_, f_104205_;
    public float f_233553_ = 1.0F, f_233554_ = 1.0F, f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private final boolean openChildren;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) { this(cubes, children, false); }

    private ModelPart(List<Cube> cubes, Map<String, ModelPart> children, boolean openChildren) {
        this.cubes = cubes; this.children = children; this.openChildren = openChildren;
    }

    /** A part tree for a vanilla layer: every asked-for child exists (empty, at rest). */
    public static ModelPart hostOpenTree() { return new ModelPart(List.of(), new LinkedHashMap<>(), true); }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        // An open tree makes and keeps any missing child, but a closed part throws, as Minecraft's
        // always does.
        if (child == null && openChildren) { child = hostOpenTree(); children.put(name, child); }
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void m_171322_(PartPose pose) {
        f_104200_ = pose.f_171405_; f_104201_ = pose.f_171406_; f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_; f_104204_ = pose.f_171409_; f_104205_ = pose.f_171410_;
        f_233553_ = f_233554_ = f_233555_ = 1.0F;
    }

    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_; f_233554_ = other.f_233554_; f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_; f_104204_ = other.f_104204_; f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_; f_104201_ = other.f_104201_; f_104202_ = other.f_104202_;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        if (f_233553_ != 1.0F || f_233554_ != 1.0F || f_233555_ != 1.0F) pose.m_85841_(f_233553_, f_233554_, f_233555_);
    }

    public void m_104306_(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        m_104299_(pose);
        // Only children are visited, and no vertex ever reaches the consumer, so cubes are never
        // drawn. Minecraft emits each cube's quads.
        for (ModelPart child : children.values()) child.m_104306_(pose, consumer, light, overlay, r, g, b, a);
        pose.m_85849_();
    }

    /** A box in model units (corners). */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) { }
}
