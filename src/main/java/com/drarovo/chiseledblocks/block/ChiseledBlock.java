/*
 * Gives a carved block its shape, collision, pick-block item, hardness, blast resistance and sound
 * from the grid held by its ChiseledBlockEntity. The gridAt and mainMaterialAt helpers look up
 * that entity at the position. When it is missing, each method falls back to plain Block
 * behaviour, or to a full cube for shapes; mainMaterialAt also falls back for an all-air carving.
 * getShape funnels through shapeAt and times server-side calls when BlockProfiler is active;
 * collision and visual shapes reuse getShape. The only state property is a horizontal FACING,
 * which defaults to north.
 */
package com.drarovo.chiseledblocks.block;

import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.registry.ChiseledItems;
import com.drarovo.chiseledblocks.shape.ShapeCache;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class ChiseledBlock extends Block implements EntityBlock {
    /**
     * Horizontal only; ChiseledBlockEntity's alignToState reads this property to turn the stored
     * grid a quarter turn at a time.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public ChiseledBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only the property turns here; the entity's setBlockState override then rotates the grid
        // to match the new facing.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // A new entity starts with the shared empty all-air grid until setGrid, saved data or item
        // components fill it.
        return new ChiseledBlockEntity(pos, state);
    }

    /**
     * Pick block on a chiseled block yields the carved item — the grid is stored on the
     * block entity, so the base implementation would lose the carving.
     */
    @Override
    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        PixelGrid grid = gridAt(level, pos);
        // With no entity, or an all-air carving, there is nothing to copy, so the plain block item
        // is returned instead.
        return grid == null || grid.isEmpty() ? super.getCloneItemStack(level, pos, state)
                : ChiseledItems.stackFor(grid);
    }

    // Drawn by the block model, which reads the grid from the block entity's model data.
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    private static PixelGrid gridAt(BlockGetter level, BlockPos pos) {
        // Yields null when the position holds no entity or an entity of another type.
        return level.getBlockEntity(pos) instanceof ChiseledBlockEntity carved ? carved.getGrid() : null;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Timing needs a server-side Level to record against; client calls and other BlockGetter
        // views skip the profiler entirely.
        if (!BlockProfiler.active || !(level instanceof Level world) || world.isClientSide) {
            return shapeAt(level, pos);
        }
        long t0 = System.nanoTime();
        VoxelShape shape = shapeAt(level, pos);
        // The cost recorded is the elapsed nanoseconds of the grid lookup plus the ShapeCache
        // call.
        BlockProfiler.record(world, pos, BlockProfiler.Kind.SHAPE, System.nanoTime() - t0);
        return shape;
    }

    private static VoxelShape shapeAt(BlockGetter level, BlockPos pos) {
        PixelGrid grid = gridAt(level, pos);
        // A missing grid gives a full cube so the block stays solid rather than empty; otherwise
        // the shape comes from ShapeCache, keyed by the grid.
        return grid == null ? Shapes.block() : ShapeCache.get(grid);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Collision uses the same carved shape, so entities collide only with filled voxels.
        return getShape(state, level, pos, context);
    }

    @Override
    protected VoxelShape getVisualShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The visual shape follows the carving as well.
        return getShape(state, level, pos, context);
    }

    // ----------------------------------------------------------------------
    // Carved blocks wear, explode and sound like their main material.

    /**
     * The material the carving is mostly made of, or {@code null} for one that is all
     * air.
     */
    @Nullable
    private static BlockState mainMaterialAt(BlockGetter level, BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof ChiseledBlockEntity carved)) return null;
        BlockState main = carved.mainMaterial();
        // An all-air carving reports air as its main material; turning it into null makes callers
        // use the base block's values.
        return main.isAir() ? null : main;
    }

    /** Hardness reads the main material rather than the carved block itself. */
    @Override
    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        BlockState main = mainMaterialAt(level, pos);
        // For example, a carving mostly of stone breaks at stone's speed for this player.
        return main == null ? super.getDestroyProgress(state, player, level, pos)
                : main.getDestroyProgress(player, level, pos);
    }

    @Override
    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        BlockState main = mainMaterialAt(level, pos);
        // Blast resistance also comes from the main material, evaluated at this position.
        return main == null ? super.getExplosionResistance(state, level, pos, explosion)
                : main.getExplosionResistance(level, pos, explosion);
    }

    /** Breaking and standing on it sound like the material it is carved from. */
    @Override
    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        BlockState main = mainMaterialAt(level, pos);
        // An entity argument of null is passed through unchanged to the material's sound lookup.
        return main == null ? super.getSoundType(state, level, pos, entity)
                : main.getSoundType(level, pos, entity);
    }

    // ----------------------------------------------------------------------
    // Face culling.

    /** Hides the neighbour's face when this side of the grid is fully covered by opaque material. */
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        PixelGrid grid = gridAt(level, pos);
        // Face is indexed by the Direction's ordinal, so the two enums are expected to list sides
        // in the same order.
        return grid != null && grid.isFaceCovered(Face.values()[dir.ordinal()], Materials.OPAQUE);
    }

    @Override
    protected VoxelShape getOcclusionShape(BlockState state, BlockGetter level, BlockPos pos) {
        // Occlusion always reports a full cube, whatever the carving.
        return Shapes.block();
    }

    @Override
    protected float getShadeBrightness(BlockState state, BlockGetter level, BlockPos pos) {
        // Full brightness means the block adds no ambient-occlusion darkening to its neighbours.
        return 1.0f;
    }

    // ----------------------------------------------------------------------
    // Light passes through a carving unhindered.

    @Override
    protected boolean propagatesSkylightDown(BlockState state, BlockGetter level, BlockPos pos) {
        return true;
    }

    /** Blocks no light. */
    @Override
    protected int getLightBlock(BlockState state, BlockGetter level, BlockPos pos) {
        return 0;
    }

}
