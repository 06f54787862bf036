/*
 * Checks the grid's quarter turns and single-axis mirrors, using one marked voxel to pin down the
 * coordinate mapping. An irregular grid checks that four turns, or two mirrors, give back the
 * original grid. The last test checks that the material mapping is applied to every non-air voxel
 * and is never called with air.
 */
package com.drarovo.chiseledblocks.core.voxel;

import org.junit.jupiter.api.Test;

import java.util.function.IntUnaryOperator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GridTransformsTest {

    /**
     * The identity mapping keeps materials as they are, so only positions change.
     */
    private static final IntUnaryOperator SAME = IntUnaryOperator.identity();

    @Test
    void rotateMapsTheTurnPlaneUVToFifteenMinusVU() {
        // Voxel (x=1, y=2, z=3). Turn planes: X -> (y, z), Y -> (x, z), Z -> (x, y).
        final PixelGrid grid = new PixelGridBuilder().set(1, 2, 3, 4).build();
        // About X, (y, z) equal to (2, 3) becomes (15 minus 3, 2), which is (12, 2).
        assertEquals(4, GridTransforms.rotate(grid, 0, SAME).get(1, 12, 2));
        // About Y, (x, z) equal to (1, 3) becomes (12, 1).
        assertEquals(4, GridTransforms.rotate(grid, 1, SAME).get(12, 2, 1));
        // About Z, (x, y) equal to (1, 2) becomes (13, 1).
        assertEquals(4, GridTransforms.rotate(grid, 2, SAME).get(13, 1, 3));

        final PixelGrid irregular = TestGrids.irregular();
        for (int axis = 0; axis < 3; axis++) {
            PixelGrid turned = irregular;
            for (int turn = 0; turn < 4; turn++) {
                turned = GridTransforms.rotate(turned, axis, SAME);
            }
            assertEquals(irregular, turned, "four turns about axis " + axis);
        }
    }

    @Test
    void mirrorReflectsOneAxisAndIsItsOwnInverse() {
        final PixelGrid grid = new PixelGridBuilder().set(1, 2, 3, 4).build();
        // Mirroring one axis maps that coordinate c to 15 minus c: x 1 becomes 14, y 2 becomes 13,
        // and z 3 becomes 12.
        assertEquals(4, GridTransforms.mirror(grid, 0, SAME).get(14, 2, 3));
        assertEquals(4, GridTransforms.mirror(grid, 1, SAME).get(1, 13, 3));
        assertEquals(4, GridTransforms.mirror(grid, 2, SAME).get(1, 2, 12));

        final PixelGrid irregular = TestGrids.irregular();
        for (int axis = 0; axis < 3; axis++) {
            assertEquals(irregular, GridTransforms.mirror(GridTransforms.mirror(irregular, axis, SAME), axis, SAME));
        }
    }

    @Test
    void remapsMaterialsButNeverAir() {
        final PixelGrid irregular = TestGrids.irregular();
        final PixelGrid remapped = GridTransforms.mirror(irregular, 0, m -> {
            // The mapping itself asserts that air never reaches it, so air stays air without being
            // passed in.
            assertTrue(m != PixelGrid.AIR, "air is never passed to the mapping");
            return m + 10;
        });
        for (int i = 0; i < PixelGrid.VOLUME; i++) {
            final int before = irregular.get(i);
            // After the X mirror, voxel i is found at x equal to 15 minus i's x, with y and z
            // unchanged.
            final int after = remapped.get(PixelGrid.index(15 - (i & 15), i >> 8, (i >> 4) & 15));
            assertEquals(before == PixelGrid.AIR ? PixelGrid.AIR : before + 10, after);
        }
    }
}
