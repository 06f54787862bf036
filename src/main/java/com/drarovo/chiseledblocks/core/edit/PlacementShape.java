package com.drarovo.chiseledblocks.core.edit;

/**
 * The voxels a two-point (or single) placement gesture covers, in world voxel units
 * (block * 16 + 0..15). Both points come raw from a client, so sizes are counted in longs.
 */
public final class PlacementShape {
    /** The most voxels one gesture may cover. */
    public static final long MAX_VOXELS = 16384;

    /** Receives one voxel of a shape. */
    @FunctionalInterface
    public interface VoxelConsumer {
        void accept(int x, int y, int z);
    }

    private PlacementShape() {
    }

    /** Whether the shape covers at most {@link #MAX_VOXELS} voxels. */
    public static boolean fits(final PlacementMode mode, final int[] start, final int[] end, final int axis) {
        return count(mode, start, end, axis) <= MAX_VOXELS;
    }

    /** How many voxels the shape covers. */
    static long count(final PlacementMode mode, final int[] start, final int[] end, final int axis) {
        return switch (mode) {
            case SINGLE, DRAW -> 1L;
            case LINE -> steps(start, end) + 1;
            case PLANE -> {
                long area = 1L;
                for (int i = 0; i < 3; i++) {
                    if (i != axis) {
                        area *= span(start, end, i);
                    }
                }
                yield area;
            }
            case BOX -> span(start, end, 0) * span(start, end, 1) * span(start, end, 2);
        };
    }

    /**
     * Visits each voxel of the shape once. SINGLE and DRAW give {@code start} alone; LINE steps
     * one voxel along its longest axis; PLANE is one voxel thick at {@code start[axis]}; BOX is
     * the inclusive box between the two points.
     */
    public static void forEach(final PlacementMode mode, final int[] start, final int[] end, final int axis,
                               final VoxelConsumer consumer) {
        switch (mode) {
            case SINGLE, DRAW -> consumer.accept(start[0], start[1], start[2]);
            case LINE -> {
                final long steps = steps(start, end);
                for (long i = 0; i <= steps; i++) {
                    consumer.accept(along(start, end, 0, i, steps), along(start, end, 1, i, steps),
                            along(start, end, 2, i, steps));
                }
            }
            case PLANE, BOX -> {
                final int[] min = new int[3];
                final int[] max = new int[3];
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(start[i], end[i]);
                    max[i] = Math.max(start[i], end[i]);
                }
                if (mode == PlacementMode.PLANE) {
                    min[axis] = start[axis];
                    max[axis] = start[axis];
                }
                for (long x = min[0]; x <= max[0]; x++) {
                    for (long y = min[1]; y <= max[1]; y++) {
                        for (long z = min[2]; z <= max[2]; z++) {
                            consumer.accept((int) x, (int) y, (int) z);
                        }
                    }
                }
            }
        }
    }

    /** Capped just past the limit, so that a product of three spans cannot overflow. */
    private static long span(final int[] start, final int[] end, final int i) {
        return Math.min(Math.abs((long) end[i] - start[i]) + 1, MAX_VOXELS + 1);
    }

    private static long steps(final int[] start, final int[] end) {
        long steps = 0;
        for (int i = 0; i < 3; i++) {
            steps = Math.max(steps, Math.abs((long) end[i] - start[i]));
        }
        return steps;
    }

    /** Coordinate {@code i} at step {@code step} of {@code steps}, rounded to the nearest voxel. */
    private static int along(final int[] start, final int[] end, final int i, final long step, final long steps) {
        if (steps == 0) {
            return start[i];
        }
        final long delta = (long) end[i] - start[i];
        return (int) (start[i] + Math.floorDiv(2 * delta * step + steps, 2 * steps));
    }
}
