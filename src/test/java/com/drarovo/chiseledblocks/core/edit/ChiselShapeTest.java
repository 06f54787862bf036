/*
 * Checks the shape math for the chisel: how requested sizes snap to allowed ones and wrap, the
 * exact box that each box-shaped mode carves around a clicked voxel, and which voxels a sphere
 * holds. Box modes are compared both by their bounds array and by the order forEach visits voxels
 * in. Sphere cases count the lattice points and test voxels just inside and just outside the
 * radius.
 */
package com.drarovo.chiseledblocks.core.edit;

import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ChiselShapeTest {

    @Test
    void sizesSnapDownToTheListAndStepWrapping() {
        // validSize rounds down to an allowed size and clamps to the ends: 5 becomes 4, 0 becomes
        // 1, and 100 becomes 8.
        assertEquals(4, ChiselShape.validSize(5));
        assertEquals(1, ChiselShape.validSize(0));
        assertEquals(8, ChiselShape.validSize(100));
        // nextSize goes to the next allowed size above its input, so 3 steps to 4, and 8, the
        // largest, wraps back to 1.
        assertEquals(4, ChiselShape.nextSize(3));
        assertEquals(1, ChiselShape.nextSize(8));
    }

    @Test
    void boxModesCarveTheirDocumentedFootprint() {
        // Clicked voxel (5, 6, 7); bounds are {minX, minY, minZ, maxX, maxY, maxZ}, max exclusive.
        assertFootprint(new int[] {5, 6, 7, 6, 7, 8}, ChiselMode.PIXEL, 8, Face.UP);
        // A CUBE is aligned to its size: with size 4, x 5 falls in 4 to 8, and so do y 6 and z 7.
        assertFootprint(new int[] {4, 4, 4, 8, 8, 8}, ChiselMode.CUBE, 4, Face.UP);
        // Size 3 carves a 2-wide aligned box (x 4 to 6, y 6 to 8, z 6 to 8), the same result as if
        // the size were snapped down to 2.
        assertFootprint(new int[] {4, 6, 6, 6, 8, 8}, ChiselMode.CUBE, 3, Face.UP);
        // LINE keeps a 2-wide aligned cross-section and runs the full 16 voxels along the axis of
        // the clicked face, which is Y for UP.
        assertFootprint(new int[] {4, 0, 6, 6, 16, 8}, ChiselMode.LINE, 2, Face.UP);
        // PLANE covers the full block on the two axes across the face and is 4 thick, aligned,
        // along the face's axis: z 4 to 8 for SOUTH.
        assertFootprint(new int[] {0, 0, 4, 16, 16, 8}, ChiselMode.PLANE, 4, Face.SOUTH);
    }

    @Test
    void sphereHoldsVoxelsWithinTheRadiusClippedToTheBlock() {
        // 257 is the number of integer offsets (a, b, c) with a squared plus b squared plus c
        // squared at most 16. Centred at (8, 8, 8), none of them leave the block.
        final List<Integer> centred = carve(ChiselMode.SPHERE, 4, 8, 8, 8, Face.UP);
        assertEquals(257, centred.size(), "lattice points within distance 4");

        final List<Integer> corner = carve(ChiselMode.SPHERE, 2, 1, 1, 1, Face.UP);
        // Bounds are clipped to the block: 1 minus 2 gives -1, clamped to 0, and 1 plus 2 plus 1
        // gives an exclusive maximum of 4.
        assertArrayEquals(new int[] {0, 0, 0, 4, 4, 4}, ChiselShape.bounds(ChiselMode.SPHERE, 2, 1, 1, 1, Face.UP));
        // The offsets run from -1 to 2 on each axis. Squared sums of at most 4 come from 27
        // triples drawn from -1, 0 and 1, plus the 3 triples with one 2 and two zeros, giving 30.
        assertEquals(30, corner.size());
        assertTrue(corner.contains(PixelGrid.index(3, 1, 1)), "distance 2 is inside");
        assertTrue(corner.contains(PixelGrid.index(0, 0, 0)));
        assertFalse(corner.contains(PixelGrid.index(3, 2, 1)), "distance sqrt 5 is outside");
    }

    /**
     * Rebuilds the expected box with y outermost, then z, then x, and compares lists and not sets,
     * so forEach must visit voxels in that order with no repeats.
     */
    private static void assertFootprint(final int[] expected, final ChiselMode mode, final int size, final Face face) {
        assertArrayEquals(expected, ChiselShape.bounds(mode, size, 5, 6, 7, face), mode + " size " + size);
        final List<Integer> carved = carve(mode, size, 5, 6, 7, face);
        final List<Integer> box = new ArrayList<>();
        for (int y = expected[1]; y < expected[4]; y++) {
            for (int z = expected[2]; z < expected[5]; z++) {
                for (int x = expected[0]; x < expected[3]; x++) {
                    box.add(PixelGrid.index(x, y, z));
                }
            }
        }
        assertEquals(box, carved, mode + " size " + size);
    }

    /**
     * Collects the grid indices forEach passes to its consumer, in visiting order.
     */
    private static List<Integer> carve(final ChiselMode mode, final int size, final int x, final int y, final int z,
                                       final Face face) {
        final List<Integer> carved = new ArrayList<>();
        ChiselShape.forEach(mode, size, x, y, z, face, carved::add);
        return carved;
    }
}
