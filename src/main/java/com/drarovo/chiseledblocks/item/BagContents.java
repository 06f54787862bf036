package com.drarovo.chiseledblocks.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * What a portable bag holds: an ordered list of block materials with counts,
 * plus the selected entry. Immutable - mutations hand back a fresh
 * record, which is what component-based item storage expects.
 */
public record BagContents(List<Entry> entries, int selected) {

    /** Most distinct materials a bag holds. Entries are searched linearly. */
    public static final int MAX_TYPES = 64;

    /** Per-type limit. */
    public static final int MAX_PER_TYPE = 32768;

    public static final BagContents EMPTY = new BagContents(List.of(), 0);

    public BagContents {
        // The list becomes unmodifiable, so the record stays immutable. List.copyOf also rejects
        // null entries.
        entries = List.copyOf(entries);
        // floorMod wraps any index into range, negatives included. With 3 entries, -1 becomes 2
        // and 5 becomes 2. An empty bag always selects 0.
        selected = entries.isEmpty() ? 0 : Math.floorMod(selected, entries.size());
    }

    public record Entry(BlockState material, int count) {
        /**
         * Counts outside 1 to MAX_PER_TYPE fail to decode, so an empty entry cannot be loaded.
         */
        static final Codec<Entry> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                BlockState.CODEC.fieldOf("material").forGetter(Entry::material),
                Codec.intRange(1, MAX_PER_TYPE).fieldOf("count").forGetter(Entry::count)
        ).apply(instance, Entry::new));

        static final StreamCodec<RegistryFriendlyByteBuf, Entry> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY), Entry::material,
                ByteBufCodecs.VAR_INT, Entry::count,
                Entry::new
        );
    }

    /**
     * Decoding caps the list at MAX_TYPES entries. A missing selection defaults to 0 and is then
     * wrapped by the constructor.
     */
    public static final Codec<BagContents> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Entry.CODEC.listOf(0, MAX_TYPES).fieldOf("entries").forGetter(BagContents::entries),
            Codec.INT.optionalFieldOf("selected", 0).forGetter(BagContents::selected)
    ).apply(instance, BagContents::new));

    /**
     * The network list is capped at MAX_TYPES entries too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BagContents> STREAM_CODEC = StreamCodec.composite(
            Entry.STREAM_CODEC.apply(ByteBufCodecs.list(MAX_TYPES)), BagContents::entries,
            ByteBufCodecs.VAR_INT, BagContents::selected,
            BagContents::new
    );

    public boolean isEmpty() {
        return entries.isEmpty();
    }

    /**
     * Returns null when the bag is empty.
     */
    public Entry selectedEntry() {
        return entries.isEmpty() ? null : entries.get(selected);
    }

    public int count(BlockState material) {
        for (Entry entry : entries) {
            // Block states are shared canonical instances, so identity comparison finds equal
            // states.
            if (entry.material == material) return entry.count;
        }
        return 0;
    }

    /** How many of these could be put in, given the type and per-type caps. */
    public int room(BlockState material, int count) {
        int existing = count(material);
        // A new type needs a free slot; a type already held does not.
        if (existing == 0 && entries.size() >= MAX_TYPES) return 0;
        // For example, with 32000 held and 1000 offered, 768 fit.
        return Math.min(count, MAX_PER_TYPE - existing);
    }

    /**
     * @param count must fit - check {@link #room} first; nothing is clamped here.
     */
    public BagContents add(BlockState material, int count) {
        // Zero or negative counts change nothing and return this same instance.
        if (count <= 0) return this;
        List<Entry> copy = new ArrayList<>(entries);
        for (int i = 0; i < copy.size(); i++) {
            if (copy.get(i).material == material) {
                // The sum is not capped, so callers keep it within MAX_PER_TYPE through room. The
                // codec accepts no more.
                copy.set(i, new Entry(material, copy.get(i).count + count));
                return new BagContents(copy, selected);
            }
        }
        // New types are appended, so existing indices and the selection stay put.
        copy.add(new Entry(material, count));
        return new BagContents(copy, selected);
    }

    public BagContents remove(BlockState material, int count) {
        List<Entry> copy = new ArrayList<>(entries);
        for (int i = 0; i < copy.size(); i++) {
            Entry entry = copy.get(i);
            if (entry.material != material) continue;
            // Removing as many as are held, or more, drops the entry entirely.
            int left = entry.count - count;
            int newSelected = selected;
            if (left > 0) {
                copy.set(i, new Entry(material, left));
            } else {
                copy.remove(i);
                // Removing an earlier entry shifts the selection down so it keeps its material.
                // For example, [A, B, C] with C selected becomes [B, C] with selection 1 after A
                // goes. If the selected entry itself goes, the index falls on the next entry, or
                // wraps to 0 past the end.
                if (i < selected) newSelected--;
            }
            return new BagContents(copy, newSelected);
        }
        // An absent material leaves the bag unchanged.
        return this;
    }

    /** Advance to the next block type, wrapping around. */
    public BagContents selectNext() {
        // The constructor's floorMod performs the wrap, and an empty bag stays at 0.
        return new BagContents(entries, selected + 1);
    }
}
