/*
 * Round-trips each item data component through its NBT codec and its network stream codec, and
 * checks the cases the persistent codecs refuse or correct. viaNbt encodes and parses with NbtOps.
 * viaStream writes into a registry-aware buffer, reads the value back, and requires every byte to
 * be consumed. Refusals are checked as DataResult errors by editing a saved tag and parsing it
 * again.
 */
package com.drarovo.chiseledblocks.item;

import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.LoadedMod;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.mojang.serialization.Codec;
import io.netty.buffer.Unpooled;
import java.util.List;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** The item data components: persistent and stream codecs round-trip, persistent codecs refuse what they document. */
class ItemComponentCodecTest {

    /**
     * getOrThrow on both the encode and the parse fails the test on any codec error.
     */
    static <T> T viaNbt(Codec<T> codec, T value) {
        return codec.parse(NbtOps.INSTANCE, codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow()).getOrThrow();
    }

    static <T> T viaStream(StreamCodec<? super RegistryFriendlyByteBuf, T> codec, T value) {
        // The buffer carries registry access built from the built-in registries, so codecs that
        // write registry entries, such as block states, can encode and decode.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        codec.encode(buf, value);
        T decoded = codec.decode(buf);
        // Leftover bytes would mean the decoder reads less than the encoder wrote.
        assertEquals(0, buf.readableBytes(), "bytes left unread");
        return decoded;
    }

    @Test
    void bagContents() {
        // One entry sits exactly at MAX_PER_TYPE, so the upper bound is shown to be inclusive.
        BagContents bag = new BagContents(List.of(
                new BagContents.Entry(Blocks.STONE.defaultBlockState(), 64),
                new BagContents.Entry(Blocks.GLASS.defaultBlockState(), BagContents.MAX_PER_TYPE),
                new BagContents.Entry(Blocks.GOLD_BLOCK.defaultBlockState(), 1)), 2);
        assertEquals(bag, viaNbt(BagContents.CODEC, bag));
        assertEquals(bag, viaStream(BagContents.STREAM_CODEC, bag));

        // The persistent form is a compound with an "entries" list of compounds, each holding a
        // "count".
        CompoundTag saved = (CompoundTag) BagContents.CODEC.encodeStart(NbtOps.INSTANCE, bag).getOrThrow();
        ListTag entries = saved.getList("entries", Tag.TAG_COMPOUND);
        // A count above MAX_PER_TYPE fails to decode.
        CompoundTag tooMany = saved.copy();
        // Only the copy is changed, so the original saved tag stays valid for building the next
        // case.
        tooMany.getList("entries", Tag.TAG_COMPOUND).getCompound(0).put("count", IntTag.valueOf(BagContents.MAX_PER_TYPE + 1));
        assertTrue(BagContents.CODEC.parse(NbtOps.INSTANCE, tooMany).isError());
        // More than MAX_TYPES entries fail to decode.
        CompoundTag tooManyTypes = saved.copy();
        ListTag longList = tooManyTypes.getList("entries", Tag.TAG_COMPOUND);
        while (longList.size() <= BagContents.MAX_TYPES) longList.add(entries.getCompound(0).copy());
        assertTrue(BagContents.CODEC.parse(NbtOps.INSTANCE, tooManyTypes).isError());
    }

    @Test
    void chiselSettings() {
        ChiselSettings settings = new ChiselSettings(ChiselMode.SPHERE, 4);
        assertEquals(settings, viaNbt(ChiselSettings.CODEC, settings));
        assertEquals(settings, viaStream(ChiselSettings.STREAM_CODEC, settings));

        CompoundTag saved = (CompoundTag) ChiselSettings.CODEC.encodeStart(NbtOps.INSTANCE, settings).getOrThrow();
        // The mode is saved as its lowercase name.
        assertEquals("sphere", saved.getString("mode"));
        // Unknown mode names are a decode error, not an exception.
        saved.put("mode", StringTag.valueOf("chainsaw"));
        assertTrue(ChiselSettings.CODEC.parse(NbtOps.INSTANCE, saved).isError());
        // A size off the list is snapped by validSize, not refused: 100 reads as 8.
        saved.put("mode", StringTag.valueOf("CUBE"));
        saved.put("size", IntTag.valueOf(100));
        // The size is corrected and not refused: validSize turns 100 into 8.
        assertEquals(new ChiselSettings(ChiselMode.CUBE, 8), ChiselSettings.CODEC.parse(NbtOps.INSTANCE, saved).getOrThrow());
    }

    @Test
    void patternMode() {
        assertEquals(PatternMode.NEGATIVE, viaNbt(PatternMode.CODEC, PatternMode.NEGATIVE));
        assertEquals(PatternMode.NEGATIVE, viaStream(PatternMode.STREAM_CODEC, PatternMode.NEGATIVE));
        // PatternMode is saved as a bare lowercase string and not as a compound.
        assertEquals(StringTag.valueOf("negative"), PatternMode.CODEC.encodeStart(NbtOps.INSTANCE, PatternMode.NEGATIVE).getOrThrow());
        assertTrue(PatternMode.CODEC.parse(NbtOps.INSTANCE, StringTag.valueOf("sideways")).isError());
    }

    @Test
    void sawThicknessOutsideOneToEightIsRefused() {
        // The mod is loaded before the SAW_THICKNESS component is read with get().
        LoadedMod.server();
        Codec<Integer> codec = ChiseledBlocksComponents.SAW_THICKNESS.get().codec();
        // 8, the top of the range, round-trips, and 9 is a parse error.
        assertEquals(8, viaNbt(codec, 8));
        assertTrue(codec.parse(NbtOps.INSTANCE, IntTag.valueOf(9)).isError());
    }
}
