/*
 * Game tests run in the plain empty structure, sharing one target position and the two material
 * ids. The index test places a two-material carved block, then one tick later checks that the
 * index, the radius, chunk and loaded-chunk searches and the chunk map all see it, and that
 * replacing it with air removes it from each. The permission test checks node registration and
 * denial for a plain mock player, then ops the player at level 2, checks the grants and deops
 * again. The profiler test carves through the real chisel path while measuring and reads the
 * block's cost two ticks later.
 */
package com.drarovo.chiseledblocks.gametest;

import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.admin.ChiseledBlocksPermissions;
import com.drarovo.chiseledblocks.admin.ChiseledIndex;
import com.drarovo.chiseledblocks.admin.ChiseledSearch;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/// gametest of the admin panel's server side : permission gating, the block
/// index, and the profiler's cost attribution.
///
/// PrefixGameTestTemplate(false) : the template name is used as is, without
/// the mod id prefix, so the tests run in the plain `empty` structure.
@GameTestHolder("chiseledblocks")
@PrefixGameTestTemplate(false)
public final class AdminGameTests
{
    private static final String TEMPLATE = "empty";
    /**
     * Relative to the test structure; every lookup converts it with absolutePos before querying
     * the level or the search.
     */
    private static final BlockPos TARGET = new BlockPos(2, 2, 2);

    /**
     * Material ids resolved once when the class loads and used directly as voxel values in the
     * grids built below.
     */
    private static final int AMETHYST =
            Materials.id(Blocks.AMETHYST_BLOCK.defaultBlockState());
    private static final int STONE =
            Materials.id(Blocks.STONE.defaultBlockState());

    private AdminGameTests() {}

    /**
     * Puts a chiseled block at the target and overwrites its grid; the cast relies on setBlock
     * having created a ChiseledBlockEntity there.
     */
    private static ChiseledBlockEntity placeCarved(GameTestHelper helper, PixelGrid grid)
    {
        helper.setBlock(TARGET, com.drarovo.chiseledblocks.registry
                .ChiseledBlocksRegistries.CHISELED_BLOCK.get());
        var be = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        be.setGrid(grid);
        return be;
    }

    /**
     * Counts search hits for a query centred on the target's absolute centre, so a radius of 2
     * always covers the target itself.
     */
    private static int count(GameTestHelper helper, ChiseledSearch.Query query)
    {
        var centre = helper.absolutePos(TARGET).getCenter();
        return ChiseledSearch.run(helper.getLevel(), centre, query).size();
    }

    // --- block index ------------------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void indexAndSearchFollowCarvedBlocks(GameTestHelper helper)
    {
        // A carved block of two materials.
        var grid = new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, AMETHYST)
                .fill(0, 8, 0, 8, 16, 16, STONE)
                .build();
        // The lower half (y 0 to 8) is amethyst, the upper half is stone for x 0 to 8 and air for
        // x 8 to 16.
        var be = placeCarved(helper, grid);

        // All checks run one tick after placement, inside this callback.
        helper.runAfterDelay(1, () ->
        {
            var pos = helper.absolutePos(TARGET);

            helper.assertTrue(ChiseledIndex.loaded(helper.getLevel()).contains(be),
                    "a placed carved block is indexed");
            helper.assertTrue(count(helper, ChiseledSearch.Query.blocks(2,
                    Blocks.AMETHYST_BLOCK)) == 1, "found by radius and material");
            // A chunk radius of 0 limits the search to the target's own chunk.
            helper.assertTrue(count(helper, ChiseledSearch.Query.chunks(0,
                    Blocks.AMETHYST_BLOCK)) == 1, "found in its own chunk");
            // Only a lower bound, since the loaded scope spans every loaded chunk and not just
            // this test's area.
            helper.assertTrue(count(helper, ChiseledSearch.Query.loaded(
                    Blocks.AMETHYST_BLOCK)) >= 1, "found in the loaded chunks");
            // The map panel's flow : pick a chunk, list the chiseled blocks
            // standing in it.
            helper.assertTrue(count(helper, new ChiseledSearch.Query(
                    ChiseledSearch.Scope.CHUNK, 0, pos.getX() >> 4, pos.getZ() >> 4,
                    Blocks.AMETHYST_BLOCK)) == 1, "found in the chunk picked on the map");
            // Emerald appears nowhere in the grid, so a working filter must return zero.
            helper.assertTrue(count(helper, ChiseledSearch.Query.blocks(2,
                    Blocks.EMERALD_BLOCK)) == 0, "the material filter excludes");

            // The map the same index fills in.
            var map = ChiseledSearch.map(helper.getLevel(), pos.getCenter(), 1);
            // Map of radius 1 around the block; cell takes chunk coordinates, so a block at x = 37
            // falls in chunk column 37 >> 4 = 2.
            helper.assertTrue(map.counts()[map.cell(pos.getX() >> 4, pos.getZ() >> 4)] >= 1,
                    "the map counts it");
            var own = new net.minecraft.world.level.ChunkPos(pos);
            helper.assertTrue(map.loaded()[map.cell(own.x, own.z)],
                    "its chunk shows as loaded");

            // The same entity reference is checked afterwards, so the index must drop the instance
            // once the block becomes air.
            helper.setBlock(TARGET, Blocks.AIR);
            helper.assertFalse(ChiseledIndex.loaded(helper.getLevel()).contains(be),
                    "a removed carved block leaves the index");
            helper.assertTrue(count(helper, ChiseledSearch.Query.blocks(2,
                    Blocks.AMETHYST_BLOCK)) == 0, "no longer found");
            helper.succeed();
        });
    }

    // --- permission gating --------------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void panelNeedsItsPermission(GameTestHelper helper)
    {
        // A fresh mock player is not an operator, which is what makes the denials below hold.
        var player = helper.makeMockServerPlayerInLevel();

        // Registered, not merely checked : permission mods list the nodes
        // they can manage from the registry.
        var nodes = PermissionAPI.getRegisteredNodes().stream()
                .map(PermissionNode::getNodeName).toList();
        helper.assertTrue(nodes.containsAll(List.of(
                "chiseledblocks.panel",
                "chiseledblocks.panel.teleport",
                "chiseledblocks.panel.perf")),
                "the three nodes are registered for permission mods: " + nodes);

        helper.assertFalse(ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.PANEL),
                "a plain player may not open the panel");
        helper.assertFalse(ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.TELEPORT),
                "nor teleport");

        // A plain player may not dispatch the command.
        try
        {
            // Dispatching the bare root literal must throw a syntax exception; helper.fail throws
            // a different exception type, so it is not swallowed by the catch below.
            helper.getLevel().getServer().getCommands().getDispatcher()
                    .execute("chiseledblocks", player.createCommandSourceStack());
            helper.fail("a plain player could run /chiseledblocks");
        }
        catch (com.mojang.brigadier.exceptions.CommandSyntaxException expected) {}

        // An operator gets all of it.
        helper.getLevel().getServer().getPlayerList().getOps()
                .add(new net.minecraft.server.players.ServerOpListEntry(
                        player.getGameProfile(), 2, false));
        // After an op entry at permission level 2 all three nodes are granted.
        helper.assertTrue(ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.PANEL),
                "an operator may open the panel");
        helper.assertTrue(ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.TELEPORT),
                "and teleport");
        helper.assertTrue(ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.PERF),
                "and measure");
        // Removing the op entry leaves the server's op list as it was before the test.
        helper.getLevel().getServer().getPlayerList().deop(player.getGameProfile());
        helper.succeed();
    }

    // --- profiler ---------------------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void profilerAttributesTimeToTheBlock(GameTestHelper helper)
    {
        // Full stone grid with only the corner voxel (0, 0, 0) emptied.
        placeCarved(helper, PixelGrid.filled(STONE).toBuilder()
                .set(PixelGrid.index(0, 0, 0), PixelGrid.AIR).build());
        var pos = helper.absolutePos(TARGET);

        // A real stroke through the carve path : the cost must come from the
        // profiler's own hooks, not from samples the test adds.
        var player = helper.makeMockServerPlayerInLevel();
        // The player stands at the block's x centre, 1.5 blocks toward negative z from its origin,
        // holding an iron chisel for the stroke.
        player.moveTo(pos.getX() + .5, pos.getY(), pos.getZ() - 1.5);
        player.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, new net.minecraft.world.item.ItemStack(
                com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries.IRON_CHISEL.get()));

        // Start measuring; the report callback is ignored.
        BlockProfiler.start(1000, report -> {});
        // Carves voxel (7, 15, 0) on the top face through ChiselLogic, so any recorded cost comes
        // from the profiler's own hooks.
        com.drarovo.chiseledblocks.edit.ChiselLogic.chisel(
                player, pos, PixelGrid.index(7, 15, 0), Face.UP);

        // Read two ticks later; the assertions expect exactly one chisel call and one batched
        // apply call for the block.
        helper.runAfterDelay(2, () ->
        {
            var report = BlockProfiler.stop();
            helper.assertTrue(report != null && report.ticks() >= 1, "the window counted ticks");

            // Linear scan of the report for the entry whose position matches the carved block.
            BlockProfiler.BlockCost cost = null;
            for (var block : report.blocks())
                if (block.pos().equals(pos)) { cost = block; break; }
            helper.assertTrue(cost != null, "the carved block has a cost");
            helper.assertTrue(cost.calls()[BlockProfiler.Kind.CHISEL.ordinal()] == 1,
                    "one stroke measured");
            helper.assertTrue(cost.calls()[BlockProfiler.Kind.APPLY.ordinal()] == 1,
                    "one batched apply measured");
            helper.assertTrue(cost.totalNanos() > 0
                    && report.perTick(cost.totalNanos()) > 0,
                    "time per tick is positive");
            // The static active flag must be cleared by stop, which ends the measuring window.
            helper.assertFalse(BlockProfiler.active, "stopping ends the window");
            helper.succeed();
        });
    }
}
