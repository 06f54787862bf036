package com.drarovo.chiseledblocks.compat.cnb;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.BitSet;

import net.jpountz.lz4.LZ4FrameInputStream;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.ByteArrayTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Reads the block-entity NBT of a Chisels &amp; Bits block into a {@link PixelGrid}.
 *
 * <p>The data is an LZ4 frame holding an NBT compound with a palette of block
 * states and a paletted bit array, one palette index per voxel.</p>
 */
public final class ChiselsAndBitsImport {
    /**
     * The Chisels & Bits mod id.
     */
    public static final String MOD_ID = "chiselsandbits";

    /** A full block is 16^3 voxels. */
    private static final int SIZE = 16;

    /**
     * Checked against the compressed bytes before anything is decompressed, so an oversized
     * payload fails before LZ4 runs.
     */
    private static final int MAX_COMPRESSED = 1024 * 1024;
    /**
     * Cap on the decoded NBT, enforced by the NbtAccounter while reading; going past it throws,
     * and read turns that into null.
     */
    private static final long MAX_NBT_BYTES = 8L * 1024 * 1024;

    private ChiselsAndBitsImport() {
    }

    /**
     * Whether the tag carries Chisels &amp; Bits data: a {@code payload} byte array,
     * a {@code data} byte array, or a {@code payload} inside a {@code data} compound.
     */
    public static boolean isChiselsAndBitsData(final CompoundTag tag) {
        // getCompound gives an empty compound when "data" is absent,
        // so the third check does not throw.
        return tag.contains("payload", Tag.TAG_BYTE_ARRAY)
                || tag.contains("data", Tag.TAG_BYTE_ARRAY)
                || tag.getCompound("data").contains("payload", Tag.TAG_BYTE_ARRAY);
    }

    /** {@code null} when the tag is not something this reads, holds nothing or cannot be read. */
    public static @Nullable PixelGrid read(final CompoundTag tag,
                                           final HolderLookup.Provider registries) {
        // RuntimeException is caught too, so a missing block registry or a read past the NBT
        // budget ends as null with a warning.
        try {
            // Newer saves nest everything in a "data" compound; otherwise the fields sit
            // on the tag itself.
            final CompoundTag data = tag.contains("data", Tag.TAG_COMPOUND) ? tag.getCompound("data") : tag;
            final CompoundTag storage;
            final ListTag palette;

            // Checked first, so a tag with both a payload and a "data" array is read as the newer
            // layout.
            if (data.contains("payload", Tag.TAG_BYTE_ARRAY)) {
                // Still compressed. What comes out is "storage".
                final CompoundTag opened = decompress(data.getByteArray("payload"));
                storage = opened.getCompound("storage");
                palette = storage.getCompound("palette").getList("entries", Tag.TAG_COMPOUND);
            } else if (tag.contains("data", Tag.TAG_BYTE_ARRAY)) {
                // Older layout: a compressed "data" array holding "chiseledData".
                storage = decompress(tag.getByteArray("data")).getCompound("chiseledData");
                palette = storage.getList("palette", Tag.TAG_COMPOUND);
            } else {
                return null;
            }
            // An empty palette means there is nothing to decode, so no grid is built.
            if (palette.isEmpty()) {
                return null;
            }

            return decode(storage.get("data"), palette(palette, registries));
        } catch (final IOException | RuntimeException e) {
            ChiseledBlocks.LOGGER.warn("Could not read a Chisels & Bits block, it will be empty", e);
            return null;
        }
    }

    /** The block entity as text, for working out a layout that does not match. */
    public static String describe(final CompoundTag tag) {
        try {
            final CompoundTag data = tag.contains("data", Tag.TAG_COMPOUND) ? tag.getCompound("data") : tag;
            return decompress(data.getByteArray("payload")).toString();
        } catch (final IOException | RuntimeException e) {
            return "unreadable: " + e;
        }
    }

    private static CompoundTag decompress(final byte[] payload) throws IOException {
        if (payload.length > MAX_COMPRESSED) {
            throw new IOException("Chisels & Bits payload too large: " + payload.length + " bytes");
        }
        try (final DataInputStream in = new DataInputStream(
                new LZ4FrameInputStream(new ByteArrayInputStream(payload)))) {
            // readAnyTag accepts any root type; anything but a compound is rejected below.
            final Tag opened = NbtIo.readAnyTag(in, NbtAccounter.create(MAX_NBT_BYTES));
            if (opened instanceof final CompoundTag compound) {
                return compound;
            }
            throw new IOException("Chisels & Bits payload is not a compound");
        }
    }

    /** The palette as this mod's material ids, 0 for air and states that are not valid materials. */
    private static int[] palette(final ListTag entries, final HolderLookup.Provider registries) {
        final HolderLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
        final int[] palette = new int[entries.size()];

        for (int i = 0; i < palette.length; i++) {
            // The entry is a state on its own, or wraps one in "state".
            CompoundTag state = entries.getCompound(i);
            // Unwraps as many "state" layers as there are, until a compound with a string "Name"
            // turns up.
            while (!state.contains("Name", Tag.TAG_STRING) && state.contains("state", Tag.TAG_COMPOUND)) {
                state = state.getCompound("state");
            }

            final BlockState block = NbtUtils.readBlockState(blocks, state);
            palette[i] = block.isAir() || !Materials.isValidMaterial(block) ? PixelGrid.AIR : Materials.id(block);
        }
        return palette;
    }

    /**
     * Paletted bit array, one palette index per voxel, x outermost and z innermost,
     * lowest bit first.
     */
    private static PixelGrid decode(final @Nullable Tag packed, final int[] palette) {
        final BitSet bits;
        if (packed instanceof final LongArrayTag longs) {
            // BitSet.valueOf reads bit 0 of the first element as index 0, which matches lowest bit
            // first; an entry may run on across a long boundary.
            bits = BitSet.valueOf(longs.getAsLongArray());
        } else if (packed instanceof final ByteArrayTag bytes) {
            bits = BitSet.valueOf(bytes.getAsByteArray());
        } else {
            // With no usable array every bit reads as clear, so every voxel takes palette entry 0.
            bits = new BitSet();
        }

        // One entry needs no bits at all, n entries need ceil(log2(n)).
        final int bitsPerEntry = palette.length <= 1 ? 0 : 32 - Integer.numberOfLeadingZeros(palette.length - 1);
        final int[] voxels = new int[PixelGrid.VOLUME];

        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int z = 0; z < SIZE; z++) {
                    // Counted in bits: x=1, y=0, z=2 at 3 bits per entry starts at (256 + 2) * 3 =
                    // 774. Bits past the end of the array read as clear.
                    final int offset = (x * SIZE * SIZE + y * SIZE + z) * bitsPerEntry;
                    int paletteIndex = 0;
                    for (int b = 0; b < bitsPerEntry; b++) {
                        if (bits.get(offset + b)) {
                            paletteIndex |= 1 << b;
                        }
                    }
                    // Anything pointing past the palette is a damaged save.
                    voxels[PixelGrid.index(x, y, z)] = paletteIndex < palette.length ? palette[paletteIndex] : PixelGrid.AIR;
                }
            }
        }
        return PixelGrid.of(voxels);
    }
}
