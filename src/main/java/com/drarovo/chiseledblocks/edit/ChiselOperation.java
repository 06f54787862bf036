package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.core.edit.ChiselShape;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.ChiselSettings;

import java.util.BitSet;
import java.util.function.IntPredicate;
import java.util.function.IntUnaryOperator;

/**
 * The geometry of a chisel stroke, and nothing but that.
 * <p>
 * Given a brush (mode, size), a symmetry and a clicked face, it visits every grid index the
 * result shaves away and lets the caller decide what "away" means.
 */
public final class ChiselOperation {
    private ChiselOperation() {
    }

    /** Receives one affected voxel and whatever it is made of. */
    @FunctionalInterface
    public interface Removal {
        void remove(int index, int material);
    }

    /**
     * Enumerates the brush footprint around the clicked voxel, mirrors it through the symmetry
     * and removes every voxel that actually holds a material accepted by {@code cuttable}.
     * Coincident mirror images are visited only once.
     *
     * @param materialAt material id of an absolute voxel index, or 0 for air
     * @param cuttable   whether the tool being used may take this material at all
     * @return how many voxels were actually removed, across all symmetry images
     */
    public static int apply(ChiselSettings settings, Symmetry symmetry, int voxelIndex, Face face,
                            IntUnaryOperator materialAt, IntPredicate cuttable, Removal removal) {
        // One bit per voxel of the 16x16x16 grid. It dedupes images produced by the brush and the
        // symmetry alike.
        var visited = new BitSet(PixelGrid.VOLUME);
        // A one-element array lets the nested lambdas count.
        int[] removed = {0};
        // The packed index is passed as bits 0-3, then bits 8 and up, then bits 4-7. For example,
        // 0x2A5 gives 5, 2, 10.
        ChiselShape.forEach(settings.mode(), settings.size(), voxelIndex & 0xF, voxelIndex >> 8, (voxelIndex >> 4) & 0xF, face, index ->
                symmetry.forEachImage(index, image -> {
                    // An image is marked even when it turns out to be air or uncuttable, so it is
                    // never read twice.
                    if (visited.get(image)) return;
                    visited.set(image);
                    int material = materialAt.applyAsInt(image);
                    if (material == PixelGrid.AIR || !cuttable.test(material)) return;
                    removal.remove(image, material);
                    removed[0]++;
                }));
        return removed[0];
    }
}
