/*
 * Checks that merging a grid's voxels into boxes covers exactly the voxels the predicate accepts.
 * Each box is drawn into a per-voxel counter, and every accepted voxel must be counted once and
 * every other voxel never. The uniform cases pin down the whole-block box and the empty results.
 */
package com.drarovo.chiseledblocks.core.voxel;

import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.function.IntPredicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BoxMergerTest {

    @Test
    void boxesCoverExactlyTheMatchingVoxelsWithoutOverlap() {
        final PixelGrid grid = TestGrids.irregular();
        // Only material 1 is merged, so the voxels of material 2 in the irregular grid must stay
        // uncovered.
        final IntPredicate include = m -> m == 1;
        final List<BoxMerger.Box> boxes = BoxMerger.merge(grid, include);

        // A voxel counted twice would mean two boxes overlap, and a count of zero for an accepted
        // voxel would mean a gap.
        final int[] covered = new int[PixelGrid.VOLUME];
        for (final BoxMerger.Box box : boxes) {
            for (int y = box.minY(); y < box.maxY(); y++) {
                for (int z = box.minZ(); z < box.maxZ(); z++) {
                    for (int x = box.minX(); x < box.maxX(); x++) {
                        covered[PixelGrid.index(x, y, z)]++;
                    }
                }
            }
        }
        for (int i = 0; i < PixelGrid.VOLUME; i++) {
            assertEquals(include.test(grid.get(i)) ? 1 : 0, covered[i], "voxel " + i);
        }
        // Fewer boxes than filled voxels shows that neighbours were joined and not emitted one box
        // per voxel.
        assertTrue(boxes.size() < grid.filledCount(), "neighbouring voxels merge");
    }

    @Test
    void uniformGridIsOneFullBoxOrNothing() {
        // A full grid whose material is accepted merges into one box spanning 0 to 16 on every
        // axis.
        assertEquals(List.of(new BoxMerger.Box(0, 0, 0, 16, 16, 16)), BoxMerger.merge(PixelGrid.filled(3), m -> true));
        assertEquals(List.of(), BoxMerger.merge(PixelGrid.filled(3), m -> false));
        // An air grid yields no boxes even with an accept-all predicate, so air is never included.
        assertEquals(List.of(), BoxMerger.merge(PixelGrid.filled(PixelGrid.AIR), m -> true));
    }
}
