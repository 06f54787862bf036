/*
 * Builds one carving of air and five materials and checks that it comes back unchanged from the
 * two item component codecs, the NBT one and the byte stream one, and from the block entity NBT.
 * The NBT test also checks the saved layout: the version, bits per entry, the packed longs and a
 * palette of block names. A tag with no palette is read as the empty grid, whatever else it holds.
 */
package com.drarovo.chiseledblocks.block;

import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import io.netty.buffer.Unpooled;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** A carving's grid through the item component codecs and the block entity NBT. */
class GridCodecRoundTripTest {
    /**
     * Built only from the built-in registries, which is enough for the registry-aware byte buffer
     * and for GridNbt.read's lookup.
     */
    static final RegistryAccess REGISTRIES = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    static final Block[] MATERIALS = {Blocks.STONE, Blocks.DIRT, Blocks.OAK_PLANKS, Blocks.GLASS, Blocks.GOLD_BLOCK};

    /** Air plus five materials in a pattern with no long runs: six palette entries, 3 bits each. */
    static PixelGrid carving() {
        int[] voxels = new int[PixelGrid.VOLUME];
        for (int i = 0; i < voxels.length; i++) {
            // Before the modulo, neighbouring indices differ by 7, or by 8 where i >> 8 steps up,
            // and neither is a multiple of 6, so no two neighbours share a material. Example: i 0
            // gives k 0 (stone), i 1 gives 1 (dirt), i 5 gives 35 % 6 = 5, which becomes air.
            int k = (i * 7 + (i >> 8)) % (MATERIALS.length + 1);
            voxels[i] = k == MATERIALS.length ? 0 : Materials.id(MATERIALS[k].defaultBlockState());
        }
        return PixelGrid.of(voxels);
    }

    @Test
    void itemComponentCodecs() {
        PixelGrid grid = carving();
        // All six values of k occur, so the palette holds the five materials plus air.
        assertEquals(6, grid.paletteSize());

        Tag saved = GridCodecs.CODEC.encodeStart(NbtOps.INSTANCE, grid).getOrThrow();
        assertEquals(grid, GridCodecs.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow());

        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), REGISTRIES);
        GridCodecs.STREAM_CODEC.encode(buf, grid);
        assertEquals(grid, GridCodecs.STREAM_CODEC.decode(buf));
        // Nothing is left unread, so decode consumes exactly the bytes encode wrote.
        assertEquals(0, buf.readableBytes());
    }

    @Test
    void nbt() {
        PixelGrid grid = carving();
        CompoundTag tag = GridNbt.write(grid);

        assertEquals(1, tag.getInt("v"));
        // Six palette entries need 3 bits, since 2 bits hold only four.
        assertEquals(3, tag.getInt("bits"));
        // Entries do not span two longs, and the + 20 rounds up so a partly filled last long is
        // counted.
        assertEquals((PixelGrid.VOLUME + 20) / 21, tag.getLongArray("data").length); // 21 entries of 3 bits per long
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        assertEquals(grid.paletteSize(), palette.size());
        for (int i = 0; i < palette.size(); i++) {
            // Each palette entry is saved under "Name" as its block's registry key, in palette
            // order.
            String name = BuiltInRegistries.BLOCK.getKey(Materials.state(grid.paletteEntry(i)).getBlock()).toString();
            assertEquals(name, palette.getCompound(i).getString("Name"));
        }

        HolderLookup.Provider lookup = REGISTRIES;
        PixelGrid read = GridNbt.read(tag, lookup);
        assertEquals(grid, read);
        // Identical saved grids are decoded once and share the interned instance.
        assertSame(read, GridNbt.read(GridNbt.write(grid), lookup));
    }

    @Test
    void nbtWithoutPaletteReadsEmptyWhateverBitsAndDataSay() {
        CompoundTag tag = new CompoundTag();
        // The bits and data are left inconsistent on purpose; without a palette list they are
        // ignored.
        tag.putInt("bits", 3);
        tag.putLongArray("data", new long[] {-1L, 42L});
        PixelGrid read = GridNbt.read(tag, REGISTRIES);
        assertTrue(read.isEmpty());
        assertEquals(PixelGrid.filled(0), read);
    }
}
