package com.drarovo.chiseledblocks.block;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.Block;

/**
 * Converts a {@link PixelGrid} to and from NBT: a palette of block states,
 * the bits per palette index, and the bit-packed voxel data.
 */
public final class GridNbt {

    /**
     * Written to every tag under "v".
     */
    private static final int VERSION = 1;

    private GridNbt() {}

    /** Serializes the grid. */
    public static CompoundTag write(PixelGrid grid) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("v", VERSION);

        ListTag palette = new ListTag();
        for (int i = 0; i < grid.paletteSize(); i++) {
            palette.add(NbtUtils.writeBlockState(Materials.state(grid.paletteEntry(i))));
        }
        tag.put("palette", palette);
        tag.putInt("bits", grid.bitsPerEntry());
        tag.putLongArray("data", grid.packedData());
        return tag;
    }

    public static PixelGrid read(CompoundTag tag, HolderLookup.Provider registries) {
        HolderLookup.RegistryLookup<Block> blocks = registries.lookupOrThrow(Registries.BLOCK);
        ListTag list = tag.getList("palette", Tag.TAG_COMPOUND);
        int[] palette = new int[list.size()];
        for (int i = 0; i < palette.length; i++) {
            palette[i] = Materials.id(NbtUtils.readBlockState(blocks, list.getCompound(i)));
        }
        // State id 0 is air, so a tag with no palette reads as an empty grid, and "bits" and
        // "data" are not looked at.
        if (palette.length == 0) {
            return PixelGrid.filled(PixelGrid.AIR);
        }

        // Saved keeps the arrays it is given, so they must not change after being used as a cache
        // key.
        Saved saved = new Saved(palette, tag.getInt("bits"), tag.getLongArray("data"));
        // Identical saved grids are decoded once: later reads of the same
        // palette, bit width and data reuse the interned grid.
        PixelGrid grid = DECODED.get(saved);
        if (grid == null) {
            // Interning means equal grids from different tags come back as the same instance.
            grid = ChiseledBlockEntity.INTERNER.intern(
                    PixelGrid.of(PixelGrid.decode(palette, saved.bits, saved.data)));
            // The cache is dropped whole rather than trimmed. The size check and the put are
            // separate steps, so concurrent reads can push it slightly past the limit.
            if (DECODED.size() >= DECODED_LIMIT) DECODED.clear();
            DECODED.put(saved, grid);
        }
        return grid;
    }

    /**
     * Decoded grids, keyed by the saved form they were decoded from. Cleared
     * entirely once it reaches {@link #DECODED_LIMIT} entries.
     */
    private static final Map<Saved, PixelGrid> DECODED = new ConcurrentHashMap<>();
    private static final int DECODED_LIMIT = 8192;

    private static final class Saved {
        private final int[] palette;
        private final int bits;
        private final long[] data;
        private final int hash;

        Saved(int[] palette, int bits, long[] data) {
            this.palette = palette;
            this.bits = bits;
            this.data = data;
            // The hash is computed once here, because the data array can be long and the key is
            // hashed on every lookup.
            hash = 31 * (31 * Arrays.hashCode(palette) + bits)
                    + Arrays.hashCode(data);
        }

        @Override
        public boolean equals(Object other) {
            // Comparing the stored hash first rejects most unequal keys before the arrays are
            // compared.
            return other instanceof Saved s
                    && s.hash == hash
                    && s.bits == bits
                    && Arrays.equals(s.palette, palette)
                    && Arrays.equals(s.data, data);
        }

        @Override
        public int hashCode() {
            return hash;
        }
    }
}
