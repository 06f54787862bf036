/*
 * Runs against the mod loaded on a server obtained from LoadedMod and checks two things. The first
 * builds the mod's creative tab and requires its items to be seven tools in a fixed order followed
 * by one carved item per carvable block, in block registry order; that carved list must also equal
 * ChiseledItems.all(). The second loads a one-block structure whose palette names a Chisels & Bits
 * block id, with block entity data read from a test resource. It places that structure and checks
 * that the result is this mod's chiseled block with the same occupied voxels and both expected
 * materials.
 */
package com.drarovo.chiseledblocks.registry;

import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.LoadedMod;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HexFormat;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.TagParser;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import org.junit.jupiter.api.Test;

/** The mod as loaded on the dedicated server: its creative tab and the Chisels & Bits ids. */
class StartTest {

    @Test
    void creativeTabListsToolsThenEveryCarvedMaterial() {
        MinecraftServer server = LoadedMod.server();
        CreativeModeTab tab = ChiseledBlocksRegistries.TAB.get();
        // buildContents fills the display items read by the final assertion, so it has to run
        // first.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false, server.registryAccess()));

        List<Item> expected = new ArrayList<>(List.of(ChiseledBlocksRegistries.IRON_CHISEL.get(),
                ChiseledBlocksRegistries.PIXEL_BAG.get(), ChiseledBlocksRegistries.CREATIVE_PIXEL_BAG.get(),
                ChiseledBlocksRegistries.BLANK_PATTERN.get(), ChiseledBlocksRegistries.WRENCH.get(),
                ChiseledBlocksRegistries.SAW.get(), ChiseledBlocksRegistries.TAPE_MEASURE.get()));
        // One carved item per carvable block, in block registry order.
        List<Item> carved = new ArrayList<>();
        for (Block block : BuiltInRegistries.BLOCK) {
            if (ChiseledItems.isCarvable(block)) {
                // The carved item id comes from the block's registry key through
                // ChiseledItems.path and ChiseledBlocks.id. An id with no item gives air from this
                // defaulted registry, and air then fails both comparisons.
                carved.add(BuiltInRegistries.ITEM.get(ChiseledBlocks.id(ChiseledItems.path(BuiltInRegistries.BLOCK.getKey(block)))));
            }
        }
        // Without this check, an empty carvable set would let both list comparisons below pass
        // trivially.
        assertFalse(carved.isEmpty());
        assertEquals(carved, ChiseledItems.all());
        expected.addAll(carved);
        // Only the items are compared, so stack counts and components are ignored, but order
        // matters.
        assertEquals(expected, tab.getDisplayItems().stream().map(ItemStack::getItem).toList());
    }

    @Test
    void chiselsAndBitsBlockLoadsAsCarvedBlock() throws Exception {
        ServerLevel level = LoadedMod.server().overworld();
        List<String> fixture;
        // The fixture's first line is the block entity SNBT. Its second line holds space-separated
        // fields, and the fifth field is a hex bitset of the occupied voxels.
        try (InputStream in = StartTest.class.getResourceAsStream("/chiseledblocks_test/cnb_planks_with_stone_bit.txt")) {
            fixture = new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().toList();
        }
        // A one-block structure saved with Chisels & Bits installed: its block id and block entity.
        StructureTemplate template = new StructureTemplate();
        // The fixture tag becomes the nbt of the single block at 0,0,0, whose palette state 0
        // names the foreign id. Placing the template drives both the id and the data through the
        // mod's handling.
        template.load(TagParser.parseTag("{size:[1,1,1],palette:[{Name:\"chiselsandbits:chiseled\"}],"
                + "blocks:[{pos:[0,0,0],state:0,nbt:" + fixture.get(0) + "}]}"));
        BlockPos pos = new BlockPos(3, 64, 3);
        template.placeInWorld(level, pos);

        assertTrue(level.getBlockState(pos).is(ChiseledBlocksRegistries.CHISELED_BLOCK.get()));
        PixelGrid grid = assertInstanceOf(ChiseledBlockEntity.class, level.getBlockEntity(pos)).getGrid();
        // BitSet.valueOf reads bytes little-endian, with bit 0 of the first byte as voxel 0; a
        // first hex pair of 03 would mark voxels 0 and 1 occupied.
        BitSet occupied = BitSet.valueOf(HexFormat.of().parseHex(fixture.get(1).split(" ")[4]));
        // Each of the 4096 indices must agree: occupied exactly where the grid value is nonzero.
        // Bits past the end of the bitset read as false.
        for (int i = 0; i < 4096; i++) assertEquals(occupied.get(i), grid.get(i) != 0, "voxel " + i);
        // Both the stone bit and the planks have to survive as materials in the grid.
        assertTrue(grid.contains(Materials.id(Blocks.STONE.defaultBlockState())));
        assertTrue(grid.contains(Materials.id(Blocks.OAK_PLANKS.defaultBlockState())));
    }
}
