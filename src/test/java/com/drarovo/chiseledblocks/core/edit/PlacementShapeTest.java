/*
 * Checks the voxel paths of the placement modes between a start and an end corner, in world voxel
 * coordinates that may be negative. Every visit also checks that count agrees with the number of
 * voxels forEach yields. The fits cases test the voxel limit at its exact edge, and the last test
 * checks that huge spans are never accepted because a multiplication wrapped around.
 */
package com.drarovo.chiseledblocks.core.edit;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlacementShapeTest {

    private static final int[] ORIGIN = {0, 0, 0};

    @Test
    void singleAndDrawGiveTheStartAlone() {
        // Both modes ignore the end corner and the axis entirely.
        for (final PlacementMode mode : new PlacementMode[] {PlacementMode.SINGLE, PlacementMode.DRAW}) {
            assertEquals(List.of(List.of(4, -5, 6)), visit(mode, new int[] {4, -5, 6}, new int[] {40, 50, 60}, 0));
        }
    }

    @Test
    void lineStepsOneVoxelAlongItsLongestAxis() {
        // The line is inclusive at both ends, so 0 to 47 gives 48 voxels, visited in order with no
        // gaps.
        final List<List<Integer>> line = visit(PlacementMode.LINE, ORIGIN, new int[] {47, 0, 0}, 0);
        assertEquals(48, line.size());
        for (int i = 0; i < line.size(); i++) {
            assertEquals(List.of(i, 0, 0), line.get(i));
        }

        // Spans are 10 on x, 4 on y and 7 on z. X is the longest, so the line takes 11 steps of +1
        // in x, and y and z move by at most 1 per step, ending exactly at the end corner.
        final List<List<Integer>> diagonal = visit(PlacementMode.LINE, new int[] {-3, 2, 9}, new int[] {7, -2, 2}, 0);
        assertEquals(11, diagonal.size());
        assertEquals(List.of(-3, 2, 9), diagonal.get(0));
        assertEquals(List.of(7, -2, 2), diagonal.get(10));
        for (int i = 1; i < diagonal.size(); i++) {
            assertEquals(diagonal.get(i - 1).get(0) + 1, diagonal.get(i).get(0));
            for (int axis = 1; axis < 3; axis++) {
                assertTrue(Math.abs(diagonal.get(i).get(axis) - diagonal.get(i - 1).get(axis)) <= 1);
            }
        }
    }

    @Test
    void planeIsOneVoxelThickAtTheStartOfItsAxis() {
        // Axis 1 is Y: x and z each span 0 to 15 (16 times 16 is 256, with no duplicates), and
        // every voxel stays at the start's y of 0 even though the end's y is 9.
        final List<List<Integer>> plane = visit(PlacementMode.PLANE, ORIGIN, new int[] {15, 9, 15}, 1);
        assertEquals(256, plane.size());
        assertEquals(256, new HashSet<>(plane).size());
        plane.forEach(voxel -> assertEquals(0, voxel.get(1)));
    }

    @Test
    void boxIsInclusiveInEitherCornerOrderWithNegativeCoordinates() {
        // The corners are given high to low on x and low to high on y and z, yet the box still
        // covers the inclusive range on each axis, 3 by 3 by 3.
        final List<List<Integer>> box = visit(PlacementMode.BOX, new int[] {1, -1, -2}, new int[] {-1, 1, -4}, 0);
        assertEquals(27, box.size());
        assertEquals(27, new HashSet<>(box).size());
        box.forEach(voxel -> {
            assertTrue(voxel.get(0) >= -1 && voxel.get(0) <= 1);
            assertTrue(voxel.get(1) >= -1 && voxel.get(1) <= 1);
            assertTrue(voxel.get(2) >= -4 && voxel.get(2) <= -2);
        });
    }

    @Test
    void fitsOnlyUpToTheVoxelLimit() {
        // A 16 by 16 by 64 box holds exactly 16384 voxels and fits. With z to 64 the box grows to
        // 16 by 16 by 65, or 16640 voxels, and does not fit.
        assertTrue(PlacementShape.fits(PlacementMode.BOX, ORIGIN, new int[] {15, 15, 63}, 0), "exactly 16384");
        assertFalse(PlacementShape.fits(PlacementMode.BOX, ORIGIN, new int[] {15, 15, 64}, 0));
        // A line from 0 to 16384 holds 16385 voxels, one over the limit.
        assertFalse(PlacementShape.fits(PlacementMode.LINE, ORIGIN, new int[] {16384, 0, 0}, 0));
        // A plane from 0 to 128 on x and z is 129 by 129, or 16641 voxels.
        assertFalse(PlacementShape.fits(PlacementMode.PLANE, ORIGIN, new int[] {128, 5, 128}, 1));
    }

    @Test
    void extremeClientCoordinatesNeverFit() {
        // Spans of 2^32 per axis: their product must not wrap around to a small count.
        final int[] near = {Integer.MIN_VALUE, Integer.MIN_VALUE, 0};
        // With the maximum minus the minimum plus 1 on x and y, each span is 2 to the 32. Their
        // product, 2 to the 64, would wrap a long to 0 and pass a plain comparison.
        final int[] far = {Integer.MAX_VALUE, Integer.MAX_VALUE, 0};
        assertAll(
            () -> assertFalse(PlacementShape.fits(PlacementMode.LINE, near, far, 2), "LINE"),
            () -> assertFalse(PlacementShape.fits(PlacementMode.BOX, near, far, 0), "BOX"),
            () -> assertFalse(PlacementShape.fits(PlacementMode.PLANE, near, far, 2), "PLANE"),
            () -> assertTrue(PlacementShape.fits(PlacementMode.SINGLE, near, far, 0), "SINGLE"));
    }

    /**
     * Runs forEach, checks that count predicts the same number of voxels, and returns the voxels
     * as (x, y, z) lists in visiting order.
     */
    private static List<List<Integer>> visit(final PlacementMode mode, final int[] start, final int[] end, final int axis) {
        final List<List<Integer>> voxels = new ArrayList<>();
        PlacementShape.forEach(mode, start, end, axis, (x, y, z) -> voxels.add(List.of(x, y, z)));
        assertEquals(PlacementShape.count(mode, start, end, axis), voxels.size(), "count matches the visit");
        return voxels;
    }
}
