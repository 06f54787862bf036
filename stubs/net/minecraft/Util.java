// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft;

public final class Util {
    private Util() {}

    /** A monotonic clock in milliseconds. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }
}
