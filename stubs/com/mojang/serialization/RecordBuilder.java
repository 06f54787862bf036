// Stand-in for DataFixerUpper (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

/** Collects the fields MapCodecs encode, with any errors, then builds one map. */
public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    /**
     * DataFixerUpper's RecordBuilder is an interface obtained from ops.mapBuilder(); this stub is
     * one class collecting fields in this map, a repeated key keeping its last value.
     */
    private final Map<T, T> fields = new LinkedHashMap<>();
    private Supplier<String> error;

    public RecordBuilder(DynamicOps<T> ops) { this.ops = ops; }

    public RecordBuilder<T> add(T key, T value) {
        fields.put(key, value);
        return this;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial().ifPresent(v -> fields.put(ops.createString(key), v));
        return withErrorsFrom(value);
    }

    public RecordBuilder<T> withErrorsFrom(DataResult<?> result) {
        result.error().ifPresent(e -> {
            Supplier<String> prev = error;
            error = prev == null ? e.messageSupplier() : () -> prev.get() + "; " + e.message();
        });
        return this;
    }

    public DataResult<T> build(T prefix) {
        DataResult<T> r = ops.mergeToMap(prefix, fields);
        if (error == null) return r;
        Supplier<String> e = error;
        return r.isSuccess() ? DataResult.error(e, r.getOrThrow()) : r.mapError(m -> e.get() + "; " + m);
    }
}
