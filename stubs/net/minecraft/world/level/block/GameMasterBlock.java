// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.block;

/** Marks blocks only operators may place or break. */
public interface GameMasterBlock {
}
