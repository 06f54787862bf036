package com.drarovo.chiseledblocks.client;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import java.util.List;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The outlines the held tools draw in the world each frame, read back from the frame's line boxes. */
class WorldOutlineTest {
    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/client-outline");
        integrated.server.overworld().setBlock(new BlockPos(4, -60, 0), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Stands at (x, -60, z) and looks at the point; the next frame draws for that aim. */
    static void aim(double x, double z, double px, double py, double pz) {
        standAndLookAt(x, z, new Vec3(px, py, pz));
        tick(1);
    }

    /** The last frame's line boxes in sixteenths of a block: "minX minY minZ maxX maxY maxZ". */
    static List<String> boxes() {
        return mc.levelRenderer.lineBoxes().stream().map(LevelRenderer.LineBox::box).map(b -> String.format("%d %d %d %d %d %d",
                Math.round(b.minX * 16), Math.round(b.minY * 16), Math.round(b.minZ * 16),
                Math.round(b.maxX * 16), Math.round(b.maxY * 16), Math.round(b.maxZ * 16))).toList();
    }

    static int colour(int box) {
        return mc.levelRenderer.lineBoxes().get(box).argb();
    }

    @Test
    void toolsOutlineWhatTheyWouldAffect() {
        // Nothing special in hand: the vanilla outline of the aimed stone, translucent black.
        hold(ItemStack.EMPTY);
        aim(4.5, 2.5, 4.34, -59.41, 1.0);
        assertEquals(List.of("64 -960 0 80 -944 16"), boxes());
        assertEquals(0x66000000, colour(0));

        // A chisel in cube mode, size 4: the brush footprint snapped to the size grid, at voxel (5, 9, 15)
        // of the south face; with X symmetry one more box mirrored across the block's middle.
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        pressKey(GLFW.GLFW_KEY_V, 2);
        pressKey(GLFW.GLFW_KEY_B, 2);
        pressKey(GLFW.GLFW_KEY_B, 2);
        aim(4.5, 2.5, 4.34, -59.41, 1.0);
        assertEquals(List.of("68 -952 12 72 -948 16"), boxes());
        pressKey(GLFW.GLFW_KEY_N, 2);
        assertEquals(List.of("68 -952 12 72 -948 16", "72 -952 12 76 -948 16"), boxes());
        assertNotEquals(colour(0), colour(1));
        while (PlayerSymmetry.client() != Symmetry.NONE) pressKey(GLFW.GLFW_KEY_N, 2);

        // The saw at thickness 2: the top slab of the aimed block.
        hold(new ItemStack(ChiseledBlocksRegistries.SAW.get()));
        pressKey(GLFW.GLFW_KEY_B, 2);
        aim(4.5, 2.5, 4.5, -59, 0.5);
        assertEquals(List.of("64 -946 0 80 -944 16"), boxes());

        // A positive pattern prints into the block above the aimed face: its shape drawn there.
        int stone = Materials.id(Blocks.STONE.defaultBlockState());
        hold(PatternItem.of(new PixelGridBuilder().fill(0, 0, 0, 16, 8, 16, stone).build(), PatternMode.POSITIVE));
        aim(4.5, 2.5, 4.5, -59, 0.5);
        assertEquals(List.of("64 -944 0 80 -936 16"), boxes());

        // Pixels in box mode: the aimed bit, green; after the first corner a box to the aimed end,
        // red once it holds more than 16384 bits.
        hold(PixelItem.of(Blocks.STONE.defaultBlockState(), 64));
        PlacementControl.set(PlacementMode.BOX);
        aim(4.5, 2.5, 4 + 3.5 / 16, -59, 3.5 / 16);
        assertEquals(List.of("67 -944 3 68 -943 4"), boxes());
        assertTrue((colour(0) >> 8 & 0xFF) > (colour(0) >> 16 & 0xFF));
        holdMouseButtonForATick(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        aim(6.5, 1.5, 5.5, -60, -0.5);
        assertEquals(List.of("67 -960 -8 89 -943 4"), boxes());
        assertTrue((colour(0) >> 8 & 0xFF) > (colour(0) >> 16 & 0xFF));
        aim(6.5, 1.5, 6.15, -60, -1.72);
        assertEquals(List.of("67 -960 -28 99 -943 4"), boxes());
        assertTrue((colour(0) >> 16 & 0xFF) > (colour(0) >> 8 & 0xFF));
        PlacementControl.set(PlacementMode.SINGLE);

        // The tape measure, drawn after the particles beside the vanilla outline: the first corner's
        // pixel, then the span of both corners.
        hold(new ItemStack(ChiseledBlocksRegistries.TAPE_MEASURE.get()));
        aim(4.5, 2.5, 4 + 2.5 / 16, -59, 2.5 / 16);
        holdMouseButtonForATick(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(List.of("64 -960 0 80 -944 16", "66 -945 2 67 -944 3"), boxes());
        aim(4.5, 2.5, 4 + 13.5 / 16, -59, 12.5 / 16);
        holdMouseButtonForATick(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        assertEquals(List.of("64 -960 0 80 -944 16", "66 -945 2 78 -944 13"), boxes());
    }
}
