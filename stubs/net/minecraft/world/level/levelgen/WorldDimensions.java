// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.levelgen;

/** Plain: the dimensions a new world gets; the preset that made them is kept. */
public record WorldDimensions(String preset) {
}
