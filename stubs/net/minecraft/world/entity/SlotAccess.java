// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.entity;

/** A readable and writable stack position (the carried cursor stack, for one). */
public interface SlotAccess {
    SlotAccess NULL = new SlotAccess() { };
}
