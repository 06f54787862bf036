package com.drarovo.chiseledblocks.block;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Resolves numeric block state ids back to block states, and decides what counts
 * as a carvable material.
 */
public final class Materials {

    /** State id 0 is air, which also marks an empty voxel; it is never opaque. */
    public static final IntPredicate OPAQUE =
            id -> id != PixelGrid.AIR && state(id).canOcclude();

    private Materials() {}

    /** Global block state id. */
    public static int id(BlockState state) {
        return Block.getId(state);
    }

    public static BlockState state(int id) {
        return Block.stateById(id);
    }

    /** Fails if air does not have state id 0, which the voxel encoding relies on. */
    public static void checkAirIsZero() {
        if (id(Blocks.AIR.defaultBlockState()) != 0) {
            throw new IllegalStateException("Air block state id is not 0, the voxel encoding cannot work");
        }
    }

    /** A block the chisel may actually hollow out. */
    public static boolean isCarvable(BlockState state, BlockGetter level, BlockPos pos) {
        // A negative destroy speed marks an unbreakable block. Only states whose collision shape
        // is a full cube qualify.
        return isValidMaterial(state)
                && state.getDestroySpeed(level, pos) >= 0.0f
                && state.isCollisionShapeFullBlock(level, pos);
    }

    /** Whether the state can be stored as a voxel material at all, ignoring
     *  hardness and shape. */
    public static boolean isValidMaterial(BlockState state) {
        // Chiseled blocks cannot nest. A bare state id cannot carry block entity data. Only plain
        // model-rendered states without any fluid are stored, so waterlogged states are excluded.
        return !state.isAir()
                && !(state.getBlock() instanceof ChiseledBlock)
                && !state.hasBlockEntity()
                && state.getRenderShape() == RenderShape.MODEL
                && state.getFluidState().isEmpty();
    }
}
