/*
 * Defines the network payload for a chisel symmetry choice: the codec writes the symmetry's
 * ordinal as one byte and rebuilds it on read through Symmetry.byOrdinal, and type() returns the
 * TYPE id.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.core.edit.Symmetry;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Carries a chisel symmetry setting, sent as the symmetry's ordinal.
 */
public record SymmetryPayload(Symmetry symmetry) implements CustomPacketPayload {

    public static final Type<SymmetryPayload> TYPE =
            new Type<>(ChiseledBlocks.id("symmetry"));

    /**
     * The wire form is the enum position, so reordering the Symmetry constants changes what a sent
     * byte means.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SymmetryPayload> CODEC =
            StreamCodec.of(
                    (buf, p) -> buf.writeByte(p.symmetry.ordinal()),
                    buf -> new SymmetryPayload(Symmetry.byOrdinal(buf.readByte())));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
