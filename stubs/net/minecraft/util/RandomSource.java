// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.util;

import java.util.Random;

/** The game's random source; a java.util.Random underneath. */
public interface RandomSource {
    static RandomSource create() { return create(System.nanoTime()); }

    static RandomSource create(long seed) {
        Random r = new Random(seed);
        return new RandomSource() {
            public void setSeed(long s) { r.setSeed(s); }
            public float nextFloat() { return r.nextFloat(); }
        };
    }

    void setSeed(long seed);

    float nextFloat();
}
