/*
 * Client-to-server request carrying one boolean that tells the server whether to cycle the held
 * tool's size or its mode.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: cycle the held tool's mode (size=false) or its
 *  size (size=true). */
public record CyclePayload(boolean size) implements CustomPacketPayload {

    public static final Type<CyclePayload> TYPE = new Type<>(ChiseledBlocks.id("cycle"));
    /**
     * Encodes the flag as a single boolean, with nothing else on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CyclePayload> CODEC = StreamCodec.of(
            (buf, p) -> buf.writeBoolean(p.size),
            buf -> new CyclePayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
