/*
 * Checks the greedy mesher against a brute-force count of visible faces. Each emitted quad is
 * expanded back into the voxels it covers, per face direction, and every voxel face must be
 * covered exactly once if it shows and never if it does not. A face shows when its neighbour is
 * outside the grid, air, or a different material that is not opaque.
 */
package com.drarovo.chiseledblocks.core.voxel;

import org.junit.jupiter.api.Test;

import java.util.function.IntPredicate;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class GreedyMesherTest {

    /** Material 1 is opaque, material 2 is see-through like glass. */
    private static final IntPredicate OPAQUE = m -> m == 1;

    @Test
    void coversEveryExposedFaceExactlyOnce() {
        assertCoversExposedFaces(TestGrids.irregular());
        // Opaque 1 next to see-through 2 next to 2: the face between 1 and 2 shows on the 1 side
        // only, and the face between the two 2 voxels hides.
        assertCoversExposedFaces(new PixelGridBuilder().set(0, 0, 0, 1).set(1, 0, 0, 2).set(2, 0, 0, 2).build());
        assertCoversExposedFaces(PixelGrid.filled(2));
    }

    @Test
    void emptyGridEmitsNothing() {
        // mesh returns the number of quads emitted. With only air the callback must never run and
        // the count is 0.
        assertEquals(0, new GreedyMesher().mesh(PixelGrid.filled(PixelGrid.AIR), OPAQUE, (f, m, d, u0, v0, u1, v1, o) -> {
            throw new AssertionError("no quad expected");
        }));
    }

    private static void assertCoversExposedFaces(PixelGrid grid) {
        final int[][] covered = new int[6][PixelGrid.VOLUME];
        final int[] area = new int[1];
        final int quads = new GreedyMesher().mesh(grid, OPAQUE, (face, material, depth, u0, v0, u1, v1, outer) -> {
            // depth is the plane a quad lies on, so for a positive face the voxel is one below it.
            // For example, the UP face of a voxel at y 4 lies at depth 5.
            final int slice = face.positive ? depth - 1 : depth;
            // outer must be true exactly when the neighbour across the face is outside 0 to 15.
            assertEquals(slice + face.step() < 0 || slice + face.step() > 15, outer);
            final int[] pos = new int[3];
            pos[face.axis] = slice;
            for (int u = u0; u < u1; u++) {
                for (int v = v0; v < v1; v++) {
                    // u and v run over the two axes across the face, as uAxis and vAxis report
                    // them.
                    pos[GreedyMesher.uAxis(face.axis)] = u;
                    pos[GreedyMesher.vAxis(face.axis)] = v;
                    // Every cell under a quad must hold the material the quad reports.
                    assertEquals(material, grid.get(pos[0], pos[1], pos[2]));
                    covered[face.ordinal()][PixelGrid.index(pos[0], pos[1], pos[2])]++;
                    area[0]++;
                }
            }
        });
        assertTrue(quads > 0);

        int exposed = 0;
        for (final Face face : Face.values()) {
            for (int i = 0; i < PixelGrid.VOLUME; i++) {
                // Index layout: x is the low 4 bits, z the next 4 bits, and y from bit 8 up.
                final int[] pos = {i & 15, i >> 8, (i >> 4) & 15};
                final int material = grid.get(i);
                pos[face.axis] += face.step();
                final boolean outside = pos[face.axis] < 0 || pos[face.axis] > 15;
                final int other = outside ? PixelGrid.AIR : grid.get(pos[0], pos[1], pos[2]);
                // A face of a non-air voxel shows when its neighbour is outside, air, or a
                // different material that is not opaque. Glass next to glass stays hidden, and
                // glass next to stone shows only on the glass side.
                final boolean shows = material != PixelGrid.AIR
                    && (outside || other == PixelGrid.AIR || other != material && !OPAQUE.test(other));
                exposed += shows ? 1 : 0;
                assertEquals(shows ? 1 : 0, covered[face.ordinal()][i], face + " of voxel " + i);
            }
        }
        // The summed quad area must equal the number of showing faces.
        assertEquals(exposed, area[0]);
    }
}
