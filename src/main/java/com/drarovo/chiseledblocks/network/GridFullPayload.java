/*
 * Server-to-client copy of a block's whole grid in its packed form: the palette, bits per entry
 * and long words taken straight from the PixelGrid. The client rebuilds the grid with toGrid in
 * onFull.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Complete grid of a block: the palette, bits per entry and packed data
 *  array as-is. */
public record GridFullPayload(BlockPos pos, int[] palette, int bits, long[] data)
        implements CustomPacketPayload {

    public static final Type<GridFullPayload> TYPE = new Type<>(ChiseledBlocks.id("grid_full"));

    /**
     * Decoding caps the palette at 4096 entries and the data at 4096 longs. Longer arrays are
     * rejected while reading.
     */
    private static final int MAX_PALETTE = 4096;
    private static final int MAX_WORDS = 4096;

    public static final StreamCodec<RegistryFriendlyByteBuf, GridFullPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos);
                buf.writeVarIntArray(p.palette);
                // bits goes out as one byte and is read back unsigned, so only 0..255 round-trips.
                buf.writeByte(p.bits);
                buf.writeLongArray(p.data);
            },
            buf -> new GridFullPayload(
                    buf.readBlockPos(),
                    buf.readVarIntArray(MAX_PALETTE),
                    buf.readUnsignedByte(),
                    buf.readLongArray(null, MAX_WORDS)));

    /**
     * Takes the grid's own palette, bit width and packed words without repacking them.
     */
    public static GridFullPayload of(BlockPos pos, PixelGrid grid) {
        return new GridFullPayload(pos, grid.palette(), grid.bitsPerEntry(), grid.packedData());
    }

    public PixelGrid toGrid() {
        // An empty palette is treated as a grid filled with material 0 instead of being decoded.
        if (palette.length == 0) {
            return PixelGrid.filled(0);
        }
        return PixelGrid.of(PixelGrid.decode(palette, bits, data));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
