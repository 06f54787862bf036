/*
 * Drives the admin panel through real clicks, typed characters and key presses on a client joined
 * to an integrated server, then checks what comes back in AdminClient and on the server player. A
 * one-time setup carves three blocks with an iron chisel so that search, map, chunk and profiling
 * results have known positions. The first test runs as an op and goes tab by tab: search,
 * teleport, map, chunk cells, then a profiling capture. The second takes op away, before opening
 * the panel and again while it is open, and checks that the server refuses each request.
 */
package com.drarovo.chiseledblocks.client.admin;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.client.JoinedClient;
import com.drarovo.chiseledblocks.network.AdminPayloads;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The admin panel, opened with /chiseledblocks and driven with the mouse and keys on the joined client. */
class AdminScreenTest {
    /**
     * NEAR_STONE (3, 5) and DIRT (1, 3) both lie in chunk (0, 0), and FAR_STONE (-6, 9) lies in
     * chunk (-1, 0), which gives the map counts of 2 and 1 checked below; from the origin
     * NEAR_STONE is the closer of the two stones.
     */
    static final BlockPos NEAR_STONE = new BlockPos(3, -59, 5), FAR_STONE = new BlockPos(-6, -59, 9), DIRT = new BlockPos(1, -59, 3);

    @BeforeAll
    static void joinAndCarve() {
        JoinedClient.startAndJoin("target/client-admin");
        // The chisel goes in the selected slot so that the left clicks in carve cut into the
        // block.
        integrated.serverPlayer.getInventory().setItem(integrated.serverPlayer.getInventory().selected,
                new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        carve(NEAR_STONE, Blocks.STONE.defaultBlockState());
        carve(FAR_STONE, Blocks.STONE.defaultBlockState());
        carve(DIRT, Blocks.DIRT.defaultBlockState());
        // Returns to the origin, the point the search and map results are measured from.
        goTo(0.5, -60, 0.5);
    }

    static void goTo(double x, double y, double z) {
        mc.player.moveTo(x, y, z, 0, 0);
        tick(1);
    }

    /** A left click with the chisel at a block of the given material, from its north side. */
    static void carve(BlockPos pos, BlockState material) {
        // A null material leaves the existing block alone, so a block that is already carved can
        // be cut again.
        if (material != null) integrated.server.overworld().setBlock(pos, material, 3);
        standNorthOf(pos);
        tick(1);
        clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        tick(4);
    }

    static AdminScreen panel() {
        // The command is sent without its slash, as typed chat would send it.
        mc.player.connection.sendCommand("chiseledblocks");
        tick(3);
        return assertInstanceOf(AdminScreen.class, mc.screen);
    }

    /** Clicks what the panel drew last frame under the given id, then lets two ticks pass. */
    static void click(String id) {
        int[] at = assertInstanceOf(AdminScreen.class, mc.screen).locate(id);
        assertNotNull(at, id);
        leftClickAtGuiPoint(at);
    }

    static void type(String text) {
        text.codePoints().forEach(c -> mc.keyboardHandler.charTyped(mc.getWindow().getWindow(), c, 0));
    }

    static int count(AdminPayloads.MapResult map, int chunkX, int chunkZ) {
        // The counts are a flat row-major square centred on centreX and centreZ; with centre (0,
        // 0), chunk (-1, 0) sits one cell left of chunk (0, 0) in the same row.
        return map.counts()[(chunkZ - map.centreZ() + map.radius()) * map.side() + chunkX - map.centreX() + map.radius()];
    }

    @Test
    void opSearchesByMaterialTeleportsReadsTheMapAndProfiles() {
        integrated.server.getPlayerList().op(integrated.serverPlayer.getGameProfile());
        goTo(0.5, -60, 0.5);
        panel();
        click("tab.search");
        click("material");
        type("nosuchblock");
        pressKey(GLFW.GLFW_KEY_ENTER, 2);
        assertTrue(AdminClient.lastSearch().unknownMaterial());

        // "ston" is no block: Enter takes the top suggestion, stone, and lists its carvings nearest first.
        click("material");
        // Eleven backspaces erase the eleven characters of "nosuchblock".
        for (int i = 0; i < 11; i++) pressKey(GLFW.GLFW_KEY_BACKSPACE, 2);
        type("ston");
        pressKey(GLFW.GLFW_KEY_ENTER, 2);
        assertEquals(List.of(NEAR_STONE, FAR_STONE), AdminClient.lastSearch().hits().stream().map(AdminPayloads.Hit::pos).toList());
        assertNotNull(((AdminScreen) mc.screen).locate("tp.search.1"), "the table shows both");
        assertNull(((AdminScreen) mc.screen).locate("tp.search.2"));
        click("tp.search.0");
        assertNull(mc.screen);
        // The teleport sets the player on top of the carved block at y -59, centred in x and z,
        // and the server agrees with the client.
        assertEquals(new Vec3(3.5, -58, 5.5), mc.player.position());
        assertEquals(new Vec3(3.5, -58, 5.5), integrated.serverPlayer.position());

        panel();
        click("tab.map");
        AdminPayloads.MapResult map = AdminClient.lastMap();
        assertEquals(0, map.centreX());
        assertEquals(2, count(map, 0, 0));
        assertEquals(1, count(map, -1, 0));
        click("cell.0.0");
        // Sorted by x because the order of hits within a chunk is not asserted: DIRT at x 1 comes
        // before NEAR_STONE at x 3.
        assertEquals(List.of(DIRT, NEAR_STONE), AdminClient.lastChunk().hits().stream().map(AdminPayloads.Hit::pos)
                .sorted(java.util.Comparator.comparingInt(BlockPos::getX)).toList());

        click("tab.perf");
        click("perf.toggle");
        assertTrue(AdminClient.perfRunning());
        pressKey(GLFW.GLFW_KEY_ESCAPE, 2);
        assertNull(mc.screen);
        carve(NEAR_STONE, null);
        // 200 ticks at 20 per second.
        tick(200); // the default capture of 10 s
        assertFalse(AdminClient.perfRunning());
        assertEquals(NEAR_STONE, AdminClient.lastPerfReport().rows().getFirst().pos(), "the carved block costs most");
        panel();
        assertNotNull(((AdminScreen) mc.screen).locate("tp.perf.0"), "the panel lists it");
        // Closes the panel so the world is left with no screen open.
        mc.setScreen(null);
    }

    @Test
    void withoutThePermissionNodesNoPanelNoTeleportAndNoCapture() {
        integrated.server.getPlayerList().deop(integrated.serverPlayer.getGameProfile());
        goTo(0.5, -60, 0.5);
        mc.player.connection.sendCommand("chiseledblocks");
        tick(3);
        assertNull(mc.screen);

        // Opened while an op, then no longer one: the server refuses what the panel still offers.
        integrated.server.getPlayerList().op(integrated.serverPlayer.getGameProfile());
        panel();
        integrated.server.getPlayerList().deop(integrated.serverPlayer.getGameProfile());
        click("tab.perf");
        click("perf.toggle");
        // Op was removed after the panel opened, so the toggle request is refused.
        assertFalse(AdminClient.perfRunning());
        click("tab.search");
        tick(2);
        click("tp.search.0");
        assertNull(mc.screen);
        tick(2);
        // The player is still where goTo placed them, so the refused teleport never moved them.
        assertEquals(new Vec3(0.5, -60, 0.5), integrated.serverPlayer.position());
    }
}
