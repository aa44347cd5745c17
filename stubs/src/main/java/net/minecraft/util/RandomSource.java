/** Stand-in for Minecraft's RandomSource: only what this mod uses, plain behaviour. */
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource m_216327_() { return new JavaRandom(new Random().nextLong()); }
    static RandomSource m_216335_(long seed) { return new JavaRandom(seed); }

    int m_188502_();
    int m_188503_(int bound);
    boolean m_188499_();
    float m_188501_();
    double m_188500_();
    double m_188583_();

    /** triangle: center plus a spread in (-deviation, deviation), denser near the center. */
    default double m_216328_(double center, double deviation) { return center + deviation * (m_188500_() - m_188500_()); }

    /** A seeded java.util.Random. */
    final class JavaRandom implements RandomSource {
        private final Random random;

        JavaRandom(long seed) { this.random = new Random(seed); }

        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public double m_188583_() { return random.nextGaussian(); }
    }
}
