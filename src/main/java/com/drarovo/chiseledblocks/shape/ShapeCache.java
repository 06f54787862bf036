package com.drarovo.chiseledblocks.shape;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.concurrent.ExecutionException;

import net.minecraft.world.phys.shapes.BitSetDiscreteVoxelShape;
import net.minecraft.world.phys.shapes.CubeVoxelShape;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Cache that maps {@link PixelGrid}s to their {@link VoxelShape}s.
 * <p>
 * Weak keys so unused shapes can be collected, with a capped size.
 */
public final class ShapeCache {
    /**
     * Guava weak keys compare by identity, so two equal grids that are separate objects get
     * separate entries.
     */
    private static final Cache<PixelGrid, VoxelShape> CACHE =
            CacheBuilder.newBuilder().weakKeys().maximumSize(16384).build();

    private ShapeCache() {}

    /**
     * @return the {@link VoxelShape} for the given {@link PixelGrid}.
     */
    public static VoxelShape get(PixelGrid grid) {
        // Empty and fully solid grids return the shared shapes and never enter the cache.
        if (grid.isEmpty()) {
            return Shapes.empty();
        }
        if (grid.isUniformSolid()) {
            return Shapes.block();
        }

        try {
            return CACHE.get(grid, () -> build(grid));
        } catch (ExecutionException e) {
            throw new IllegalStateException("Failed to build carved block shape", e.getCause());
        }
    }

    private static VoxelShape build(PixelGrid grid) {
        int size = PixelGrid.SIZE;

        BitSetDiscreteVoxelShape discrete = new BitSetDiscreteVoxelShape(size, size, size);
        for (int i = 0; i < PixelGrid.VOLUME; i++) {
            // Any non-air voxel is solid. For example, i = 291 (0x123) fills x = 3, y = 1, z = 2.
            if (grid.get(i) != PixelGrid.AIR) {
                // index layout: x in the low 4 bits, z in the middle 4 bits, y in the high 4 bits
                discrete.fill(i & 0xf, i >> 8, (i >> 4) & 0xf);
            }
        }
        return new CubeVoxelShape(discrete);
    }
}
