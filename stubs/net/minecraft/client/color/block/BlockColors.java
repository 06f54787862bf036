// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.color.block;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class BlockColors {
    private final Map<Block, BlockColor> colors = new IdentityHashMap<>();

    /** Vanilla's handlers: the grass colour (the stand-in's flat level is all plains, #91BD59) for the grasses. */
    public static BlockColors createDefault() {
        net.minecraft.world.level.block.Blocks.bootstrap();
        BlockColors colors = new BlockColors();
        for (String grass : new String[]{"grass_block", "short_grass", "tall_grass", "fern", "large_fern"}) {
            colors.register((state, level, pos, tintIndex) -> 0x91BD59,
                    BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(grass)));
        }
        return colors;
    }

    /** The tint of a state, -1 when its block has no colour handler. */
    public int getColor(BlockState state, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos, int tintIndex) {
        BlockColor color = colors.get(state.getBlock());
        return color == null ? -1 : color.getColor(state, level, pos, tintIndex);
    }

    public void register(BlockColor color, Block... blocks) {
        for (Block block : blocks) colors.put(block, color);
    }
}
