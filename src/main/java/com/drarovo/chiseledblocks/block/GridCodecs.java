/*
 * Converts a PixelGrid to and from save data and network buffers. CODEC stores the palette as
 * block states, plus bits per entry and the packed longs. STREAM_CODEC sends the raw palette ids
 * as var ints instead. Both paths end in decode, which builds the grid and interns it with the
 * entity's shared interner, so equal grids read from disk or network share one instance.
 */
package com.drarovo.chiseledblocks.block;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.state.BlockState;

public final class GridCodecs {
    private static final int MAX_PALETTE = 4096;
    /**
     * Cap on how many packed longs a buffer may supply, just as MAX_PALETTE caps the palette
     * length.
     */
    private static final int MAX_WORDS = 4096;

    public static final Codec<PixelGrid> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockState.CODEC.listOf().fieldOf("palette").forGetter(GridCodecs::paletteStates),
            Codec.INT.fieldOf("bits").forGetter(PixelGrid::bitsPerEntry),
            Codec.LONG_STREAM.fieldOf("data").forGetter(grid -> Arrays.stream(grid.packedData()))
    ).apply(instance, (palette, bits, data) -> decode(
            palette.stream().mapToInt(Materials::id).toArray(), bits, data.toArray())));

    public static final StreamCodec<RegistryFriendlyByteBuf, PixelGrid> STREAM_CODEC = StreamCodec.of(
            (buf, grid) -> {
                // The ids go out as plain numbers, not states, so the reading side interprets them
                // as the same Materials ids.
                buf.writeVarIntArray(grid.palette());
                buf.writeByte(grid.bitsPerEntry());
                buf.writeLongArray(grid.packedData());
            },
            buf -> decode(
                    buf.readVarIntArray(MAX_PALETTE),
                    buf.readUnsignedByte(),
                    buf.readLongArray(null, MAX_WORDS)));

    private GridCodecs() {}

    private static List<BlockState> paletteStates(PixelGrid grid) {
        List<BlockState> states = new ArrayList<>(grid.paletteSize());
        for (int i = 0; i < grid.paletteSize(); i++) {
            states.add(Materials.state(grid.paletteEntry(i)));
        }
        return states;
    }

    private static PixelGrid decode(int[] palette, int bits, long[] data) {
        // An empty palette yields the all-air grid, and the bits and data are ignored.
        PixelGrid grid = palette.length == 0
                ? PixelGrid.filled(PixelGrid.AIR)
                : PixelGrid.of(PixelGrid.decode(palette, bits, data));
        return ChiseledBlockEntity.INTERNER.intern(grid);
    }
}
