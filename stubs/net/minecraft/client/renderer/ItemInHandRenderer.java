// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
    /** How far the main hand is raised, 0 (lowered for a re-equip) to 1 (at rest). */
    public float mainHandHeight = 1f;
}
