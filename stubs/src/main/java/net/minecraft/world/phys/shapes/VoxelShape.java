/** Stand-in for Minecraft's VoxelShape: only what this mod uses, plain behaviour. */
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/** A shape made of boxes in block-local coordinates. */
public class VoxelShape {
    private final List<AABB> boxes;

    public VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean m_83281_() { return boxes.isEmpty(); }

    /** min: the lowest coordinate along an axis (positive infinity when empty). */
    public double m_83288_(Direction.Axis axis) {
        double min = Double.POSITIVE_INFINITY;
        for (AABB b : boxes) min = Math.min(min, axis.m_6150_(b.f_82288_, b.f_82289_, b.f_82290_));
        return min;
    }

    /** max: the highest coordinate along an axis (negative infinity when empty). */
    public double m_83297_(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : boxes) max = Math.max(max, axis.m_6150_(b.f_82291_, b.f_82292_, b.f_82293_));
        return max;
    }
}
