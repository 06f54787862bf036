/*
 * Immutable chisel mode and size, stored as an item data component. CODEC saves the mode by
 * lowercase name, and STREAM_CODEC sends it by ordinal. Every construction goes through
 * ChiselShape.validSize, so decoded and cycled sizes are normalised too.
 */
package com.drarovo.chiseledblocks.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.ChiselShape;

import io.netty.buffer.ByteBuf;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The chisel's carving state: which mode is active and at what size, as a data
 * component. Persisted and networked.
 */
public record ChiselSettings(ChiselMode mode, int size) {

    public static final ChiselSettings DEFAULT = new ChiselSettings(ChiselMode.PIXEL, 1);

    /**
     * Mode names are written in lowercase and read without regard to case; an unknown name gives a
     * DataResult error rather than an exception.
     */
    private static final Codec<ChiselMode> MODE_CODEC = Codec.STRING.comapFlatMap(name -> {
        try {
            return DataResult.success(ChiselMode.valueOf(name.toUpperCase(Locale.ROOT)));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Unknown chisel mode " + name);
        }
    }, mode -> mode.name().toLowerCase(Locale.ROOT));

    /**
     * Missing fields fall back to pixel mode and size 1, which matches DEFAULT.
     */
    public static final Codec<ChiselSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            MODE_CODEC.optionalFieldOf("mode", ChiselMode.PIXEL).forGetter(ChiselSettings::mode),
            Codec.INT.optionalFieldOf("size", 1).forGetter(ChiselSettings::size)
    ).apply(instance, ChiselSettings::new));

    /**
     * Sent by ordinal, so client and server must have the same ChiselMode constant order.
     */
    public static final StreamCodec<ByteBuf, ChiselSettings> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT.map(ChiselMode::byOrdinal, ChiselMode::ordinal), ChiselSettings::mode,
            ByteBufCodecs.VAR_INT, ChiselSettings::size,
            ChiselSettings::new
    );

    public ChiselSettings {
        size = ChiselShape.validSize(size);
    }

    public ChiselSettings withNextMode() {
        return new ChiselSettings(mode.next(), size);
    }

    public ChiselSettings withNextSize() {
        return new ChiselSettings(mode, ChiselShape.nextSize(size));
    }

    public Component describe() {
        Component modeName = Component.translatable("chiseledblocks.mode." + mode.name().toLowerCase(Locale.ROOT));
        // Pixel mode leaves the size out of its description; other modes show it.
        if (mode == ChiselMode.PIXEL) {
            return Component.translatable("chiseledblocks.chisel.settings.pixel", modeName);
        }
        return Component.translatable("chiseledblocks.chisel.settings", modeName, size);
    }
}
