// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.resources.model;

public enum BlockModelRotation {
    X0_Y0
}
