// Stand-in for Minecraft 1.20.1: net.minecraft.util.RandomSource (seedable random numbers)
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new Simple(new Random()); }

    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new Simple(new Random(seed)); }

    /** setSeed */
    void m_188584_(long seed);
    /** nextInt */
    int m_188502_();
    /** nextInt(bound) */
    int m_188503_(int bound);
    /** nextFloat: [0, 1) */
    float m_188501_();
    /** nextDouble: [0, 1) */
    double m_188500_();
    /** nextBoolean */
    boolean m_188499_();

    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) { this.random = random; }

        @Override public void m_188584_(long seed) { random.setSeed(seed); }
        @Override public int m_188502_() { return random.nextInt(); }
        @Override public int m_188503_(int bound) { return random.nextInt(bound); }
        @Override public float m_188501_() { return random.nextFloat(); }
        @Override public double m_188500_() { return random.nextDouble(); }
        @Override public boolean m_188499_() { return random.nextBoolean(); }
    }
}
