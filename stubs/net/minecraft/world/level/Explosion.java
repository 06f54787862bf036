// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level;

/** Plain for now: the mod only passes it through (or null) to resistance queries. */
public class Explosion {
}
