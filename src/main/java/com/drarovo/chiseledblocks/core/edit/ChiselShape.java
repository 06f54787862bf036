package com.drarovo.chiseledblocks.core.edit;

import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.function.IntConsumer;

/**
 * The voxels a right-click at a given clicked voxel carves, clipped to the block.
 *
 * <p>Size is the length of one cube's edge or a sphere's radius, one of
 * {@link #SIZES}.</p>
 */
public final class ChiselShape {
    /** The sizes a chisel steps through, smallest first. */
    public static final int[] SIZES = {1, 2, 4, 8};

    private ChiselShape() {
    }

    /** The largest entry of {@link #SIZES} not above {@code size}, or the smallest if none is. */
    public static int validSize(int size) {
        // Relies on SIZES being ascending, so the last option not above size wins: 5 gives 4, 0
        // gives 1, 100 gives 8.
        int result = SIZES[0];
        for (final int option : SIZES) {
            if (option <= size) {
                result = option;
            }
        }
        return result;
    }

    /** The next size up, wrapping. */
    public static int nextSize(int size) {
        // Snapping first lets a size off the list still step: 3 snaps to 2 and returns 4, and 8
        // wraps to 1.
        size = validSize(size);
        for (int i = 0; i < SIZES.length; i++) {
            if (SIZES[i] == size) {
                return SIZES[(i + 1) % SIZES.length];
            }
        }
        return SIZES[0];
    }

    /**
     * Bounds on all three axes at once: {@code {minX, minY, minZ, maxX, maxY, maxZ}},
     * max exclusive. For a sphere this is its bounding box, see {@link #forEach}.
     */
    public static int[] bounds(final ChiselMode mode, final int size, final int x, final int y, final int z, final Face face) {
        final int s = validSize(size);
        final int[] clicked = {x, y, z};
        final int[] out = new int[6];
        for (int axis = 0; axis < 3; axis++) {
            final int min;
            final int max;
            switch (mode) {
                case PIXEL -> {
                    min = clicked[axis];
                    max = min + 1;
                }
                case CUBE -> {
                    // Snaps to the size grid: a click at 5 with size 4 covers 4 to 7.
                    min = align(clicked[axis], s);
                    max = min + s;
                }
                // LINE runs along the clicked axis across the whole block.
                case LINE -> {
                    min = axis == face.axis ? 0 : align(clicked[axis], s);
                    max = axis == face.axis ? PixelGrid.SIZE : min + s;
                }
                case PLANE -> {
                    min = axis == face.axis ? align(clicked[axis], s) : 0;
                    max = axis == face.axis ? min + s : PixelGrid.SIZE;
                }
                case SPHERE -> {
                    // Reaches s on both sides: a click at 1 with radius 4 spans -3 to 6 before
                    // clamping.
                    min = clicked[axis] - s;
                    max = clicked[axis] + s + 1;
                }
                default -> throw new IllegalStateException();
            }
            // Clamping keeps every shape inside the 0 to 16 block, whatever the click or size.
            out[axis] = Math.max(0, min);
            out[axis + 3] = Math.min(PixelGrid.SIZE, max);
        }
        return out;
    }

    /** Calls {@code out} with every flat voxel index carved, filtered to the sphere by distance. */
    public static void forEach(final ChiselMode mode, final int size, final int x, final int y, final int z, final Face face, final IntConsumer out) {
        final int s = validSize(size);
        final int[] bounds = bounds(mode, s, x, y, z, face);
        // The sphere holds every voxel within s of the clicked one, inclusive.
        final int radiusSquared = s * s;
        // y is outermost and x innermost, and out is called in that order.
        for (int by = bounds[1]; by < bounds[4]; by++) {
            for (int bz = bounds[2]; bz < bounds[5]; bz++) {
                for (int bx = bounds[0]; bx < bounds[3]; bx++) {
                    if (mode == ChiselMode.SPHERE) {
                        final int dx = bx - x;
                        final int dy = by - y;
                        final int dz = bz - z;
                        if (dx * dx + dy * dy + dz * dz > radiusSquared) {
                            continue;
                        }
                    }
                    out.accept(PixelGrid.index(bx, by, bz));
                }
            }
        }
    }

    /** Rounds down to a multiple of {@code size}; floorMod keeps negative values on the right side of zero. */
    private static int align(final int value, final int size) {
        // 5 with size 4 gives 4, and -3 gives -4 rather than 0.
        return value - Math.floorMod(value, size);
    }
}
