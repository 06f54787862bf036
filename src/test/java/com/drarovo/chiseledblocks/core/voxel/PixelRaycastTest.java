/*
 * Checks the ray cast through a pixel grid: the first voxel the predicate accepts, the face the
 * ray enters through, and the distance along the ray. Distance is measured in multiples of the
 * direction vector, which is not normalised. Misses return null when the ray runs past
 * maxDistance, never meets an accepted voxel, points away, or runs parallel outside the grid.
 */
package com.drarovo.chiseledblocks.core.voxel;

import org.junit.jupiter.api.Test;

import java.util.function.IntPredicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class PixelRaycastTest {

    private static final IntPredicate SOLID = m -> true;

    // Two voxels on the row y = 3, z = 7: material 1 at x = 5, material 2 at x = 9.
    private final PixelGrid grid = new PixelGridBuilder().set(5, 3, 7, 1).set(9, 3, 7, 2).build();

    @Test
    void findsTheFirstSolidVoxelAndTheFaceItEntersThrough() {
        // From x -2 moving +x, the ray reaches voxel 5's west boundary at x 5 after 7 units.
        assertEquals(new PixelRaycast.Hit(5, 3, 7, Face.WEST, 7.0),
            PixelRaycast.cast(grid, -2, 3.5, 7.5, 1, 0, 0, 100, SOLID));
        assertEquals(new PixelRaycast.Hit(5, 3, 7, Face.WEST, 4.5),
            PixelRaycast.cast(grid, 0.5, 3.5, 7.5, 1, 0, 0, 100, SOLID), "origin inside the grid");
        // From x 16 moving -x, the ray meets voxel 9's east side at x 10, which is 6 units away.
        assertEquals(new PixelRaycast.Hit(9, 3, 7, Face.EAST, 6.0),
            PixelRaycast.cast(grid, 16, 3.5, 7.5, -1, 0, 0, 100, SOLID));
        // From y 20 moving down, the ray meets the top of voxel y 3 at y 4, which is 16 units
        // away.
        assertEquals(new PixelRaycast.Hit(5, 3, 7, Face.UP, 16.0),
            PixelRaycast.cast(grid, 5.5, 20, 7.5, 0, -1, 0, 100, SOLID));
        // Diagonal: crosses into the voxel over its lower Y boundary last.
        assertEquals(new PixelRaycast.Hit(5, 3, 7, Face.DOWN, 3.0),
            PixelRaycast.cast(grid, 2.5, 0, 7.5, 1, 1, 0, 100, SOLID));
    }

    @Test
    void skipsNonSolidVoxelsAndReportsMisses() {
        // With only material 2 accepted, the ray passes voxel 5 and hits voxel 9's west side at x
        // 9, which is 11 units from x -2.
        assertEquals(new PixelRaycast.Hit(9, 3, 7, Face.WEST, 11.0),
            PixelRaycast.cast(grid, -2, 3.5, 7.5, 1, 0, 0, 100, m -> m == 2));
        // The hit at 7 lies beyond the 6.5 limit.
        assertNull(PixelRaycast.cast(grid, -2, 3.5, 7.5, 1, 0, 0, 6.5, SOLID), "beyond maxDistance");
        assertNull(PixelRaycast.cast(grid, -2, 4.5, 7.5, 1, 0, 0, 100, SOLID), "row without voxels");
        assertNull(PixelRaycast.cast(grid, -2, 3.5, 7.5, -1, 0, 0, 100, SOLID), "pointing away");
        // At y 20 the ray runs along x and never enters the grid's y range.
        assertNull(PixelRaycast.cast(grid, -2, 20, 7.5, 1, 0, 0, 100, SOLID), "parallel outside the slab");
    }
}
