// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

/** A voxel shape whose cells divide the unit cube evenly. Public: the access transformer opens it. */
public final class CubeVoxelShape extends VoxelShape {
    private final double[][] coords;

    public CubeVoxelShape(DiscreteVoxelShape shape) {
        super(shape);
        coords = new double[][] {even(shape.getXSize()), even(shape.getYSize()), even(shape.getZSize())};
    }

    private static double[] even(int n) {
        double[] r = new double[n + 1];
        for (int i = 0; i <= n; i++) r[i] = (double) i / n;
        return r;
    }

    @Override
    protected double[] coords(int axis) {
        return coords[axis];
    }
}
