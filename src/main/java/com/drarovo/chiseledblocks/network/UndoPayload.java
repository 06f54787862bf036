/*
 * Defines the payload that asks for one undo or redo step; its codec sends the redo flag as a
 * single boolean, and type() returns the TYPE id.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Requests one step of carving history: undo ({@code redo} false) or redo.
 */
public record UndoPayload(boolean redo) implements CustomPacketPayload {

    public static final Type<UndoPayload> TYPE =
            new Type<>(ChiseledBlocks.id("undo"));

    /**
     * Decoding reads exactly the one boolean that was written, so an undo request travels as
     * false.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UndoPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeBoolean(p.redo),
                    buf -> new UndoPayload(buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
