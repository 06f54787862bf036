// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.BitSet;

/**
 * Bit-set cell grid; out-of-range isFull reads empty, unlike the game's unchecked isFull.
 */
public class BitSetDiscreteVoxelShape extends DiscreteVoxelShape {
    private final BitSet storage;

    public BitSetDiscreteVoxelShape(int xSize, int ySize, int zSize) {
        super(xSize, ySize, zSize);
        storage = new BitSet(xSize * ySize * zSize);
    }

    private int index(int x, int y, int z) {
        return (x * ySize + y) * zSize + z;
    }

    @Override
    public boolean isFull(int x, int y, int z) {
        return x >= 0 && y >= 0 && z >= 0 && x < xSize && y < ySize && z < zSize && storage.get(index(x, y, z));
    }

    @Override
    public void fill(int x, int y, int z) {
        storage.set(index(x, y, z));
    }

    @Override
    public boolean isEmpty() {
        return storage.isEmpty();
    }
}
