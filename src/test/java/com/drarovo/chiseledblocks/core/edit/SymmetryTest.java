/*
 * Checks that each symmetry yields the original index first and then every mirror image exactly
 * once. Mirroring reflects a coordinate as 15 minus it. The test voxel is (3, 5, 14), so X gives
 * 12, Y gives 10 and Z gives 1.
 */
package com.drarovo.chiseledblocks.core.edit;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SymmetryTest {

    @Test
    void yieldsTheOriginalFirstThenEachMirrorImageOnce() {
        final int x = 3;
        final int y = 5;
        final int z = 14;
        assertImages(Symmetry.NONE, Set.of());
        assertImages(Symmetry.X, Set.of(PixelGrid.index(12, y, z)));
        assertImages(Symmetry.Y, Set.of(PixelGrid.index(x, 10, z)));
        assertImages(Symmetry.Z, Set.of(PixelGrid.index(x, y, 1)));
        // XZ yields three images: the X mirror, the Z mirror, and both mirrors together at (12, 5,
        // 1).
        assertImages(Symmetry.XZ, Set.of(PixelGrid.index(12, y, z), PixelGrid.index(x, y, 1), PixelGrid.index(12, y, 1)));
    }

    private static void assertImages(final Symmetry symmetry, final Set<Integer> mirrors) {
        final int index = PixelGrid.index(3, 5, 14);
        final List<Integer> images = new ArrayList<>();
        // forEachImage passes each image index to the consumer.
        symmetry.forEachImage(index, images::add);
        assertEquals(index, images.get(0), symmetry + " passes the original first");
        assertEquals(mirrors, new HashSet<>(images.subList(1, images.size())), symmetry.name());
        // Comparing as a set alone would hide a repeated image, so the total count is checked as
        // well.
        assertEquals(mirrors.size() + 1, images.size(), symmetry + " yields no duplicates");
    }
}
