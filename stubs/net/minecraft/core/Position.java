// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.core;

/** A point with double coordinates (Vec3 is one). */
public interface Position {
    double x();
    double y();
    double z();
}
