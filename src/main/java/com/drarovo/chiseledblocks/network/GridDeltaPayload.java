/*
 * Server-to-client list of changed cells for one block, sent as parallel index and material arrays
 * plus a hash of the grid after the change. ChiseledBlocksNetwork.onDelta applies it and checks
 * the hash.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Changed cells of a block. {@code expectedHash} is the hash of the
 * resulting grid, so the client can verify its own; a mismatch triggers
 * a resync.
 */
public record GridDeltaPayload(BlockPos pos, int[] indices, int[] materials, int expectedHash)
        implements CustomPacketPayload {

    public static final Type<GridDeltaPayload> TYPE = new Type<>(ChiseledBlocks.id("grid_delta"));

    public static final StreamCodec<RegistryFriendlyByteBuf, GridDeltaPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // Wire order: position, varint count, then a short index and a varint material per
                // cell, then a four-byte hash. The decoder reads in exactly this order.
                buf.writeBlockPos(p.pos);
                buf.writeVarInt(p.indices.length);
                for (int i = 0; i < p.indices.length; i++) {
                    // Only the low 16 bits are written. Reading masks them to 12 bits, so every
                    // decoded index falls in 0..4095.
                    buf.writeShort(p.indices[i]);
                    buf.writeVarInt(p.materials[i]);
                }
                buf.writeInt(p.expectedHash);
            },
            buf -> {
                BlockPos pos = buf.readBlockPos();
                // The count is checked before the arrays are allocated, so a bogus length cannot
                // cause a huge allocation.
                int count = readCount(buf);
                int[] indices = new int[count];
                int[] materials = new int[count];
                for (int i = 0; i < count; i++) {
                    indices[i] = buf.readUnsignedShort() & 0xfff;
                    materials[i] = buf.readVarInt();
                }
                return new GridDeltaPayload(pos, indices, materials, buf.readInt());
            });

    private static int readCount(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        // Negative counts or counts above one entry per cell throw, and the packet fails to
        // decode.
        if (count < 0 || count > PixelGrid.VOLUME) {
            throw new IllegalArgumentException("Invalid delta size " + count);
        }
        return count;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
