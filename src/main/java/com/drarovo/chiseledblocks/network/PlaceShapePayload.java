/*
 * Client-to-server request to place a shape between two points, with a placement-mode ordinal and
 * an axis. It is stored as eight plain ints and handed to ShapePlacement by the handler registered
 * in ChiseledBlocksNetwork.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client -> server: place a shape from start to end with the given
 *  placement mode and axis. */
public record PlaceShapePayload(int mode, int startX, int startY, int startZ,
                                int endX, int endY, int endZ, int axis) implements CustomPacketPayload {

    public static final Type<PlaceShapePayload> TYPE = new Type<>(ChiseledBlocks.id("place_shape"));
    public static final StreamCodec<RegistryFriendlyByteBuf, PlaceShapePayload> CODEC = StreamCodec.of(
            (buf, p) -> {
                // All eight fields go out as varints in declaration order, and the decoder reads
                // them back in that same order.
                buf.writeVarInt(p.mode);
                buf.writeVarInt(p.startX); buf.writeVarInt(p.startY); buf.writeVarInt(p.startZ);
                buf.writeVarInt(p.endX); buf.writeVarInt(p.endY); buf.writeVarInt(p.endZ);
                buf.writeVarInt(p.axis);
            },
            buf -> new PlaceShapePayload(buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    /**
     * Each call builds a fresh array, so the handler gets copies and the record's fields cannot be
     * changed through them.
     */
    public int[] start() { return new int[] {startX, startY, startZ}; }
    public int[] end() { return new int[] {endX, endY, endZ}; }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
