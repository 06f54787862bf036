// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.material;

/** The fluid a block state holds: none, or the source of water or lava (flow is not simulated). */
public final class FluidState {
    public static final FluidState EMPTY = new FluidState(), WATER = new FluidState(), LAVA = new FluidState();

    private FluidState() {}

    public boolean isEmpty() { return this == EMPTY; }
}
