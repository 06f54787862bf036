package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * The restorable content of one block position, as used by undo and redo. That is either a
 * plain {@linkplain #of(BlockState) block state} or a {@linkplain #of(PixelGrid) carved} grid.
 * <p>
 * Empty and uniformly solid grids are captured as plain block states (air or their material),
 * so only a genuinely carved block is held as a grid.
 * <p>
 * Immutable. Grids are the interned {@link ChiseledBlockEntity#INTERNER canonical} instances, so a
 * snapshot held by many history entries costs one pointer, not a payload each.
 *
 * @param plain      the captured block state, for a snapshot that is not a grid; {@code null}
 *                   otherwise
 * @param grid       the captured carved grid, or {@code null} when {@link #plain} is set
 */
public record BlockSnapshot(@Nullable BlockState plain, @Nullable PixelGrid grid) {
    /** A snapshot of an ordinary (un-carved) block state, restored by placing it back. */
    public static BlockSnapshot of(BlockState state) {
        // Only the state is kept, so {@code grid} is null and apply takes the placement branch.
        return new BlockSnapshot(state, null);
    }

    /** A snapshot holding the canonical instance of {@code grid}; empty and uniform grids become
     * plain air or their material instead. */
    public static BlockSnapshot of(PixelGrid grid) {
        // Normalising here makes a fully carved-away block and plain air equal snapshots, which
        // the history's "still in place" checks compare with equals.
        if (grid.isEmpty()) return of(Blocks.AIR.defaultBlockState());
        if (grid.isUniformSolid()) return of(Materials.state(grid.paletteEntry(0)));
        // Interning gives identical carved grids one shared instance across all history entries.
        return new BlockSnapshot(null, ChiseledBlockEntity.INTERNER.intern(grid));
    }

    /** The snapshot of whatever currently occupies {@code pos}. */
    public static BlockSnapshot current(ServerLevel level, BlockPos pos) {
        // Routed through of(PixelGrid), so a chiseled block whose grid is empty or uniform
        // snapshots the same as the matching plain block.
        if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity be) return of(be.effectiveGrid());
        return of(level.getBlockState(pos));
    }

    /** Puts this content back at {@code pos}. */
    public void apply(ServerLevel level, BlockPos pos) {
        if (grid != null) {
            if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity be) {
                be.edit(editor -> {
                    // Every one of the 4096 voxels is overwritten in the existing entity, so the
                    // entity stays in place instead of being replaced.
                    for (int i = 0; i < PixelGrid.VOLUME; i++)
                        editor.set(i, grid.get(i));
                });
            } else {
                ChiseledBlockEntity.place(level, pos, grid);
            }
            // A grid snapshot never reaches the plain-state placement below.
            return;
        }
        // Drop any batched edit still pending on the entity before the block is replaced.
        if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity be) be.takePending();
        level.setBlock(pos, plain, Block.UPDATE_ALL);
    }

    /** The captured block state, or {@code null} when this snapshot is a carved grid. */
    @Override
    public @Nullable BlockState plain() {
        return plain;
    }

    /** The captured carved grid, or {@code null} when this snapshot is a plain block state. */
    @Override
    public @Nullable PixelGrid grid() {
        return grid;
    }
}
