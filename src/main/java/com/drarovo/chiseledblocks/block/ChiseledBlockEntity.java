package com.drarovo.chiseledblocks.block;

import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.admin.ChiseledIndex;
import com.drarovo.chiseledblocks.compat.cnb.ChiselsAndBitsImport;
import com.drarovo.chiseledblocks.core.voxel.GridTransforms;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.core.voxel.PixelGridInterner;
import com.drarovo.chiseledblocks.edit.EditBatcher;
import com.drarovo.chiseledblocks.item.GridSummary;
import com.drarovo.chiseledblocks.metrics.Metrics;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Holds one carving's grid for a ChiseledBlock. It registers itself with ChiseledIndex while
 * loaded and can queue pending edits with EditBatcher.
 */
public final class ChiseledBlockEntity extends BlockEntity {
    public static final ModelProperty<PixelGrid> GRID = new ModelProperty<>();

    public static final PixelGridInterner INTERNER = new PixelGridInterner();

    /**
     * Interned so the default grid is the same instance setGrid compares against.
     */
    private static final PixelGrid EMPTY = INTERNER.intern(PixelGrid.filled(PixelGrid.AIR));

    private PixelGrid grid = EMPTY;

    /**
     * The material the carving is mostly made of, derived from {@link #grid}.
     *
     * <p>The answer is remembered rather than recomputed from the grid every time. It is
     * dropped wherever the grid changes, which is the only place the answer can change.
     */
    @Nullable
    private BlockState mainMaterial;

    /** Which way the grid is turned relative to the block it belongs to. */
    private Direction gridFacing = Direction.NORTH;

    /**
     * Whether this carving was read from Chisels &amp; Bits data, so that it gets saved
     * in this mod's own format once loaded.
     */
    private boolean importedFromChiselsAndBits;

    /**
     * The carving while it is being worked on. {@code null} means there is nothing
     * waiting to be written, and the block is not queued with {@link EditBatcher}.
     */
    @Nullable
    private PixelGridBuilder pending;

    /**
     * Wall time spent un-packing {@link #grid} from save data, held until {@link #onLoad}
     * can log it. Zero means nothing is being timed. Only populated under an active
     * {@link BlockProfiler} session.
     */
    private long loadNanos;

    public ChiseledBlockEntity(BlockPos pos, BlockState state) {
        super(ChiseledBlocksRegistries.CHISELED_BLOCK_ENTITY.get(), pos, state);
    }

    public PixelGrid getGrid() {
        return grid;
    }

    public void setGrid(PixelGrid newGrid) {
        PixelGrid interned = INTERNER.intern(newGrid);
        // Relies on the interner returning one instance for equal grids, so an unchanged grid
        // skips the redraw and the dirty mark.
        if (interned == this.grid) return;
        this.grid = interned;
        // Dropped here because this is the only place the grid changes.
        this.mainMaterial = null;
        // With no level only the fields change. A client redraws, and a server marks the block for
        // saving.
        if (level != null) {
            if (level.isClientSide) {
                onClientGridChanged();
            } else {
                setChanged();
            }
        }
    }

    /**
     * The material most of the carving is made of, or air for an empty carving.
     */
    public BlockState mainMaterial() {
        BlockState main = mainMaterial;
        if (main == null) {
            GridSummary summary = GridSummary.of(grid);
            // Takes the first summary entry, relying on GridSummary listing the most used material
            // first.
            main = summary.isEmpty() ? Blocks.AIR.defaultBlockState() : summary.materials().get(0).material();
            mainMaterial = main;
        }
        return main;
    }

    /**
     * Writes a carved grid into the world as a chiseled block and notifies its neighbours.
     */
    public static void place(ServerLevel level, BlockPos pos, PixelGrid grid) {
        // Any state already at pos is overwritten.
        BlockState state = ChiseledBlocksRegistries.CHISELED_BLOCK.get().defaultBlockState();
        // Send to clients but skip neighbour shape updates; neighbours are told once, below.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity carved) {
            carved.setGrid(grid);
            // setBlock sends nothing where the same state already stood, so the grid is sent here.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
        // Read back the state actually in the world.
        notifyNeighbours(level, pos, level.getBlockState(pos));
    }

    /**
     * Sends the neighbour updates and shape updates for a carved block.
     */
    public static void notifyNeighbours(ServerLevel level, BlockPos pos, BlockState state) {
        level.updateNeighborsAt(pos, state.getBlock());
        state.updateNeighbourShapes(level, pos, Block.UPDATE_ALL);
        state.updateIndirectNeighbourShapes(level, pos, Block.UPDATE_ALL);
    }

    // ------------------------------------------------------------------
    // Deferred edits.
    //
    // Edits accumulate in a builder instead of rebuilding and interning the whole
    // carving on each change; EditBatcher writes them back later.

    /**
     * Records a change to this carving without committing it.
     *
     * <p>Nothing is written back until {@link EditBatcher} flushes.
     */
    public void edit(Consumer<PixelGridBuilder> change) {
        // Only the first edit copies the grid and queues the block. Later edits share that
        // builder, so the block is queued at most once until takePending clears it.
        if (pending == null) {
            pending = grid.toBuilder();
            EditBatcher.enqueue(this);
        }
        change.accept(pending);
    }

    /**
     * Takes the accumulated edits and clears them, without applying them to the grid.
     */
    @Nullable
    public PixelGridBuilder takePending() {
        PixelGridBuilder taken = pending;
        // Clearing pending lets the next edit start a fresh builder and queue the block again.
        pending = null;
        return taken;
    }

    /** What this carving will look like once its pending edits are written back. */
    public PixelGrid effectiveGrid() {
        // Builds a new grid on every call while edits are pending.
        return pending != null ? pending.build() : grid;
    }

    /**
     * Reads a voxel with pending edits applied, without building a grid from them.
     */
    public int peek(int index) {
        return pending != null ? pending.get(index) : grid.get(index);
    }

    private void onClientGridChanged() {
        if (Metrics.ENABLED) Metrics.SECTION_DIRTY_MARKS.incrementAndGet();
        requestModelDataUpdate();
        // Same old and new state with flags 0 only asks the client to re-render this block.
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 0);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        ChiseledIndex.add(this);
        // Reset after recording so each load is logged once.
        if (loadNanos != 0 && level != null) {
            BlockProfiler.record(level, worldPosition, BlockProfiler.Kind.LOAD, loadNanos);
            loadNanos = 0;
        }
        if (importedFromChiselsAndBits && level != null && !level.isClientSide) {
            // Cleared first so the converted grid is marked for saving only once.
            importedFromChiselsAndBits = false;
            // Save the converted grid in this mod's format.
            setChanged();
        }
        if (level != null && !level.isClientSide && grid.isEmpty()) {
            // An empty carving is handed to EditBatcher to deal with.
            EditBatcher.checkEmpty(this);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        ChiseledIndex.remove(this);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        final boolean timing = BlockProfiler.active;
        final long t0 = timing ? System.nanoTime() : 0;
        super.saveAdditional(tag, registries);
        // readGrid reads back both the "grid" and "facing" keys.
        tag.put("grid", GridNbt.write(grid));
        tag.putString("facing", gridFacing.getSerializedName());
        if (t0 != 0 && level != null) {
            BlockProfiler.record(level, worldPosition, BlockProfiler.Kind.SAVE, System.nanoTime() - t0);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Only the grid is read here, timed when profiling; registration in
        // ChiseledIndex and the profiler record wait for onLoad.
        final boolean timing = BlockProfiler.active;
        final long t0 = timing ? System.nanoTime() : 0;
        readGrid(tag, registries);
        if (t0 != 0) {
            loadNanos = System.nanoTime() - t0;
        }
    }

    private void readGrid(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (tag.contains("grid")) {
            // The saved facing tells alignToState how far the stored grid is already turned.
            Direction saved = Direction.byName(tag.getString("facing"));
            // An unknown or vertical facing falls back to north, the default.
            gridFacing = saved != null && saved.getAxis().isHorizontal() ? saved : Direction.NORTH;
            // Turned from the saved facing to the state's current facing.
            setGrid(alignToState(GridNbt.read(tag.getCompound("grid"), registries)));
        } else if (ChiselsAndBitsImport.isChiselsAndBitsData(tag)) {
            PixelGrid imported = ChiselsAndBitsImport.read(tag, registries);
            // Imported grids are taken as facing north.
            gridFacing = Direction.NORTH;
            setGrid(alignToState(imported != null ? imported : EMPTY));
            importedFromChiselsAndBits = true;
        }
    }

    /**
     * Keeps the grid turned with the block's facing when the state changes.
     */
    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        PixelGrid aligned = alignToState(grid);
        // alignToState returns the same instance when no turn is needed, so the identity test
        // avoids a needless setGrid.
        if (aligned != grid) setGrid(aligned);
    }

    private PixelGrid alignToState(PixelGrid source) {
        BlockState state = getBlockState();
        if (!state.hasProperty(ChiseledBlock.FACING)) return source;
        Direction facing = state.getValue(ChiseledBlock.FACING);
        // Rotate one quarter turn at a time, turning each material's own state too
        // where the rotated state is still a valid material.
        int turns = Math.floorMod(facing.get2DDataValue() - gridFacing.get2DDataValue(), 4);
        // Updated before turning, so calling this again with the same state gives zero turns.
        gridFacing = facing;
        PixelGrid turned = source;
        for (int i = 0; i < turns; i++) {
            turned = GridTransforms.rotate(turned, 1, material -> {
                BlockState rotated = Materials.state(material).rotate(Rotation.CLOCKWISE_90);
                // A material whose rotated state is not a valid material keeps its unrotated
                // state.
                return Materials.isValidMaterial(rotated) ? Materials.id(rotated) : material;
            });
        }
        return turned;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        // Clients receive the same grid and facing that are saved to disk.
        saveAdditional(tag, registries);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        PixelGrid fromItem = input.get(ChiseledBlocksComponents.GRID.get());
        // The item's grid goes through setGrid, so it is interned and the main material is
        // recomputed.
        if (fromItem != null) setGrid(fromItem);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        components.set(ChiseledBlocksComponents.GRID.get(), grid);
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // Removed because the grid travels as an item component.
        tag.remove("grid");
    }

    @Override
    public ModelData getModelData() {
        return ModelData.builder().with(GRID, grid).build();
    }
}
