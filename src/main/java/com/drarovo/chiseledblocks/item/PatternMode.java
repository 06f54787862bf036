/*
 * Two pattern modes, serialised to lowercase names by CODEC for saved data and to ordinals by
 * STREAM_CODEC for the network.
 */
package com.drarovo.chiseledblocks.item;

import com.mojang.serialization.Codec;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.StringRepresentable;

/**
 * How a pattern is applied: positive or negative.
 */
public enum PatternMode implements StringRepresentable {

    POSITIVE,
    NEGATIVE;

    private static final PatternMode[] VALUES = values();

    public static final Codec<PatternMode> CODEC = StringRepresentable.fromEnum(PatternMode::values);

    public static final StreamCodec<ByteBuf, PatternMode> STREAM_CODEC =
            ByteBufCodecs.VAR_INT.map(PatternMode::byOrdinal, Enum::ordinal);

    public static PatternMode byOrdinal(int ordinal) {
        // An out-of-range ordinal, such as 2 or -1 from a bad packet, decodes to POSITIVE instead
        // of throwing.
        return ordinal < 0 || ordinal >= VALUES.length ? POSITIVE : VALUES[ordinal];
    }

    /**
     * The following mode, wrapping around after the last one.
     */
    public PatternMode next() {
        // With two modes, NEGATIVE (ordinal 1) gives (1 + 1) % 2 = 0, which wraps back to
        // POSITIVE.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public Component displayName() {
        // For example, NEGATIVE yields the key chiseledblocks.pattern.mode.negative.
        return Component.translatable("chiseledblocks.pattern.mode." + getSerializedName());
    }

    @Override
    public String getSerializedName() {
        // Locale.ROOT keeps the lowercase name the same under any system locale, so saved strings
        // and translation keys stay stable.
        return name().toLowerCase(Locale.ROOT);
    }
}
