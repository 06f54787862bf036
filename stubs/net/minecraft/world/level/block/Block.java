// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.IdMapper;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.Util;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    /**
     * Global state ids, shared by both sides of the process. A block's states get their ids when the
     * block is constructed; the vanilla blocks come first, so air is id 0.
     */
    public static final IdMapper<BlockState> BLOCK_STATE_REGISTRY = new IdMapper<>();

    static {
        Blocks.bootstrap();
    }

    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private String descriptionId;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        stateDefinition = builder.create(BlockState::new);
        registerDefaultState(stateDefinition.any());
        // Each constructed block adds its states to the mapper at once, whether or not it is ever
        // registered; Minecraft fills this mapper from the block registry instead.
        for (BlockState state : stateDefinition.getPossibleStates()) BLOCK_STATE_REGISTRY.add(state);
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {}

    protected final void registerDefaultState(BlockState state) {
        defaultBlockState = state;
    }

    public final BlockState defaultBlockState() { return defaultBlockState; }

    public StateDefinition<Block, BlockState> getStateDefinition() { return stateDefinition; }

    public static int getId(BlockState state) {
        if (state == null) return 0;
        int id = BLOCK_STATE_REGISTRY.getId(state);
        return id == -1 ? 0 : id;
    }

    public static BlockState stateById(int id) {
        BlockState state = BLOCK_STATE_REGISTRY.byId(id);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    /**
     * What breaking the block drops, rolled from its loot table (loot_table/blocks/<path>). A vanilla
     * block, whose tables are not shipped here, drops itself when the tool is right for it.
     */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        Optional<LootTable> table = LootTable.get(id.withPath("blocks/" + id.getPath()));
        // The table sees only the level and the block entity; Minecraft's block loot parameters
        // also carry the position, the state, the tool and the breaking entity.
        if (table.isPresent()) return table.get().getRandomItems(new LootContext(level, blockEntity));
        boolean drops = id.getNamespace().equals("minecraft") && (!state.requiresCorrectToolForDrops() || tool.isCorrectToolForDrops(state));
        ItemStack self = new ItemStack(state.getBlock());
        return drops && !self.isEmpty() ? List.of(self) : List.of();
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        // Pops the drops only; Minecraft then also calls the state's spawnAfterBreak, where ores
        // give experience.
        if (level instanceof ServerLevel server) getDrops(state, server, pos, blockEntity).forEach(stack -> popResource(level, pos, stack));
    }

    /** Spawns the stack as an item entity around the block's centre. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // The block-drops game rule is not checked here; Minecraft skips the stack when that rule
        // is off.
        if (level.isClientSide || stack.isEmpty()) return;
        RandomSource r = level.getRandom();
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.25 + r.nextFloat() * 0.5,
                pos.getY() + 0.25 + r.nextFloat() * 0.5 - EntityType.ITEM.getHeight() / 2, pos.getZ() + 0.25 + r.nextFloat() * 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    /** A box in pixels (0..16), as block shapes are written. */
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16, y1 / 16, z1 / 16, x2 / 16, y2 / 16, z2 / 16);
    }

    /** Whether the shape fills exactly the unit cube. */
    public static boolean isShapeFullBlock(VoxelShape shape) {
        if (shape.isEmpty()) return false;
        List<AABB> boxes = shape.toAabbs();
        double volume = 0;
        for (AABB b : boxes) {
            // Sums the volumes of the boxes, each of which must stay inside the cube, and accepts
            // a total within 1e-7 of 1; Minecraft instead compares the shape with the full block
            // shape.
            if (b.minX < 0 || b.minY < 0 || b.minZ < 0 || b.maxX > 1 || b.maxY > 1 || b.maxZ > 1) return false;
            volume += b.getXsize() * b.getYsize() * b.getZsize();
        }
        return Math.abs(volume - 1.0) < 1.0E-7;
    }

    /** Whether the block's support shape covers the centre (2 x 2 pixels) of the given face. */
    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        VoxelShape shape = level.getBlockState(pos).getBlockSupportShape(level, pos);
        int axis = face.getAxis().ordinal();
        double plane = face.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 - 1.0E-6 : 1.0E-6;
        // Samples 16 points just inside the face, on a grid with step 1/32 from 7/16 + 1/64 to
        // 9/16 - 1/64 on the other two axes; Minecraft compares the face with its centre support
        // shape instead.
        for (int u = 0; u < 4; u++) {
            for (int v = 0; v < 4; v++) {
                double a = 7 / 16.0 + (u + 0.5) / 32, b = 7 / 16.0 + (v + 0.5) / 32;
                boolean inside = switch (axis) {
                    case 0 -> shape.contains(plane, a, b);
                    case 1 -> shape.contains(a, plane, b);
                    default -> shape.contains(a, b, plane);
                };
                if (!inside) return false;
            }
        }
        return true;
    }

    /** Puts the updated state in place of the old one; an update to air destroys the block. */
    public static void updateOrDestroy(BlockState oldState, BlockState newState, Level level, BlockPos pos, int flags) {
        if (newState == oldState) return;
        if (newState.isAir()) {
            if (!level.isClientSide) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0);
        } else {
            level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS);
        }
    }

    @Override
    public Item asItem() { return Item.byBlock(this); }

    public String getDescriptionId() {
        if (descriptionId == null) descriptionId = Util.makeDescriptionId("block", BuiltInRegistries.BLOCK.getKey(this));
        return descriptionId;
    }

    public MutableComponent getName() { return Component.translatable(getDescriptionId()); }

    public SoundType getSoundType(BlockState state) { return soundType; }

    // NeoForge's block extension: state- and position-aware variants.

    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return getExplosionResistance();
    }

    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, Entity entity) {
        return getSoundType(state);
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public ItemStack getCloneItemStack(BlockState state, HitResult target, LevelReader level, BlockPos pos, Player player) {
        return getCloneItemStack(level, pos, state);
    }

    /** Whether this block hides the touching face of its neighbour (client culling). */
    public boolean hidesNeighborFace(BlockGetter level, BlockPos pos, BlockState state, BlockState neighborState, Direction dir) {
        return false;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
