/*
 * Carries a single chisel action from client to server as a block position, a voxel index and the
 * face that was hit, encoded into a fixed small layout.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.core.voxel.Face;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client to server: a chisel action on a voxel of a block, with the face it was hit on. */
public record ChiselPayload(BlockPos pos, int voxel, Face face) implements CustomPacketPayload {

    public static final Type<ChiselPayload> TYPE = new Type<>(ChiseledBlocks.id("chisel"));

    /**
     * Cached once so decoding can index faces without allocating a new values array each time.
     */
    private static final Face[] FACES = Face.values();

    public static final StreamCodec<RegistryFriendlyByteBuf, ChiselPayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBlockPos(p.pos);
                // Written as a short; the reader reads it unsigned and keeps only the low 12 bits,
                // so any received value lands in 0..4095.
                buf.writeShort(p.voxel);
                // The ordinal goes as one byte; floorMod on read folds any byte, negative ones
                // included, into a valid index.
                buf.writeByte(p.face.ordinal());
            },
            buf -> new ChiselPayload(
                    buf.readBlockPos(),
                    buf.readUnsignedShort() & 0xFFF,
                    FACES[Math.floorMod(buf.readByte(), FACES.length)]));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
