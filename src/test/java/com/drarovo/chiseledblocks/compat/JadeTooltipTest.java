/*
 * Checks the Jade tooltip for a carved block by driving a joined client: the server thread places
 * the block and gives it a pixel grid, the player looks at it, and after a few ticks the test
 * reads the lines Jade's client registration holds. Each line is flattened to its translation key
 * and arguments, so the asserts can compare plain strings. The second half edits the same block
 * entity and checks that the tooltip lists only some materials when there are many, and moves the
 * rest into a count line.
 */
package com.drarovo.chiseledblocks.compat;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.client.JoinedClient;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import snownee.jade.impl.WailaClientRegistration;

/** Jade's tooltip for the carved block the player aims at, as the mod's Jade plugin fills it. */
class JadeTooltipTest {
    @BeforeAll
    static void join() {
        // Each test class joins its own world under a separate run directory, so clients started
        // by different test classes do not share saved files.
        JoinedClient.startAndJoin("target/run-jade");
    }

    /** Each line as its translation key and arguments, a block name as its key. */
    static List<String> tooltip() {
        // The casts assume every tooltip line and every Component argument is translatable, so a
        // literal line would fail here with a ClassCastException and not an assertion message.
        return WailaClientRegistration.INSTANCE.tooltip.lines().stream().map(line -> {
            TranslatableContents text = (TranslatableContents) line.getContents();
            // A Component argument, such as a block name, becomes its translation key, and
            // anything else goes through String.valueOf. For example, a material line reads
            // "chiseledblocks.jade.material block.minecraft.stone 25".
            return Stream.concat(Stream.of(text.getKey()), Arrays.stream(text.getArgs()).map(arg -> arg instanceof Component name
                    ? ((TranslatableContents) name.getContents()).getKey() : String.valueOf(arg))).collect(Collectors.joining(" "));
        }).toList();
    }

    @Test
    void carvedBlockListsMaterialsAndVolume() {
        BlockPos pos = new BlockPos(0, -60, 2);
        // Amethyst fills layers 0 to 8 (2048 of 4096 voxels, 50%) and stone fills layers 8 to 12
        // (1024, 25%), so 3072 voxels are filled, which is 75%.
        var grid = new PixelGridBuilder().fill(0, 0, 0, 16, 8, 16, Materials.id(Blocks.AMETHYST_BLOCK.defaultBlockState()))
                .fill(0, 8, 0, 16, 12, 16, Materials.id(Blocks.STONE.defaultBlockState())).build();
        // World changes run on the integrated server's thread through execute, not on the test
        // thread.
        integrated.server.execute(() -> {
            integrated.server.overworld().setBlock(pos, ChiseledBlocksRegistries.CHISELED_BLOCK.get().defaultBlockState(), Block.UPDATE_ALL);
            ((ChiseledBlockEntity) integrated.server.overworld().getBlockEntity(pos)).setGrid(grid);
        });
        // The block sits at y -60, so the target y -59.6 is 0.4 of the way up the block, inside
        // the amethyst layers.
        mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, new Vec3(0.5, -59.6, 2));
        tick(4);
        // Material lines come first, with their percentages, and the volume line comes last with
        // the filled count, the total and the percentage.
        assertEquals(List.of("chiseledblocks.jade.material block.minecraft.amethyst_block 50",
                "chiseledblocks.jade.material block.minecraft.stone 25",
                "chiseledblocks.chiseled.volume 3072 4096 75"), tooltip());

        // Six materials in two-layer slabs, edited the mod's way (the edit reaches the client as a payload).
        Block[] six = {Blocks.STONE, Blocks.DIRT, Blocks.GLASS, Blocks.GOLD_BLOCK, Blocks.DIAMOND_BLOCK, Blocks.OAK_PLANKS};
        // Six slabs of 2 layers each cover layers 0 to 12. Each holds 512 voxels, which is 12.5%,
        // shown as 12, and the filled total is again 3072, or 75%.
        integrated.server.execute(() -> ((ChiseledBlockEntity) integrated.server.overworld().getBlockEntity(pos)).edit(b -> {
            for (int i = 0; i < six.length; i++) b.fill(0, 2 * i, 0, 16, 2 * i + 2, 16, Materials.id(six[i].defaultBlockState()));
        }));
        tick(3);
        List<String> lines = tooltip();
        // Four material lines, one "more" line and the volume line give six lines, so only four of
        // the six materials are listed by name.
        assertEquals(6, lines.size(), lines::toString);
        assertTrue(lines.subList(0, 4).stream().allMatch(l -> l.startsWith("chiseledblocks.jade.material ") && l.endsWith(" 12")), lines::toString);
        assertEquals(List.of("chiseledblocks.chiseled.more 2", "chiseledblocks.chiseled.volume 3072 4096 75"), lines.subList(4, 6));
    }
}
