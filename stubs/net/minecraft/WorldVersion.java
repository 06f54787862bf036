// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft;

import net.minecraft.server.packs.PackType;

/** The running game version, 1.21.1: data pack format 48, resource pack format 34. */
public class WorldVersion {
    public int getPackVersion(PackType type) { return type == PackType.SERVER_DATA ? 48 : 34; }
}
