/*
 * Client-to-server request holding only a block position. onDelta sends it after a hash mismatch,
 * and onResync answers with a GridFullPayload if range, loaded-state and budget checks pass.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: this block drifted from my prediction, send the truth. */
public record ResyncPayload(BlockPos pos) implements CustomPacketPayload {

    public static final Type<ResyncPayload> TYPE = new Type<>(ChiseledBlocks.id("resync"));
    /**
     * Only the position is written, so the server decides everything else about the reply.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ResyncPayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBlockPos(p.pos),
            buf -> new ResyncPayload(buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
