package com.drarovo.chiseledblocks.item;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Read-only summary of a grid — what it is made of, for tooltips and naming.
 *
 * <p>The result is memoised by the grid itself rather than by the stack holding
 * it, so stacks sharing one carving share one computation, and the weak keys
 * let entries go once the grid is no longer referenced.
 */
public record GridSummary(List<Entry> materials, int filled) {

    /** One material line, with how many pixels of it are carved. */
    public record Entry(BlockState material, int bits) {
    }

    /**
     * Weak keys make the cache compare grids by identity. Equal but distinct grid objects are each
     * summarised separately. At most 4096 summaries are kept.
     */
    private static final Cache<PixelGrid, GridSummary> CACHE =
            CacheBuilder.newBuilder().weakKeys().maximumSize(4096).build();

    public static GridSummary of(PixelGrid grid) {
        try {
            // A failure in compute reaches here wrapped. Only its cause is passed on.
            return CACHE.get(grid, () -> compute(grid));
        } catch (java.util.concurrent.ExecutionException e) {
            // Rethrow the loader's failure unchecked.
            throw new IllegalStateException("Failed to summarise a carving", e.getCause());
        }
    }

    private static GridSummary compute(PixelGrid grid) {
        // Counts are indexed by palette position. A cell value not found in the palette is not
        // counted at all.
        int[] counts = new int[grid.paletteSize()];
        int[] palette = grid.palette();
        for (int i = 0; i < PixelGrid.VOLUME; i++) {
            int material = grid.get(i);
            // Linear palette scan; air (material 0) is counted here but skipped below.
            for (int p = 0; p < palette.length; p++) {
                if (palette[p] == material) {
                    counts[p]++;
                    break;
                }
            }
        }

        List<Entry> entries = new ArrayList<>();
        int filled = 0;
        for (int p = 0; p < palette.length; p++) {
            // Skips air and palette slots that no cell uses.
            if (palette[p] == PixelGrid.AIR || counts[p] <= 0) {
                continue;
            }
            entries.add(new Entry(Materials.state(palette[p]), counts[p]));
            filled += counts[p];
        }
        // The sort is stable, so materials with equal counts keep palette order.
        entries.sort(Comparator.comparingInt(Entry::bits).reversed());
        // The summary is shared through the cache, so its list is immutable.
        return new GridSummary(List.copyOf(entries), filled);
    }

    /** True when no material is carved. */
    public boolean isEmpty() {
        return materials.isEmpty();
    }
}
