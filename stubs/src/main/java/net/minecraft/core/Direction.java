/** Stand-in for Minecraft's Direction: only what this mod uses, plain behaviour. */
package net.minecraft.core;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX, stepY, stepZ;

    Direction(int stepX, int stepY, int stepZ) { this.stepX = stepX; this.stepY = stepY; this.stepZ = stepZ; }

    public int m_122429_() { return stepX; }
    public int m_122430_() { return stepY; }
    public int m_122431_() { return stepZ; }
    /**
     * Gives a new vector on each call, where Minecraft returns one shared normal per direction.
     */
    public Vec3i m_122436_() { return new Vec3i(stepX, stepY, stepZ); }

    public enum Axis {
        X, Y, Z;

        /** choose */
        public double m_6150_(double x, double y, double z) { return this == X ? x : this == Y ? y : z; }
    }
}
