// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The vanilla blocks, registered from the stand-in's data file (/data/vanilla_blocks.tsv) under their
 * ids and in its order (air first, so its state id is 0), with their tool tags bound.
 */
public final class Blocks {
    private static final Map<String, Block> LOADED = load();
    public static final Block AIR = LOADED.get("air");
    public static final Block STONE = LOADED.get("stone");
    public static final Block DIRT = LOADED.get("dirt");
    public static final Block OAK_PLANKS = LOADED.get("oak_planks");
    public static final Block GLASS = LOADED.get("glass");
    public static final Block GOLD_BLOCK = LOADED.get("gold_block");
    public static final Block DIAMOND_BLOCK = LOADED.get("diamond_block");
    public static final Block EMERALD_BLOCK = LOADED.get("emerald_block");
    public static final Block OBSIDIAN = LOADED.get("obsidian");
    public static final Block AMETHYST_BLOCK = LOADED.get("amethyst_block");
    public static final Block TORCH = LOADED.get("torch");

    private Blocks() {}

    /** Runs the static registration above (Block calls it first thing, so air always gets state id 0). */
    public static void bootstrap() {}

    /**
     * One block per line: id, hardness, resistance, tool (mineable/<tool>), tier needed for drops
     * (wood: any tool), shape (full/partial/none), occludes, block entity, render, fluid, sound, facing
     * (1: horizontal facing, a: axis).
     */
    private static Map<String, Block> load() {
        Map<String, Block> blocks = new HashMap<>();
        Map<TagKey<Block>, List<Block>> tags = new HashMap<>();
        String text;
        try (InputStream in = Blocks.class.getResourceAsStream("/data/vanilla_blocks.tsv")) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String line : text.split("\n")) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] c = line.strip().split("\t");
            Spec p = new Spec();
            p.strength(Float.parseFloat(c[1]), Float.parseFloat(c[2])).sound(SoundType.byName(c[10]));
            p.shape = c[5].charAt(0);
            p.render = switch (c[8]) {
                case "invisible" -> RenderShape.INVISIBLE;
                case "entityblock" -> RenderShape.ENTITYBLOCK_ANIMATED;
                default -> RenderShape.MODEL;
            };
            p.fluid = c[9].equals("water") ? FluidState.WATER : c[9].equals("lava") ? FluidState.LAVA : FluidState.EMPTY;
            p.facing = c[11].charAt(0);
            if (!c[4].equals("-")) p.requiresCorrectToolForDrops();
            if (p.shape == 'n') p.noCollission();
            if (c[6].equals("0")) p.noOcclusion();
            // Air, fluids, light: invisible, no collision, no block entity; building replaces them.
            if (p.shape == 'n' && p.render == RenderShape.INVISIBLE && c[7].equals("0")) p.replaceable();
            ResourceLocation id = ResourceLocation.parse(c[0]);
            String path = id.getPath();
            // Only standing torches become TorchBlock; wall torches fall to the data classes,
            // while Minecraft gives them a wall-torch class.
            Block block = path.equals("air") || path.endsWith("_air") ? new AirBlock(p.air())
                    : path.endsWith("torch") && !path.contains("wall") ? new TorchBlock(p)
                    : c[7].equals("1") ? new DataEntityBlock(p) : new DataBlock(p);
            blocks.put(path, Registry.register(BuiltInRegistries.BLOCK, id, block));
            if (!c[3].equals("-")) tags.computeIfAbsent(BlockTags.create("mineable/" + c[3]), t -> new ArrayList<>()).add(block);
            if (c[4].matches("stone|iron|diamond")) {
                tags.computeIfAbsent(BlockTags.create("needs_" + c[4] + "_tool"), t -> new ArrayList<>()).add(block);
            }
        }
        tags.forEach(BuiltInRegistries.BLOCK::bindTag);
        return blocks;
    }

    /** The data columns that are behaviour rather than vanilla properties. */
    private static final class Spec extends Properties {
        char shape, facing;
        RenderShape render;
        FluidState fluid;
    }

    /** A block whose shape (a partial one is a half-height box), render shape, fluid and facing come from its data. */
    private static class DataBlock extends Block {
        private static final VoxelShape HALF = Block.box(0, 0, 0, 16, 8, 16);

        DataBlock(Spec spec) {
            super(spec);
            if (spec.facing == 'a') registerDefaultState(defaultBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y));
        }

        private Spec spec() { return (Spec) properties; }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
            if (spec().facing == '1') builder.add(BlockStateProperties.HORIZONTAL_FACING);
            if (spec().facing == 'a') builder.add(BlockStateProperties.AXIS);
        }

        @Override
        protected RenderShape getRenderShape(BlockState state) { return spec().render; }

        @Override
        protected FluidState getFluidState(BlockState state) { return spec().fluid; }

        @Override
        protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            char shape = spec().shape;
            // Anything that is not full but renders gets the half-height box, unlike Minecraft's
            // own shape per block; for example, a row with shape 'n' and render 'model' still gets
            // HALF, while 'n' with 'invisible' gets no shape.
            return shape == 'f' ? Shapes.block() : shape == 'p' || spec().render != RenderShape.INVISIBLE ? HALF : Shapes.empty();
        }

        @Override
        protected BlockState rotate(BlockState state, Rotation rotation) {
            if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
                return state.setValue(BlockStateProperties.HORIZONTAL_FACING, rotation.rotate(state.getValue(BlockStateProperties.HORIZONTAL_FACING)));
            }
            boolean quarter = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90;
            if (!quarter || !state.hasProperty(BlockStateProperties.AXIS)) return state;
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            return axis == Direction.Axis.Y ? state
                    : state.setValue(BlockStateProperties.AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }

        @Override
        protected BlockState mirror(BlockState state, Mirror mirror) {
            return state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)
                    ? state.setValue(BlockStateProperties.HORIZONTAL_FACING, mirror.mirror(state.getValue(BlockStateProperties.HORIZONTAL_FACING)))
                    : state;
        }
    }

    /** A data block that has a block entity; the stand-in creates none for vanilla ones. */
    private static final class DataEntityBlock extends DataBlock implements EntityBlock {
        DataEntityBlock(Spec spec) { super(spec); }

        @Override
        public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return null; }
    }
}
