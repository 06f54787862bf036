package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.metrics.Metrics;
import com.drarovo.chiseledblocks.network.GridDeltaPayload;
import com.drarovo.chiseledblocks.network.GridFullPayload;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Collects edits to chiseled blocks during a tick and flushes each touched block exactly once.
 * <p>
 * The same block can be hit many times within a single tick. Here, edits accumulate in their
 * block entity and the grid is built, stored and sent to tracking players once, at the end of
 * the tick.
 * <p>
 * Two separate queues live here:
 * <ul>
 *     <li><b>dirty</b> - block entities with a pending grid edit awaiting flush</li>
 *     <li><b>empty checks</b> - block entities to be removed at the end of the tick if their
 *     grid has become empty</li>
 * </ul>
 */
public final class EditBatcher {
    /**
     * A set collapses repeated enqueues, so each entity flushes once per tick. Linked order keeps
     * flushes in first-touch order.
     */
    private static final Set<ChiseledBlockEntity> DIRTY = new LinkedHashSet<>();
    private static final Set<ChiseledBlockEntity> EMPTY_CHECKS = new LinkedHashSet<>();

    private EditBatcher() {
    }

    /** Queues a block entity with a pending edit for the end-of-tick flush. */
    public static void enqueue(ChiseledBlockEntity blockEntity) {
        DIRTY.add(blockEntity);
    }

    /** Queues a check whether the block is empty; the removal itself happens at the end of the tick. */
    public static void checkEmpty(ChiseledBlockEntity blockEntity) {
        EMPTY_CHECKS.add(blockEntity);
    }

    public static void onServerTickPost(ServerTickEvent.Post event) {
        if (!Metrics.ENABLED) { flushTick(); return; }
        var start = System.nanoTime();
        flushTick();
        Metrics.FLUSH_NANOS.addAndGet(System.nanoTime() - start);
        Metrics.FLUSH_TICKS.incrementAndGet();
    }

    private static void flushTick() {
        // Empty checks run before the flush. An entity removed here is then skipped by its own
        // flush through the isRemoved test.
        if (!EMPTY_CHECKS.isEmpty()) {
            // Copied, then cleared, so checks queued by the removals themselves wait for the next
            // tick.
            var checks = EMPTY_CHECKS.toArray(ChiseledBlockEntity[]::new);
            EMPTY_CHECKS.clear();
            for (var blockEntity : checks) {
                if (blockEntity.isRemoved() || !blockEntity.effectiveGrid().isEmpty()) continue;
                if (blockEntity.getLevel() instanceof ServerLevel level)
                    level.removeBlock(blockEntity.getBlockPos(), false);
            }
        }

        if (DIRTY.isEmpty()) return;
        // Copied first so that edits enqueued during the flush wait for the next tick.
        var batch = DIRTY.toArray(ChiseledBlockEntity[]::new);
        DIRTY.clear();
        for (var blockEntity : batch) {
            // Profiling needs a level to attribute the time to. Without one, or when profiling is
            // off, the flush runs untimed.
            if (!BlockProfiler.active || blockEntity.getLevel() == null) { flush(blockEntity); continue; }
            var timerStart = System.nanoTime();
            flush(blockEntity);
            BlockProfiler.record(blockEntity.getLevel(), blockEntity.getBlockPos(), BlockProfiler.Kind.APPLY, System.nanoTime() - timerStart);
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // The queues are static, so they are emptied when the server stops to avoid carrying
        // entities into the next server run.
        DIRTY.clear();
        EMPTY_CHECKS.clear();
    }

    private static void flush(ChiseledBlockEntity blockEntity) {
        // Null when nothing is pending, for example after BlockSnapshot.apply already took the
        // builder.
        var builder = blockEntity.takePending();
        if (builder == null || blockEntity.isRemoved()
                || !(blockEntity.getLevel() instanceof ServerLevel level)) return;

        var before = blockEntity.getGrid();
        var after = builder.build();
        // An edit that restored the same grid stores and sends nothing.
        if (after.equals(before)) return;
        var pos = blockEntity.getBlockPos();

        if (after.isEmpty()) {
            // Turning into air or a plain block replaces the entity, so none of the grid storing
            // or sending below happens.
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
            return;
        }

        if (after.isUniformSolid()) {
            // Uniformly filled again - the block becomes the plain material block.
            level.setBlock(pos, Materials.state(after.paletteEntry(0)), Block.UPDATE_ALL);
            return;
        }

        blockEntity.setGrid(after);
        PacketDistributor.sendToPlayersTrackingChunk(level, new ChunkPos(pos), update(pos, builder, after));
        ChiseledBlockEntity.notifyNeighbours(level, pos, blockEntity.getBlockState());
    }

    /** Picks the cheaper wire encoding: fine strokes send deltas, wholesale edits the full grid. */
    private static CustomPacketPayload update(BlockPos pos, PixelGridBuilder builder, PixelGrid after) {
        var changed = builder.changedIndices();
        // A delta is costed at four bytes per changed index. With 100 changes that is 400 bytes,
        // so a delta is sent only if the full payload is larger.
        if (changed.length * Integer.BYTES < after.payloadBytes())
            return new GridDeltaPayload(pos, changed, changedMaterials(builder, changed), after.hashCode());
        return GridFullPayload.of(pos, after);
    }

    private static int[] changedMaterials(PixelGridBuilder builder, int[] changed) {
        int[] materials = new int[changed.length];
        // Read from the builder, so these are the post-edit materials.
        for (int i = 0; i < changed.length; i++) materials[i] = builder.get(changed[i]);
        return materials;
    }
}
