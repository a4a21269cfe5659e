// Stand-in for Minecraft 1.20.1: net.minecraft.util.RandomSource (seedable random numbers)
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /** create */
    static RandomSource m_216327_() { return new Simple(new Random()); }

    /** nextFloat: [0, 1) */
    float m_188501_();

    /**
     * Wraps java.util.Random, unlike Minecraft, whose create() gives its own seeded legacy
     * generator.
     */
    final class Simple implements RandomSource {
        private final Random random;

        Simple(Random random) { this.random = random; }

        @Override public float m_188501_() { return random.nextFloat(); }
    }
}
