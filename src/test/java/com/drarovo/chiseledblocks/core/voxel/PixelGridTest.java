/*
 * Checks the palette-packed grid: the bit width chosen for each palette size, reading back every
 * voxel, and decoding from raw palette and packed longs. It also covers how decoding treats
 * malformed input, value equality whatever edits produced a grid, and how the builder tracks
 * changed indices and keeps earlier builds separate. Grids are compared by content, so equal
 * voxels mean equal grids and equal hashes.
 */
package com.drarovo.chiseledblocks.core.voxel;

import org.junit.jupiter.api.Test;

import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PixelGridTest {

    @Test
    void packsEveryVoxelAndReadsItBackAtTheNarrowestBitWidth() {
        // 17 and 33 materials cross to 5 and 6 bits, where entries no longer divide a word evenly.
        final int[][] cases = {{1, 0}, {2, 1}, {3, 2}, {5, 3}, {16, 4}, {17, 5}, {33, 6}};
        for (final int[] c : cases) {
            final int materials = c[0];
            final int[] voxels = new int[PixelGrid.VOLUME];
            for (int i = 0; i < voxels.length; i++) {
                // Because 7 shares no factor with any of these counts, i times 7 modulo materials
                // hits every residue. The values therefore run over every integer from 101 minus
                // materials up to 100.
                voxels[i] = 100 - (i * 7) % materials;
            }
            final PixelGrid grid = PixelGrid.of(voxels);

            assertEquals(c[1], grid.bitsPerEntry(), materials + " materials");
            final int[] palette = grid.palette();
            assertEquals(materials, palette.length);
            for (int k = 0; k < materials; k++) {
                // The palette is sorted ascending: for 5 materials it is 96 to 100.
                assertEquals(101 - materials + k, palette[k], "palette is sorted");
            }
            for (int i = 0; i < voxels.length; i++) {
                assertEquals(voxels[i], grid.get(i & 15, i >> 8, (i >> 4) & 15));
            }
            assertArrayEquals(voxels, grid.toArray(new int[PixelGrid.VOLUME]));
            // decode rebuilds the full voxel array from the palette, the bit width and the packed
            // longs that the grid exposes.
            assertArrayEquals(voxels, PixelGrid.decode(palette, grid.bitsPerEntry(), grid.packedData()));
        }
    }

    @Test
    void rejectsWrongLengthAndDecodesMalformedDataLeniently() {
        assertThrows(IllegalArgumentException.class, () -> PixelGrid.of(new int[PixelGrid.VOLUME - 1]));

        // Palette index 3 of a two-entry palette reads as AIR; voxels past the short data are AIR.
        final int[] decoded = PixelGrid.decode(new int[] {4, 9}, 2, new long[] {0b11_01_00L});
        assertEquals(4, decoded[0]);
        assertEquals(9, decoded[1]);
        assertEquals(PixelGrid.AIR, decoded[2]);
        assertEquals(PixelGrid.AIR, decoded[PixelGrid.VOLUME - 1]);

        // With 0 bits per entry, every voxel takes the first palette entry, whatever the data.
        assertEquals(4, PixelGrid.decode(new int[] {4, 9}, 0, new long[0])[100]);
        // With an empty palette, even an index of 3 read from all-ones data decodes to 0.
        assertEquals(0, PixelGrid.decode(new int[0], 2, new long[] {-1L})[0]);
        // A 32-bit entry with its top bit set is an index past the palette too.
        assertEquals(PixelGrid.AIR, PixelGrid.decode(new int[] {4, 9}, 32, new long[] {0x8000_0000L})[0]);
    }

    @Test
    void equalContentIsEqualAndHashesAlikeWhateverTheRoute() {
        // The same final content built through different edit orders, including an overwritten 9,
        // must be equal and hash alike.
        final PixelGrid forward = new PixelGridBuilder().set(1, 2, 3, 7).set(4, 5, 6, 2).build();
        final PixelGrid backward = new PixelGridBuilder().set(4, 5, 6, 9).set(4, 5, 6, 2).set(1, 2, 3, 7).build();
        assertEquals(forward, backward);
        assertEquals(forward.hashCode(), backward.hashCode());
        assertNotEquals(forward, forward.toBuilder().set(1, 2, 3, 8).build());

        final int[] uniform = new int[PixelGrid.VOLUME];
        Arrays.fill(uniform, 3);
        // A grid made by filled and one built from a uniform array compare and hash the same.
        assertEquals(PixelGrid.filled(3), PixelGrid.of(uniform));
        assertEquals(PixelGrid.filled(3).hashCode(), PixelGrid.of(uniform).hashCode());
        assertEquals(PixelGrid.filled(PixelGrid.AIR), new PixelGridBuilder().build());
    }

    @Test
    void builderRecordsChangedIndicesAndBuildsIndependentCopies() {
        // A builder started from a grid begins with no recorded changes.
        final PixelGridBuilder builder = PixelGrid.filled(5).toBuilder();
        builder.set(0, 0, 0, 5);
        assertEquals(0, builder.changes(), "writing the current value records nothing");

        // Setting (3, 0, 0) to 6 and back to 5 still records index 3. The fill covers x 0 to 2, y
        // 1 to 2 and z 0 to 1, which is (0, 1, 0) and (1, 1, 0).
        builder.set(3, 0, 0, 6).set(3, 0, 0, 5).fill(0, 1, 0, 2, 2, 1, 8);
        assertArrayEquals(new int[] {3, PixelGrid.index(0, 1, 0), PixelGrid.index(1, 1, 0)}, builder.changedIndices());

        final PixelGrid first = builder.build();
        // Writing (0, 1, 0) back to 5 after a build leaves the change count at 3, so an index
        // already recorded is not counted again.
        builder.set(0, 1, 0, 5);
        assertEquals(8, first.get(0, 1, 0), "an earlier build is unaffected by later edits");
        assertEquals(5, builder.build().get(0, 1, 0));
        assertEquals(3, builder.changes());
    }
}
