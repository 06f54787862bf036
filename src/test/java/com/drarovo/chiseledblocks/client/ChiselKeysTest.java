/*
 * Drives a client joined to an integrated server: left clicks carve stone, the client's predicted
 * grid is compared with the server's, and a forced drift makes the client ask for a resync. It
 * then covers undo and redo, and the V and B keys on the chisel, saw, pattern and pixel bag. All
 * tests share one world and player, so each carves at its own x (0, 2, -2) and holds its tool
 * first. The resync counter is global, so a test reads it before an action and compares it
 * afterwards.
 */
package com.drarovo.chiseledblocks.client;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.SawItem;
import com.drarovo.chiseledblocks.metrics.Metrics;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The chisel's click, its keys (V, B, Ctrl+Z, Ctrl+Y) and the grid sync, driven through the joined client. */
class ChiselKeysTest {
    /** The ticks after a key: the payload's tick, the server's block broadcast, the client's receipt. */
    static final int KEY_ROUND_TRIP_TICKS = 3;

    /**
     * The client and its server start once for the class, in a game directory of their own.
     */
    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/client-chisel-keys");
    }

    /** A left click with the player standing at the block's north side, looking south at it, and its tick. */
    static void click(BlockPos pos) {
        standNorthOf(pos);
        clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        // One tick lets the client act on the click and send it to the server.
        tick(1);
    }

    static PixelGrid server(BlockPos pos) {
        return gridAt(integrated.server.overworld(), pos);
    }

    static ChiseledBlockEntity client(BlockPos pos) {
        return (ChiseledBlockEntity) mc.level.getBlockEntity(pos);
    }

    /** A stone block, carved once by a click and mirrored to the client. */
    static BlockPos carved(int x) {
        BlockPos pos = new BlockPos(x, -59, 4);
        // Flag 3 updates neighbours and sends the change to clients; y -59 is one block above the
        // floor the player stands on.
        integrated.server.overworld().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        click(pos);
        // The extra ticks let the server's new block entity reach the client, so callers can
        // compare the two grids at once.
        tick(4);
        return pos;
    }

    @Test
    void leftClickCarvesPlainStoneThenPredictsTheNextStroke() {
        BlockPos pos = carved(0);
        // Converting stone gives a full grid of 4096 voxels, and the one cut leaves 4095.
        assertEquals(4095, server(pos).filledCount(), "the stroke converted the stone and cut one voxel");
        assertEquals(server(pos), client(pos).getGrid(), "the client's mirror got the carved block");
        long resyncs = Metrics.RESYNC_REQUESTS.get();
        click(pos);
        // The server's delta is still on its way (handled at the next client tick): only the prediction cut it.
        assertEquals(4094, client(pos).getGrid().filledCount());
        // This tick delivers the server's delta, which must agree with the prediction.
        tick(1);
        assertEquals(4094, server(pos).filledCount());
        assertEquals(server(pos), client(pos).getGrid());
        tick(12);
        // Twelve quiet ticks with an unchanged counter show that the prediction and the server's
        // delta matched.
        assertEquals(resyncs, Metrics.RESYNC_REQUESTS.get(), "no resync");
    }

    @Test
    void driftedClientGridIsResyncedOnTheNextDelta() {
        BlockPos pos = carved(2);
        tick(12); // past the prediction window
        click(pos); // a second stroke, undone below: its delta is not predicted
        tick(12);
        // Empties voxel 0 on the client only, so its grid no longer matches what the server's next
        // delta assumes.
        client(pos).setGrid(client(pos).getGrid().toBuilder().set(0, 0).build());
        assertNotEquals(server(pos), client(pos).getGrid());
        long resyncs = Metrics.RESYNC_REQUESTS.get();
        // Undoing the second stroke sends a delta that the drifted client cannot apply cleanly, so
        // it asks for the whole grid.
        pressKeyWithControl(GLFW.GLFW_KEY_Z, KEY_ROUND_TRIP_TICKS);
        // Two more ticks bring the resent grid back to the client.
        tick(2);
        assertEquals(resyncs + 1, Metrics.RESYNC_REQUESTS.get());
        // 4095 is the state after the first stroke, so the undo removed only the second one.
        assertEquals(4095, server(pos).filledCount());
        assertEquals(server(pos), client(pos).getGrid());
    }

    @Test
    void ctrlZAndCtrlYUndoAndRedoTheLastStrokeButPlainZDoesNothing() {
        BlockPos pos = carved(-2);
        pressKey(GLFW.GLFW_KEY_Z, KEY_ROUND_TRIP_TICKS);
        assertEquals(4095, server(pos).filledCount());
        // Undoing the first stroke also undoes the stone's conversion, so both sides hold plain
        // stone again.
        pressKeyWithControl(GLFW.GLFW_KEY_Z, KEY_ROUND_TRIP_TICKS);
        assertEquals(Blocks.STONE.defaultBlockState(), integrated.server.overworld().getBlockState(pos));
        assertEquals(Blocks.STONE.defaultBlockState(), mc.level.getBlockState(pos));
        pressKeyWithControl(GLFW.GLFW_KEY_Y, KEY_ROUND_TRIP_TICKS);
        assertEquals(4095, server(pos).filledCount());
        assertEquals(server(pos), client(pos).getGrid());
    }

    @Test
    void vAndBCycleTheHeldToolsSettingOnTheServerAndShowIt() {
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        // Read before any key press, so the expected settings can be derived by stepping it
        // forward.
        var settings = ChiselItem.settings(integrated.serverPlayer.getMainHandItem());
        pressKey(GLFW.GLFW_KEY_V, KEY_ROUND_TRIP_TICKS);
        assertEquals(settings.withNextMode(), ChiselItem.settings(integrated.serverPlayer.getMainHandItem()));
        pressKey(GLFW.GLFW_KEY_B, KEY_ROUND_TRIP_TICKS);
        // B advances the size on top of the mode V already changed.
        settings = settings.withNextMode().withNextSize();
        assertEquals(settings, ChiselItem.settings(integrated.serverPlayer.getMainHandItem()));
        // The server's change reached the client's copy of the stack, and the action bar shows its
        // description.
        assertEquals(settings, ChiselItem.settings(mc.player.getMainHandItem()));
        assertEquals(settings.describe(), mc.player.actionBar);

        hold(new ItemStack(ChiseledBlocksRegistries.SAW.get()));
        int thickness = SawItem.thickness(integrated.serverPlayer.getMainHandItem());
        // On the saw, B changes the thickness; only the change and the shown value are checked,
        // not the step size.
        pressKey(GLFW.GLFW_KEY_B, KEY_ROUND_TRIP_TICKS);
        int next = SawItem.thickness(integrated.serverPlayer.getMainHandItem());
        assertNotEquals(thickness, next);
        assertEquals(Component.translatable("chiseledblocks.saw.thickness", next), mc.player.actionBar);

        hold(PatternItem.of(PixelGrid.filled(1), PatternMode.POSITIVE));
        pressKey(GLFW.GLFW_KEY_V, KEY_ROUND_TRIP_TICKS);
        // On a pattern, V flips POSITIVE to NEGATIVE.
        assertEquals(PatternMode.NEGATIVE, PatternItem.mode(integrated.serverPlayer.getMainHandItem()));

        ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        // Two entries with index 0 selected, so V should move the selection to index 1.
        PixelBagItem.setContents(bag, new BagContents(List.of(new BagContents.Entry(Blocks.STONE.defaultBlockState(), 5),
                new BagContents.Entry(Blocks.DIRT.defaultBlockState(), 7)), 0));
        hold(bag);
        pressKey(GLFW.GLFW_KEY_V, KEY_ROUND_TRIP_TICKS);
        BagContents contents = PixelBagItem.contents(integrated.serverPlayer.getMainHandItem());
        assertEquals(1, contents.selected());
        assertEquals(((PixelBagItem) bag.getItem()).describeSelection(contents.selectedEntry()), mc.player.actionBar);
    }
}
