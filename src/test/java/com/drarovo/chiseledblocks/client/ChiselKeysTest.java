package com.drarovo.chiseledblocks.client;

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
import java.io.File;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The chisel's click, its keys (V, B, Ctrl+Z, Ctrl+Y) and the grid sync, driven through the joined client. */
class ChiselKeysTest {
    static Minecraft mc;
    static IntegratedServer integrated;
    static ServerLevel level;
    static ServerPlayer sp;

    @BeforeAll
    static void join() {
        mc = Main.start(new File("target/client-chisel-keys"));
        integrated = IntegratedServer.startAndJoin(mc);
        level = integrated.server.overworld();
        sp = integrated.serverPlayer;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) integrated.tick(mc);
    }

    static void hold(ItemStack stack) {
        sp.getInventory().setItem(sp.getInventory().selected, stack);
        tick(1);
    }

    static void key(int key, int mods) {
        long w = mc.getWindow().getWindow();
        if (mods != 0) mc.keyboardHandler.keyPress(w, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, mods);
        mc.keyboardHandler.keyPress(w, key, 0, GLFW.GLFW_PRESS, mods);
        mc.keyboardHandler.keyPress(w, key, 0, GLFW.GLFW_RELEASE, mods);
        if (mods != 0) mc.keyboardHandler.keyPress(w, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        tick(3); // the payload's tick, the server's block broadcast, the client's receipt
    }

    /** A left click with the player standing at the block's north side, looking south at it, and its tick. */
    static void click(BlockPos pos) {
        mc.player.moveTo(pos.getX() + 0.5, pos.getY() - 1, pos.getZ() - 1.5, 0, 0);
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), GLFW.GLFW_MOUSE_BUTTON_LEFT, GLFW.GLFW_RELEASE, 0);
        tick(1);
    }

    static PixelGrid server(BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChiseledBlockEntity be ? be.getGrid() : null;
    }

    static ChiseledBlockEntity client(BlockPos pos) {
        return (ChiseledBlockEntity) mc.level.getBlockEntity(pos);
    }

    /** A stone block, carved once by a click and mirrored to the client. */
    static BlockPos carved(int x) {
        BlockPos pos = new BlockPos(x, -59, 4);
        level.setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        click(pos);
        tick(4);
        return pos;
    }

    @Test
    void leftClickCarvesPlainStoneThenPredictsTheNextStroke() {
        BlockPos pos = carved(0);
        assertEquals(4095, server(pos).filledCount(), "the stroke converted the stone and cut one voxel");
        assertEquals(server(pos), client(pos).getGrid(), "the client's mirror got the carved block");
        long resyncs = Metrics.RESYNC_REQUESTS.get();
        click(pos);
        // The server's delta is still on its way (handled at the next client tick): only the prediction cut it.
        assertEquals(4094, client(pos).getGrid().filledCount());
        tick(1);
        assertEquals(4094, server(pos).filledCount());
        assertEquals(server(pos), client(pos).getGrid());
        tick(12);
        assertEquals(resyncs, Metrics.RESYNC_REQUESTS.get(), "no resync");
    }

    @Test
    void driftedClientGridIsResyncedOnTheNextDelta() {
        BlockPos pos = carved(2);
        tick(12); // past the prediction window
        click(pos); // a second stroke, undone below: its delta is not predicted
        tick(12);
        client(pos).setGrid(client(pos).getGrid().toBuilder().set(0, 0).build());
        assertNotEquals(server(pos), client(pos).getGrid());
        long resyncs = Metrics.RESYNC_REQUESTS.get();
        key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        tick(2);
        assertEquals(resyncs + 1, Metrics.RESYNC_REQUESTS.get());
        assertEquals(4095, server(pos).filledCount());
        assertEquals(server(pos), client(pos).getGrid());
    }

    @Test
    void ctrlZAndCtrlYUndoAndRedoTheLastStrokeButPlainZDoesNothing() {
        BlockPos pos = carved(-2);
        key(GLFW.GLFW_KEY_Z, 0);
        assertEquals(4095, server(pos).filledCount());
        key(GLFW.GLFW_KEY_Z, GLFW.GLFW_MOD_CONTROL);
        assertEquals(Blocks.STONE.defaultBlockState(), level.getBlockState(pos));
        assertEquals(Blocks.STONE.defaultBlockState(), mc.level.getBlockState(pos));
        key(GLFW.GLFW_KEY_Y, GLFW.GLFW_MOD_CONTROL);
        assertEquals(4095, server(pos).filledCount());
        assertEquals(server(pos), client(pos).getGrid());
    }

    @Test
    void vAndBCycleTheHeldToolsSettingOnTheServerAndShowIt() {
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        var settings = ChiselItem.settings(sp.getMainHandItem());
        key(GLFW.GLFW_KEY_V, 0);
        assertEquals(settings.withNextMode(), ChiselItem.settings(sp.getMainHandItem()));
        key(GLFW.GLFW_KEY_B, 0);
        settings = settings.withNextMode().withNextSize();
        assertEquals(settings, ChiselItem.settings(sp.getMainHandItem()));
        assertEquals(settings, ChiselItem.settings(mc.player.getMainHandItem()));
        assertEquals(settings.describe(), mc.player.actionBar);

        hold(new ItemStack(ChiseledBlocksRegistries.SAW.get()));
        int thickness = SawItem.thickness(sp.getMainHandItem());
        key(GLFW.GLFW_KEY_B, 0);
        int next = SawItem.thickness(sp.getMainHandItem());
        assertNotEquals(thickness, next);
        assertEquals(Component.translatable("chiseledblocks.saw.thickness", next), mc.player.actionBar);

        hold(PatternItem.of(PixelGrid.filled(1), PatternMode.POSITIVE));
        key(GLFW.GLFW_KEY_V, 0);
        assertEquals(PatternMode.NEGATIVE, PatternItem.mode(sp.getMainHandItem()));

        ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        PixelBagItem.setContents(bag, new BagContents(List.of(new BagContents.Entry(Blocks.STONE.defaultBlockState(), 5),
                new BagContents.Entry(Blocks.DIRT.defaultBlockState(), 7)), 0));
        hold(bag);
        key(GLFW.GLFW_KEY_V, 0);
        BagContents contents = PixelBagItem.contents(sp.getMainHandItem());
        assertEquals(1, contents.selected());
        assertEquals(((PixelBagItem) bag.getItem()).describeSelection(contents.selectedEntry()), mc.player.actionBar);
    }
}
