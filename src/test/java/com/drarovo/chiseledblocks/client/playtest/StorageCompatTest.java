/*
 * Builds three item stacks that carry component data (five two-material carvings, a stack of 64
 * stone pixels, and a bag holding stone and gold), then passes each through the AE2 and the
 * Refined Storage round trip in StorageCompat. A null result from either call is what the test
 * accepts as the stack coming back unchanged.
 */
package com.drarovo.chiseledblocks.client.playtest;

import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.LoadedMod;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.drarovo.chiseledblocks.registry.ChiseledItems;
import java.util.List;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A carving, pixels and a filled bag each come back unchanged from an AE2 cell and an RS2 storage. */
class StorageCompatTest {
    @Test
    void samplesSurviveBothStorages() {
        MinecraftServer server = LoadedMod.server();
        ItemStack carved = ChiseledItems.stackFor(new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, Materials.id(Blocks.STONE.defaultBlockState()))
                .fill(0, 8, 0, 8, 16, 16, Materials.id(Blocks.OAK_PLANKS.defaultBlockState())).build());
        carved.setCount(5);
        ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        PixelBagItem.setContents(bag, BagContents.EMPTY.add(Blocks.STONE.defaultBlockState(), 1000).add(Blocks.GOLD_BLOCK.defaultBlockState(), 20));
        for (ItemStack sample : List.of(carved, PixelItem.of(Blocks.STONE.defaultBlockState(), 64), bag)) {
            // A sample with no component data could not show a loss of that data, so each sample
            // must carry some.
            assertFalse(sample.getComponentsPatch().isEmpty(), sample::toString);
            assertNull(StorageCompat.throughAe2(sample));
            // Refined Storage needs the running server's registries to move the stack's components
            // through its storage.
            assertNull(StorageCompat.throughRefinedStorage(sample, server.registryAccess()));
        }
    }
}
