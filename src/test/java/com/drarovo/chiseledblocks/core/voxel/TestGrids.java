package com.drarovo.chiseledblocks.core.voxel;

import java.util.Random;

/** Shared irregular fixture: a solid block of material 1 with scattered voxels of 1 and 2. */
final class TestGrids {

    private TestGrids() {
    }

    static PixelGrid irregular() {
        final PixelGridBuilder builder = new PixelGridBuilder().fill(2, 2, 2, 10, 6, 9, 1);
        final Random random = new Random(42);
        for (int i = 0; i < PixelGrid.VOLUME; i++) {
            final int roll = random.nextInt(10);
            if (roll < 2) {
                builder.set(i, 1 + roll);
            }
        }
        return builder.build();
    }
}
