// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion CURRENT = new WorldVersion();

    private SharedConstants() {}

    public static WorldVersion getCurrentVersion() { return CURRENT; }
}
