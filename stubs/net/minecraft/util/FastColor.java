// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.util;

public final class FastColor {
    private FastColor() {}

    public static final class ARGB32 {
        private ARGB32() {}

        public static int opaque(int c) { return c | 0xFF000000; }

        /** Each channel moved t of the way from one colour to the other. */
        public static int lerp(float t, int from, int to) {
            int out = 0;
            for (int shift = 0; shift < 32; shift += 8) {
                int a = from >>> shift & 0xFF, b = to >>> shift & 0xFF;
                out |= (a + Mth.floor(t * (b - a))) << shift;
            }
            return out;
        }
    }
}
