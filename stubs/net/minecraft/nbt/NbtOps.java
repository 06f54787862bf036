// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.nbt;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/**
 * Codecs over NBT. Lists of ints or longs become the typed array tags; lists mixing types wrap
 * each element in a compound under the key "".
 */
public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override public Tag empty() { return EndTag.INSTANCE; }
    @Override public Tag createInt(int v) { return IntTag.valueOf(v); }
    @Override public Tag createLong(long v) { return LongTag.valueOf(v); }
    @Override public Tag createString(String s) { return StringTag.valueOf(s); }
    @Override public Tag createLongList(LongStream s) { return new LongArrayTag(s.toArray()); }

    @Override
    public Tag createList(Stream<Tag> values) {
        List<Tag> items = values.toList();
        if (items.isEmpty()) return new ListTag();
        byte type = items.get(0).getId();
        boolean same = items.stream().allMatch(t -> t.getId() == type);
        // A list made only of ByteTags stays a ListTag here, while the game collects it into a
        // ByteArrayTag, as it does for ints and longs.
        if (same && type == Tag.TAG_INT) return new IntArrayTag(items.stream().mapToInt(t -> ((IntTag) t).getAsInt()).toArray());
        if (same && type == Tag.TAG_LONG) return new LongArrayTag(items.stream().mapToLong(t -> ((LongTag) t).getAsLong()).toArray());
        if (same) return new ListTag(new ArrayList<>(items), type);
        // Every element is wrapped here, compounds included; the game leaves a compound unwrapped
        // unless it already looks like a wrapper, with one entry under "".
        List<Tag> wrapped = new ArrayList<>();
        for (Tag t : items) {
            CompoundTag c = new CompoundTag();
            c.put("", t);
            wrapped.add(c);
        }
        return new ListTag(wrapped, Tag.TAG_COMPOUND);
    }

    @Override
    public Tag createMap(Map<Tag, Tag> entries) {
        CompoundTag c = new CompoundTag();
        entries.forEach((k, v) -> c.put(k.getAsString(), v));
        return c;
    }

    @Override
    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.getAsNumber()) : DataResult.error(() -> "Not a number: " + input);
    }

    @Override
    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.getAsString()) : DataResult.error(() -> "Not a string: " + input);
    }

    @Override
    public DataResult<Stream<Tag>> getStream(Tag input) {
        if (input instanceof CollectionTag<?> c) return DataResult.success(c.stream().map(t -> t instanceof CompoundTag w && w.size() == 1 && w.contains("") ? w.get("") : (Tag) t));
        return DataResult.error(() -> "Not a list: " + input);
    }

    @Override
    public DataResult<LongStream> getLongStream(Tag input) {
        return input instanceof LongArrayTag a ? DataResult.success(LongStream.of(a.getAsLongArray())) : DynamicOps.super.getLongStream(input);
    }

    @Override
    public DataResult<MapLike<Tag>> getMap(Tag input) {
        if (!(input instanceof CompoundTag c)) return DataResult.error(() -> "Not a map: " + input);
        return DataResult.success(new MapLike<>() {
            public Tag get(String key) { return c.get(key); }
            public Stream<Pair<Tag, Tag>> entries() { return c.getAllKeys().stream().map(k -> Pair.of((Tag) StringTag.valueOf(k), c.get(k))); }
            public String toString() { return c.toString(); }
        });
    }

    @Override
    public DataResult<Tag> mergeToMap(Tag map, Map<Tag, Tag> values) {
        if (map instanceof EndTag) return DataResult.success(createMap(values));
        if (!(map instanceof CompoundTag c)) return DataResult.error(() -> "mergeToMap called with not a map: " + map, map);
        CompoundTag out = c.copy();
        values.forEach((k, v) -> out.put(k.getAsString(), v));
        return DataResult.success(out);
    }
}
