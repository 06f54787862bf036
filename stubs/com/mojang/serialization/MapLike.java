// Stand-in for DataFixerUpper (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;
import java.util.Map;
import java.util.stream.Stream;

/** The fields of a map value, read by MapCodecs. */
public interface MapLike<T> {
    T get(String key);

    Stream<Pair<T, T>> entries();

    /** A map whose keys were made by ops.createString. */
    static <T> MapLike<T> forMap(Map<T, T> map, DynamicOps<T> ops) {
        return new MapLike<>() {
            public T get(String key) { return map.get(ops.createString(key)); }
            public Stream<Pair<T, T>> entries() { return map.entrySet().stream().map(e -> Pair.of(e.getKey(), e.getValue())); }
            public String toString() { return "MapLike[" + map + "]"; }
        };
    }
}
