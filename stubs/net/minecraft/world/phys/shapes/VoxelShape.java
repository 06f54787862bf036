// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

/**
 * A set of full cells of {@link #shape}; cell (i, j, k) spans xs[i]..xs[i+1] etc. in block units.
 */
public abstract class VoxelShape {
    public final DiscreteVoxelShape shape;

    protected VoxelShape(DiscreteVoxelShape shape) {
        this.shape = shape;
    }

    /** Cell boundaries along an axis (0 = x, 1 = y, 2 = z); size + 1 values. */
    protected abstract double[] coords(int axis);

    public boolean isEmpty() {
        return shape.isEmpty();
    }

    /** Highest coordinate of a full cell along the axis (-infinity when empty). */
    public double max(Direction.Axis axis) {
        double max = Double.NEGATIVE_INFINITY;
        for (AABB b : toAabbs()) max = Math.max(max, axis == Direction.Axis.X ? b.maxX : axis == Direction.Axis.Y ? b.maxY : b.maxZ);
        return max;
    }

    public interface BoxConsumer {
        void consume(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
    }

    /** Full cells merged greedily into boxes (x runs, then z, then y). */
    public void forAllBoxes(BoxConsumer consumer) {
        int nx = shape.getXSize(), ny = shape.getYSize(), nz = shape.getZSize();
        boolean[] used = new boolean[nx * ny * nz];
        double[] xs = coords(0), ys = coords(1), zs = coords(2);
        for (int y = 0; y < ny; y++) {
            for (int z = 0; z < nz; z++) {
                for (int x = 0; x < nx; x++) {
                    if (!free(used, x, y, z)) continue;
                    int x2 = x + 1;
                    while (x2 < nx && free(used, x2, y, z)) x2++;
                    int z2 = z + 1;
                    while (z2 < nz && freeRect(used, x, x2, y, y + 1, z2, z2 + 1)) z2++;
                    int y2 = y + 1;
                    while (y2 < ny && freeRect(used, x, x2, y2, y2 + 1, z, z2)) y2++;
                    for (int a = x; a < x2; a++)
                        for (int b = y; b < y2; b++)
                            for (int c = z; c < z2; c++) used[(a * ny + b) * nz + c] = true;
                    consumer.consume(xs[x], ys[y], zs[z], xs[x2], ys[y2], zs[z2]);
                }
            }
        }
    }

    private boolean free(boolean[] used, int x, int y, int z) {
        return shape.isFull(x, y, z) && !used[(x * shape.getYSize() + y) * shape.getZSize() + z];
    }

    private boolean freeRect(boolean[] used, int x1, int x2, int y1, int y2, int z1, int z2) {
        for (int a = x1; a < x2; a++)
            for (int b = y1; b < y2; b++)
                for (int c = z1; c < z2; c++)
                    if (!free(used, a, b, c)) return false;
        return true;
    }

    public List<AABB> toAabbs() {
        List<AABB> list = new ArrayList<>();
        forAllBoxes((x1, y1, z1, x2, y2, z2) -> list.add(new AABB(x1, y1, z1, x2, y2, z2)));
        return list;
    }

    /** Whether the point lies in a full cell. */
    public boolean contains(double x, double y, double z) {
        int i = cell(coords(0), x), j = cell(coords(1), y), k = cell(coords(2), z);
        return i >= 0 && j >= 0 && k >= 0 && shape.isFull(i, j, k);
    }

    private static int cell(double[] cs, double v) {
        for (int i = 0; i + 1 < cs.length; i++) if (v >= cs[i] && v < cs[i + 1]) return i;
        return -1;
    }

    @Override
    public String toString() {
        return "VoxelShape" + (isEmpty() ? "[]" : toAabbs().toString());
    }
}
