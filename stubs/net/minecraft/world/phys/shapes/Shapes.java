// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

/**
 * Unlike the game's box, which throws on min above max, inverted bounds give the empty shape here.
 */
public final class Shapes {
    private static final VoxelShape BLOCK = full();
    private static final VoxelShape EMPTY = new ArrayVoxelShape(new BitSetDiscreteVoxelShape(0, 0, 0),
            new double[] {0}, new double[] {0}, new double[] {0});

    private Shapes() {}

    private static VoxelShape full() {
        BitSetDiscreteVoxelShape d = new BitSetDiscreteVoxelShape(1, 1, 1);
        d.fill(0, 0, 0);
        return new CubeVoxelShape(d);
    }

    public static VoxelShape empty() { return EMPTY; }

    public static VoxelShape block() { return BLOCK; }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        if (x1 >= x2 || y1 >= y2 || z1 >= z2) return EMPTY;
        if (x1 == 0 && y1 == 0 && z1 == 0 && x2 == 1 && y2 == 1 && z2 == 1) return BLOCK;
        BitSetDiscreteVoxelShape d = new BitSetDiscreteVoxelShape(1, 1, 1);
        d.fill(0, 0, 0);
        return new ArrayVoxelShape(d, new double[] {x1, x2}, new double[] {y1, y2}, new double[] {z1, z2});
    }
}
