package com.drarovo.chiseledblocks.client.render;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.client.JoinedClient;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.item.ChiseledBlockItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledItems;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.RenderTypeHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Carved blocks, carved items and pixels drawn from their grids by the baked models. */
class CarvedModelTest {
    static Block grassBlock;

    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/client-models");
        grassBlock = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("grass_block"));
    }

    static ItemStack carvedGrass() {
        return new ItemStack(ChiseledItems.all().stream().filter(i -> i.material() == grassBlock).findFirst().orElseThrow());
    }

    /** A face cell, one sixteenth square: its axis, the plane it lies in and its two other coordinates. */
    static String cell(int axis, int plane, int u, int v) {
        return axis + " " + plane + " " + u + " " + v;
    }

    /** Each exposed voxel face of the grid as a cell, with what it should look like; hidden(dir) says a neighbour block hides that side. */
    static Map<String, String> exposed(PixelGrid grid, java.util.function.BiFunction<BlockState, Direction, String> look,
                                       java.util.function.Predicate<Direction> hidden) {
        Map<String, String> cells = new HashMap<>();
        for (int i = 0; i < 4096; i++) {
            int[] v = {i & 15, i >> 8, i >> 4 & 15};
            if (grid.get(i) == 0) continue;
            for (Direction d : Direction.values()) {
                int a = d.getAxis().ordinal();
                int[] n = v.clone();
                n[a] += d.getAxisDirection() == Direction.AxisDirection.POSITIVE ? 1 : -1;
                boolean outside = n[a] < 0 || n[a] > 15;
                if (outside ? hidden.test(d) : grid.get(n[0], n[1], n[2]) != 0) continue;
                cells.put(cell(a, Math.max(v[a], n[a]), v[(a + 1) % 3], v[(a + 2) % 3]), look.apply(Materials.state(grid.get(i)), d));
            }
        }
        return cells;
    }

    /** The cells a quad covers (corners relative to the origin, in blocks), each with what it looks like; a cell drawn twice fails. */
    static void cover(Map<String, String> cells, float[] corners, Vec3 origin, String look) {
        int[] min = {Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE};
        int[] max = {Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        double[] o = {origin.x, origin.y, origin.z};
        for (int c = 0; c < 12; c++) {
            int at = (int) Math.round((corners[c] - o[c % 3]) * 16);
            min[c % 3] = Math.min(min[c % 3], at);
            max[c % 3] = Math.max(max[c % 3], at);
        }
        int a = min[0] == max[0] ? 0 : min[1] == max[1] ? 1 : 2;
        int ua = (a + 1) % 3;
        int va = (a + 2) % 3;
        for (int u = min[ua]; u < max[ua]; u++) {
            for (int v = min[va]; v < max[va]; v++) assertNull(cells.put(cell(a, min[a], u, v), look), "drawn twice");
        }
    }

    /** The item quads the last frame drew in the held item's layer, by cell. */
    static Map<String, String> heldItemCells() {
        Map<String, String> cells = new HashMap<>();
        List<MultiBufferSource.Vertex> vertices = mc.levelRenderer.drawn.get(RenderTypeHelper.getEntityRenderType(RenderType.solid(), true));
        for (int q = 0; q < vertices.size(); q += 4) {
            float[] corners = new float[12];
            for (int k = 0; k < 4; k++) {
                MultiBufferSource.Vertex vertex = vertices.get(q + k);
                corners[k * 3] = vertex.x;
                corners[k * 3 + 1] = vertex.y;
                corners[k * 3 + 2] = vertex.z;
            }
            cover(cells, corners, Vec3.ZERO, "");
        }
        return cells;
    }

    @Test
    void carvedBlockItemAndPixelRenderTheirGrids() {
        // A carved grass item placed on the floor, then a stone pixel put on its lower step.
        BlockPos pos = new BlockPos(8, -60, 0);
        hold(carvedGrass());
        standAndUseAt(8.5, 2.5, new Vec3(8.5, -60, 0.5));
        hold(PixelItem.of(Blocks.STONE.defaultBlockState(), 4));
        standAndUseAt(8.5, -2.5, new Vec3(8.5, -59.5, 0.25));
        PixelGrid grid = ((ChiseledBlockEntity) mc.level.getBlockEntity(pos)).getGrid();
        assertEquals(16 * 16 * 8 + 16 * 8 * 8 + 1, grid.filledCount());

        // The block's model is the carved model; its quads cover each voxel face open to the air (the
        // floor hides the bottom) once, with the sprite of the material's face and its tint.
        assertInstanceOf(ChiseledBakedModel.class, mc.getBlockRenderer().getBlockModel(mc.level.getBlockState(pos)));
        Map<String, String> drawn = new HashMap<>();
        for (LevelRenderer.SectionQuad q : mc.levelRenderer.sectionQuads(pos)) {
            cover(drawn, q.corners(), Vec3.atLowerCornerOf(pos), q.quad().getSprite().name() + " " + Integer.toHexString(q.argb()));
        }
        assertEquals(exposed(grid, (material, d) -> material.is(Blocks.STONE) ? "minecraft:block/stone ffffffff"
                : d == Direction.UP ? "minecraft:block/grass_block_top ff91bd59" : d == Direction.DOWN ? "minecraft:block/dirt ffffffff"
                : "minecraft:block/grass_block_side ffffffff", d -> d == Direction.DOWN), drawn);

        // Held, a carved item draws its grid's shape (here the example step of its material), all sides.
        hold(carvedGrass());
        PixelGrid example = ((ChiseledBlockItem) mc.player.getMainHandItem().getItem()).displayGrid(mc.player.getMainHandItem());
        assertEquals(exposed(example, (m, d) -> "", d -> false), heldItemCells());

        // And a pixel draws as a small cube of its material.
        hold(PixelItem.of(grassBlock.defaultBlockState(), 1));
        PixelGrid cube = new PixelGridBuilder().fill(4, 4, 4, 12, 12, 12, Materials.id(grassBlock.defaultBlockState())).build();
        assertEquals(exposed(cube, (m, d) -> "", d -> false), heldItemCells());
    }
}
