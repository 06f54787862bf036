// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.levelgen.presets;

import net.minecraft.world.level.levelgen.WorldDimensions;

public class WorldPreset {
    private final String name;

    public WorldPreset(String name) {
        this.name = name;
    }

    public WorldDimensions createWorldDimensions() { return new WorldDimensions(name); }
}
