// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

/** A voxel shape with explicit cell boundaries per axis. */
public class ArrayVoxelShape extends VoxelShape {
    private final double[][] coords;

    public ArrayVoxelShape(DiscreteVoxelShape shape, double[] xs, double[] ys, double[] zs) {
        super(shape);
        this.coords = new double[][] {xs, ys, zs};
    }

    @Override
    protected double[] coords(int axis) {
        return coords[axis];
    }
}
