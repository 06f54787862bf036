// Stand-in for DataFixerUpper (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.LongStream;
import java.util.stream.Stream;

/** How one data format (NBT here) builds and reads numbers, strings, lists and maps. */
public interface DynamicOps<T> {
    T empty();
    T createInt(int v);
    T createLong(long v);
    T createString(String s);
    T createList(Stream<T> values);
    /** Keys are strings made with createString. */
    T createMap(Map<T, T> entries);
    DataResult<Number> getNumberValue(T input);
    DataResult<String> getStringValue(T input);
    DataResult<Stream<T>> getStream(T input);
    DataResult<MapLike<T>> getMap(T input);

    default T emptyMap() { return createMap(Map.of()); }
    default T createLongList(LongStream s) { return createList(s.mapToObj(this::createLong)); }

    default DataResult<LongStream> getLongStream(T input) {
        return getStream(input).flatMap(s -> {
            LongStream.Builder out = LongStream.builder();
            for (T t : s.toList()) {
                DataResult<Number> n = getNumberValue(t);
                if (n.isError()) return DataResult.error(() -> "Some elements are not numbers: " + input);
                out.add(n.getOrThrow().longValue());
            }
            return DataResult.success(out.build());
        });
    }

    /** The map with the entries added; the map may also be empty(). */
    DataResult<T> mergeToMap(T map, Map<T, T> values);
}
