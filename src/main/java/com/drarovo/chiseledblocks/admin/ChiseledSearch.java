package com.drarovo.chiseledblocks.admin;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Finds loaded {@link ChiseledBlockEntity} blocks across one level, optionally
 * restricted to carvings that use a given material, and returns them nearest
 * first. {@link ChiseledIndex} already holds every loaded chiseled block, so a
 * search is a walk over that index with a geometric filter applied.
 *
 * <p>No chunk is ever loaded: the index only contains blocks in chunks that are
 * already loaded, so unloaded chunks can neither match nor widen the scan.
 */
public final class ChiseledSearch {

    /**
     * Caps applied by run: a BLOCKS radius is clamped to 1..512 and a CHUNKS radius to 0..32.
     */
    public static final int MAX_RADIUS_BLOCKS = 512;
    public static final int MAX_RADIUS_CHUNKS = 32;

    /** How far the chunk map may span. */
    public static final int MAX_MAP_RADIUS = 16;

    /**
     * Which test run applies to each indexed block; only BLOCKS and CHUNKS read the query's
     * radius.
     */
    public enum Scope {
        /** Within a radius, measured in blocks. */
        BLOCKS,

        /** Within a radius, measured in chunks. */
        CHUNKS,

        /** Everything loaded in a dimension. */
        LOADED,

        /** One chunk. */
        CHUNK;

        /**
         * Wraps any int, negative ones included, onto a constant: -1 gives CHUNK and 4 gives
         * BLOCKS.
         */
        public static Scope byOrdinal(int ordinal) {
            Scope[] all = values();
            return all[Math.floorMod(ordinal, all.length)];
        }
    }

    /**
     * chunkX and chunkZ are read only for CHUNK scope, and radius only for BLOCKS and CHUNKS. A
     * null material matches every carving.
     */
    public record Query(Scope scope, int radius, int chunkX, int chunkZ, @Nullable Block material) {
        public static Query blocks(int radius, @Nullable Block material) {
            return new Query(Scope.BLOCKS, radius, 0, 0, material);
        }

        public static Query chunks(int radius, @Nullable Block material) {
            return new Query(Scope.CHUNKS, radius, 0, 0, material);
        }

        public static Query loaded(@Nullable Block material) {
            return new Query(Scope.LOADED, 0, 0, 0, material);
        }

    }

    private ChiseledSearch() {}

    /** Matches nearest the centre; never loads a chunk. */
    public static List<ChiseledBlockEntity> run(ServerLevel level, Vec3 centre, Query query) {
        ChunkPos centreChunk = new ChunkPos(BlockPos.containing(centre));
        int radius = switch (query.scope()) {
            // BLOCKS never searches below a radius of 1, so a request of 0 still finds blocks
            // within one block of the centre.
            case BLOCKS -> Math.clamp(query.radius(), 1, MAX_RADIUS_BLOCKS);
            case CHUNKS -> Math.clamp(query.radius(), 0, MAX_RADIUS_CHUNKS);
            default -> 0;
        };
        // Squared once so each block is tested by squared distance, with no square root per block.
        double radiusSqr = (double) radius * radius;

        List<ChiseledBlockEntity> found = new ArrayList<>();
        for (ChiseledBlockEntity carved : ChiseledIndex.loaded(level)) {
            BlockPos pos = carved.getBlockPos();
            boolean inScope = switch (query.scope()) {
                case BLOCKS -> pos.getCenter().distanceToSqr(centre) <= radiusSqr;
                // A shift by 4 is floor division by 16, so negative coordinates land in the right
                // chunk: x = -1 gives chunk -1. The test covers a square of side 2r+1 chunks.
                case CHUNKS -> Math.abs((pos.getX() >> 4) - centreChunk.x) <= radius
                        && Math.abs((pos.getZ() >> 4) - centreChunk.z) <= radius;
                case LOADED -> true;
                case CHUNK -> (pos.getX() >> 4) == query.chunkX() && (pos.getZ() >> 4) == query.chunkZ();
            };
            if (!inScope) continue;
            if (query.material() != null && !contains(carved.getGrid(), query.material())) continue;
            found.add(carved);
        }

        // The nearest block centre comes first. List.sort is stable, so ties keep the index's
        // order.
        found.sort(Comparator.comparingDouble(c -> c.getBlockPos().getCenter().distanceToSqr(centre)));
        return found;
    }

    /** Does any entry of the palette use this block? Air is skipped. */
    public static boolean contains(PixelGrid grid, Block material) {
        for (int i = 0; i < grid.paletteSize(); i++) {
            int id = grid.paletteEntry(i);
            // Palette id 0 is air and never matches, so an all-air grid matches no material.
            if (id != PixelGrid.AIR && Materials.state(id).is(material)) return true;
        }
        return false;
    }

    /** Distinct blocks a carving uses, in palette order, air excluded. */
    public static List<Block> materials(PixelGrid grid) {
        List<Block> blocks = new ArrayList<>(grid.paletteSize());
        for (int i = 0; i < grid.paletteSize(); i++) {
            int id = grid.paletteEntry(i);
            if (id == PixelGrid.AIR) continue;
            Block block = Materials.state(id).getBlock();
            // Different states of the same block collapse into one entry.
            if (!blocks.contains(block)) blocks.add(block);
        }
        return blocks;
    }

    // -------------------------------------------------------------- chunk map

    /**
     * A square of chunks centred on a position.
     *
     * <p>Chunks are stored in flat arrays; a side is at most 33. Cell `(cx, cz)` lives at
     * `(cz - centreZ + radius) * side + (cx - centreX + radius)`.
     */
    public record ChunkMap(int centreX, int centreZ, int radius, boolean[] loaded, int[] counts, BlockPos[] nearest) {
        /**
         * With radius clamped to 1..16 by map, the side is 3..33.
         */
        public int side() {
            return radius * 2 + 1;
        }

        public int cell(int cx, int cz) {
            // Example: with radius 1 and centre (5, 5), chunk (4, 4) is cell 0 and chunk (6, 6) is
            // cell 8.
            return (cz - centreZ + radius) * side() + (cx - centreX + radius);
        }

        public int total() {
            int sum = 0;
            for (int c : counts) sum += c;
            return sum;
        }

    }

    public static ChunkMap map(ServerLevel level, Vec3 centre, int requestedRadius) {
        // A requested radius below 1 still maps a 3x3 square.
        int radius = Math.clamp(requestedRadius, 1, MAX_MAP_RADIUS);
        ChunkPos centreChunk = new ChunkPos(BlockPos.containing(centre));
        int side = radius * 2 + 1;
        ChunkMap map = new ChunkMap(centreChunk.x, centreChunk.z, radius,
                new boolean[side * side], new int[side * side], new BlockPos[side * side]);

        for (int dz = 0; dz < side; dz++) {
            for (int dx = 0; dx < side; dx++) {
                // Filled row by row in the same layout as cell(), so dz * side + dx equals
                // cell(centreX - radius + dx, centreZ - radius + dz).
                map.loaded()[dz * side + dx] = level.hasChunk(
                        centreChunk.x - radius + dx, centreChunk.z - radius + dz);
            }
        }

        // This CHUNKS query uses the same centre chunk and radius as the map, so every result
        // falls inside the square and its cell index is in range. Because run returns nearest
        // first, the first block seen in a cell is that cell's nearest.
        for (ChiseledBlockEntity carved : run(level, centre, Query.chunks(radius, null))) {
            BlockPos pos = carved.getBlockPos();
            int idx = map.cell(pos.getX() >> 4, pos.getZ() >> 4);
            map.counts()[idx]++;
            if (map.nearest()[idx] == null) map.nearest()[idx] = pos;
        }
        return map;
    }
}
