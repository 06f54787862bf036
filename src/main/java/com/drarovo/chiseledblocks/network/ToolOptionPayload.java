/*
 * Defines the payload that sets one integer tool option: the codec writes the option's ordinal as
 * a byte and then the value as a VarInt, reads them back in that order, and type() returns the
 * TYPE id.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sets one integer tool option.
 */
public record ToolOptionPayload(Option option, int value) implements CustomPacketPayload {

    /** Option ordinal is sent on the wire; append only. */
    public enum Option {
        CHISEL_MODE,
        CHISEL_SIZE,
        BAG_MATERIAL,
        PATTERN_MODE,
        SAW_THICKNESS;

        /**
         * Cached once, since values() builds a new array on each call.
         */
        private static final Option[] VALUES = values();
    }

    public static final Type<ToolOptionPayload> TYPE =
            new Type<>(ChiseledBlocks.id("tool_option"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ToolOptionPayload> CODEC =
            StreamCodec.of(
                    (buf, payload) -> {
                        buf.writeByte(payload.option.ordinal());
                        buf.writeVarInt(payload.value);
                    },
                    buf -> new ToolOptionPayload(
                            Option.VALUES[Math.floorMod(buf.readByte(), Option.VALUES.length)],
                            buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
