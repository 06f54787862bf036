// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.TreeSet;

import net.minecraft.world.phys.AABB;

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

    public static VoxelShape create(AABB b) {
        return box(b.minX, b.minY, b.minZ, b.maxX, b.maxY, b.maxZ);
    }

    /** Union of shapes: cells of the merged coordinate grid full in any part. */
    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        VoxelShape result = first;
        for (VoxelShape s : others) result = union(result, s);
        return result;
    }

    private static VoxelShape union(VoxelShape a, VoxelShape b) {
        if (a.isEmpty()) return b;
        if (b.isEmpty()) return a;
        double[][] cs = new double[3][];
        for (int axis = 0; axis < 3; axis++) {
            TreeSet<Double> set = new TreeSet<>();
            for (double v : a.coords(axis)) set.add(v);
            for (double v : b.coords(axis)) set.add(v);
            cs[axis] = set.stream().mapToDouble(Double::doubleValue).toArray();
        }
        BitSetDiscreteVoxelShape d = new BitSetDiscreteVoxelShape(cs[0].length - 1, cs[1].length - 1, cs[2].length - 1);
        for (int i = 0; i < cs[0].length - 1; i++)
            for (int j = 0; j < cs[1].length - 1; j++)
                for (int k = 0; k < cs[2].length - 1; k++) {
                    double x = (cs[0][i] + cs[0][i + 1]) / 2, y = (cs[1][j] + cs[1][j + 1]) / 2, z = (cs[2][k] + cs[2][k + 1]) / 2;
                    if (a.contains(x, y, z) || b.contains(x, y, z)) d.fill(i, j, k);
                }
        return new ArrayVoxelShape(d, cs[0], cs[1], cs[2]);
    }
}
