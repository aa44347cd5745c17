/** Stand-in for Minecraft's Mth: only what this mod uses, plain behaviour. */
package net.minecraft.util;

public class Mth {
    /**
     * These use Math.sin and Math.cos exactly, while the game's Mth reads a 65536-entry sine
     * table, so its results differ slightly.
     */
    public static float m_14031_(float a) { return (float) Math.sin(a); }
    public static float m_14089_(float a) { return (float) Math.cos(a); }
    public static int m_14143_(float v) { return (int) Math.floor(v); }
    public static int m_14107_(double v) { return (int) Math.floor(v); }
    public static int m_14165_(double v) { return (int) Math.ceil(v); }
    public static int m_14045_(int v, int min, int max) { return v < min ? min : Math.min(v, max); }
    public static float m_14036_(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double m_14008_(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }
    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }
    /**
     * This is exact Math.atan2, while the game's Mth computes an approximation.
     */
    public static double m_14136_(double y, double x) { return Math.atan2(y, x); }

    /** wrapDegrees: the same angle in [-180, 180). */
    public static float m_14177_(float deg) {
        float d = deg % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    /** rotLerp: lerp along the shorter way round. */
    public static float m_14189_(float t, float a, float b) { return a + t * m_14177_(b - a); }

    /** hsvToRgb: hue, saturation, value in 0..1 to a packed 0xRRGGBB. */
    public static int m_14169_(float h, float s, float v) {
        float hh = (h - (float) Math.floor(h)) * 6.0F;
        int sector = (int) hh % 6;
        float f = hh - (int) hh;
        float p = v * (1.0F - s), q = v * (1.0F - f * s), t = v * (1.0F - (1.0F - f) * s);
        float r, g, b;
        switch (sector) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        int ri = m_14045_((int) (r * 255.0F), 0, 255), gi = m_14045_((int) (g * 255.0F), 0, 255), bi = m_14045_((int) (b * 255.0F), 0, 255);
        return ri << 16 | gi << 8 | bi;
    }
}
