/*
 * Drives the joined client with right clicks, held buttons and keys to exercise the mod's tools
 * end to end. It covers the symmetry key and its resend at login, pixel and bag placement in
 * SINGLE and BOX modes with the size limit, and the saw, wrench, blank pattern and pattern on one
 * block. It also covers replacing a carved block, the tape measure and the admin key. Each test
 * works at its own x on the flat floor, the player standing at y -60, so their blocks never meet.
 * Results are read from the server's level and, where sync matters, from the client's as well.
 */
package com.drarovo.chiseledblocks.client;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.client.admin.AdminScreen;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.BlankPatternItem;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The tools a player drives with keys and right clicks on a client joined to the integrated server. */
class ClientToolsTest {
    static final BlockState STONE = Blocks.STONE.defaultBlockState();

    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/run-client-tools");
    }

    /** Stands two blocks south of the target point and right-clicks it. */
    static void useAt(double x, double y, double z) {
        // The player stands at the centre of the target's column in x and two blocks south in z,
        // and looks north at the point. Example: (22.1, -60, 0.1) stands the player at (22.5,
        // 2.5).
        standAndUseAt(Math.floor(x) + 0.5, Math.floor(z) + 2.5, new Vec3(x, y, z));
    }

    static void sneakUseInTheAir() {
        // A pitch of -90 looks straight up, so the right click hits no block and reaches the
        // item's in-air use. Shift is held across the whole click so the use counts as sneaking.
        mc.player.setXRot(-90);
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_PRESS, 0);
        holdMouseButtonForATick(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_SHIFT, 0, GLFW.GLFW_RELEASE, 0);
    }

    static void set(BlockPos pos, BlockState state) {
        integrated.server.overworld().setBlock(pos, state, 3);
        // The tick carries the new block to the client before the next step looks at it.
        tick(1);
    }

    @Test
    void symmetryKeyMirrorsStrokesAndIsResentAtLogin() {
        // From NONE, the first press of N selects X, and the server is told as well.
        pressKey(GLFW.GLFW_KEY_N, 2);
        assertEquals(Symmetry.X, PlayerSymmetry.client());
        assertEquals(Symmetry.X, PlayerSymmetry.of(integrated.serverPlayer));
        assertEquals(Component.translatable("chiseledblocks.symmetry.set", SymmetryControl.name(Symmetry.X)), mc.player.actionBar);

        BlockPos pos = new BlockPos(10, -60, 0);
        set(pos, STONE);
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        // The point is just inside the west edge of the top face, so the chisel cuts voxel (0, 15,
        // 8), and the X mirror cuts (15, 15, 8) too.
        standAndLookAt(10.5, 2.5, new Vec3(10 + 1 / 32.0, -59, 0.5));
        holdMouseButtonForATick(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        PixelGrid carved = gridAt(integrated.server.overworld(), pos);
        assertEquals(0, carved.get(PixelGrid.index(0, 15, 8)));
        assertEquals(0, carved.get(PixelGrid.index(15, 15, 8)));
        assertEquals(4096 - 2, carved.filledCount());

        // Leaving and opening a world: the new server learns the client's mode at login.
        integrated.server.stopServer();
        // Stored back into the shared field, so tick, hold and the other helpers drive the new
        // server.
        JoinedClient.integrated = IntegratedServer.startAndJoin(mc);
        tick(1);
        assertEquals(Symmetry.X, PlayerSymmetry.of(integrated.serverPlayer));
        while (PlayerSymmetry.client() != Symmetry.NONE) pressKey(GLFW.GLFW_KEY_N, 2);
        assertEquals(Symmetry.NONE, PlayerSymmetry.of(integrated.serverPlayer));
    }

    @Test
    void pixelsAndBagPlaceSingleAndBoxAndRefuseTooBig() {
        // The same steps run twice, at z 0 with a pixel stack and at z 6 with a pixel bag, so both
        // placers are checked.
        for (int z : new int[] {0, 6}) {
            ItemStack placer = z == 0 ? PixelItem.of(STONE, 64) : new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
            if (z != 0) PixelBagItem.setContents(placer, BagContents.EMPTY.add(STONE, 64));
            hold(placer);
            PlacementControl.set(PlacementMode.SINGLE);
            // The point lies on the top of the floor block, so the pixel lands in the bottom layer
            // of the block above, at voxel (8, 0, 8).
            useAt(20.5, -60, z + 0.5);
            PixelGrid single = gridAt(mc.level, new BlockPos(20, -60, z));
            assertEquals(Materials.id(STONE), single.get(PixelGrid.index(8, 0, 8)));
            assertEquals(1, single.filledCount());

            PlacementControl.set(PlacementMode.BOX);
            useAt(22 + 1 / 32.0, -60, z + 1 / 32.0);
            // The corners fall on voxels 0 and 1 of the block in both x and z (0.1 * 16 = 1.6,
            // rounded down to 1), giving a 2 x 1 x 2 box of 4 voxels.
            useAt(22.1, -60, z + 0.1);
            assertEquals(4, gridAt(integrated.server.overworld(), new BlockPos(22, -60, z)).filledCount());
            assertEquals(4, gridAt(mc.level, new BlockPos(22, -60, z)).filledCount());
            ItemStack left = integrated.serverPlayer.getInventory().getItem(0);
            // 64 minus the single pixel and the 4 of the box leaves 59, counted in the stack or in
            // the bag.
            assertEquals(59, z == 0 ? left.getCount() : PixelBagItem.contents(left).count(STONE));

            set(new BlockPos(26, -60, z), STONE);
            set(new BlockPos(26, -59, z), STONE);
            useAt(22 + 1 / 32.0, -60, z + 1 / 32.0);
            // The second corner sits on top of the two-block stone stack, far enough from the
            // first that the box would exceed 16384 voxels.
            useAt(26.5, -58, z + 0.5);
            assertEquals(Component.translatable("chiseledblocks.place.too_big", 16384), mc.player.actionBar);
            // Nothing was placed between the corners, since the refused box leaves block (24, -59)
            // uncarved.
            assertFalse(integrated.server.overworld().getBlockEntity(new BlockPos(24, -59, z)) instanceof ChiseledBlockEntity);
        }
        // The placement mode outlives this test, so it is put back to SINGLE.
        PlacementControl.set(PlacementMode.SINGLE);
    }

    @Test
    void rightClickReachesSawWrenchBlankPatternAndPatternUseOn() {
        var level = integrated.server.overworld();
        BlockPos pos = new BlockPos(40, -60, 0);
        set(pos, STONE);
        hold(new ItemStack(ChiseledBlocksRegistries.SAW.get()));
        useAt(40.5, -59, 0.5);
        PixelGrid sawn = gridAt(level, pos);
        assertEquals(0, sawn.get(8, 15, 8));
        // The saw on the top face removes the top layer, leaving 15 of 16 layers.
        assertEquals(16 * 16 * 15, sawn.filledCount());

        hold(new ItemStack(ChiseledBlocksRegistries.WRENCH.get()));
        useAt(40.5, -59.5, 1); // the south face: a turn about Z moves the empty top layer to a side
        PixelGrid turned = gridAt(level, pos);
        assertNotEquals(0, turned.get(8, 15, 8));
        assertEquals(16 * 16 * 15, turned.filledCount());

        hold(new ItemStack(ChiseledBlocksRegistries.BLANK_PATTERN.get()));
        useAt(40.5, -59, 0.5);
        ItemStack pattern = integrated.serverPlayer.getInventory().getItem(0);
        assertInstanceOf(PatternItem.class, pattern.getItem());
        // The blank pattern turns into a pattern holding the turned grid, in the same hotbar slot.
        assertEquals(turned, PatternItem.grid(pattern));

        integrated.serverPlayer.getAbilities().instabuild = true;
        useAt(40.5, -59, 0.5); // prints into the block above the clicked face
        integrated.serverPlayer.getAbilities().instabuild = false;
        // The pattern's print matches the grid it copied, on the server and on the client.
        assertEquals(turned, gridAt(level, pos.above()));
        assertEquals(turned, gridAt(mc.level, pos.above()));

        sneakUseInTheAir(); // Item.use: a sneak-use in the air wipes the pattern back to a blank
        assertInstanceOf(BlankPatternItem.class, integrated.serverPlayer.getInventory().getItem(0).getItem());
    }

    @Test
    void placingOverTheSameCarvedBlockSendsTheNewGrid() {
        BlockPos pos = new BlockPos(50, -60, 0);
        // Stone with voxel (0, 0, 0) emptied; the second grid also empties voxel (1, 0, 0) and is
        // placed at the same position.
        PixelGrid first = PixelGrid.filled(Materials.id(STONE)).toBuilder().set(0, 0, 0, 0).build();
        ChiseledBlockEntity.place(integrated.server.overworld(), pos, first);
        tick(1);
        PixelGrid second = first.toBuilder().set(1, 0, 0, 0).build();
        ChiseledBlockEntity.place(integrated.server.overworld(), pos, second);
        tick(2);
        // Replacing one carving with another at the same spot still reaches the client.
        assertEquals(second, gridAt(mc.level, pos));
    }

    @Test
    void tapeMeasuresTwoCornersAndSneakUseInTheAirClears() {
        set(new BlockPos(30, -60, 0), STONE);
        hold(new ItemStack(ChiseledBlocksRegistries.TAPE_MEASURE.get()));
        // The first corner is near the north-west corner of the stone's top face, which is voxel
        // (0, 15, 0).
        useAt(30 + 1 / 32.0, -59, 1 / 32.0);
        assertEquals(Component.translatable("chiseledblocks.tape.first"), mc.player.actionBar);
        useAt(30.97, -59, 0.97);
        // The second corner at 0.97 falls on voxel 15, so the span is 16 x 1 x 16, and 16 * 1 * 16
        // gives the 256 voxels at the end.
        assertEquals(Component.translatable("chiseledblocks.tape.result", 16, 1, 16, "21.2", "1.33", 256L), mc.player.actionBar);

        sneakUseInTheAir();
        assertEquals(Component.translatable("chiseledblocks.tape.cleared"), mc.player.actionBar);
        // Clearing also drops the client's stored first corner.
        assertNull(TapeMeasureClient.first());
    }

    @Test
    void boundAdminKeyOpensThePanelForAnOpOnly() {
        ChiseledBlocksKeys.ADMIN.setKey(InputConstants.Type.KEYSYM.getOrCreate(GLFW.GLFW_KEY_K));
        // Rebuilds the key lookup so that a press of K finds the new binding.
        KeyMapping.resetMapping();
        pressKey(GLFW.GLFW_KEY_K, 2);
        // Without operator rights the key opens nothing.
        assertNull(mc.screen);
        integrated.server.getPlayerList().op(integrated.serverPlayer.getGameProfile());
        pressKey(GLFW.GLFW_KEY_K, 2);
        assertInstanceOf(AdminScreen.class, mc.screen);
        // Closes the panel so later input reaches the world again.
        mc.setScreen(null);
    }
}
