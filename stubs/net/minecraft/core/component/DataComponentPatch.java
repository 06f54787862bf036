// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.core.component;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.RecordBuilder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Changes to an item's default components: a value set (present Optional) or the type removed
 * (empty Optional). Saved as {"ns:id": value, "!ns:id": {}}.
 */
public final class DataComponentPatch {
    public static final DataComponentPatch EMPTY = new DataComponentPatch(Map.of());
    public static final Codec<DataComponentPatch> CODEC = new Codec<>() {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public <T> DataResult<T> encode(DataComponentPatch patch, DynamicOps<T> ops, T prefix) {
            RecordBuilder<T> b = new RecordBuilder<>(ops);
            for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.map.entrySet()) {
                DataComponentType type = e.getKey();
                if (type.isTransient()) continue;
                ResourceLocation id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type);
                if (id == null) {
                    b.withErrorsFrom(DataResult.error(() -> "Unregistered component " + type));
                } else if (e.getValue().isPresent()) {
                    b.add(id.toString(), type.codec().encodeStart(ops, e.getValue().get()));
                } else {
                    b.add("!" + id, DataResult.success(ops.emptyMap()));
                }
            }
            return b.build(prefix);
        }

        public <T> DataResult<Pair<DataComponentPatch, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(m -> {
                Builder b = builder();
                List<String> errors = new ArrayList<>();
                m.entries().forEach(p -> {
                    String key = ops.getStringValue(p.getFirst()).result().orElse("");
                    boolean removed = key.startsWith("!");
                    ResourceLocation id = ResourceLocation.tryParse(removed ? key.substring(1) : key);
                    DataComponentType<?> type = id == null ? null : BuiltInRegistries.DATA_COMPONENT_TYPE.get(id);
                    if (type == null || type.isTransient()) errors.add("No persistent component type " + key);
                    else if (removed) b.remove(type);
                    else readValue(b, type, ops, p.getSecond(), errors);
                });
                DataComponentPatch patch = b.build();
                return errors.isEmpty() ? DataResult.success(Pair.of(patch, input)) : DataResult.error(() -> String.join("; ", errors), Pair.of(patch, input));
            });
        }

        private <T, V> void readValue(Builder b, DataComponentType<V> type, DynamicOps<T> ops, T value, List<String> errors) {
            DataResult<V> r = type.codec().parse(ops, value);
            r.error().ifPresent(e -> errors.add(type + ": " + e.message()));
            r.result().ifPresent(v -> b.set(type, v));
        }
    };
    private final Map<DataComponentType<?>, Optional<?>> map;

    private DataComponentPatch(Map<DataComponentType<?>, Optional<?>> map) { this.map = map; }

    public static Builder builder() { return new Builder(); }

    public Set<Map.Entry<DataComponentType<?>, Optional<?>>> entrySet() { return Collections.unmodifiableMap(map).entrySet(); }
    public boolean isEmpty() { return map.isEmpty(); }

    @Override public boolean equals(Object o) { return this == o || o instanceof DataComponentPatch p && map.equals(p.map); }
    @Override public int hashCode() { return map.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        map.forEach((t, v) -> sb.append(sb.length() > 1 ? ", " : "").append(v.isPresent() ? t + "=>" + v.get() : "!" + t));
        return sb.append('}').toString();
    }

    public static class Builder {
        private final Map<DataComponentType<?>, Optional<?>> map = new LinkedHashMap<>();

        public <T> Builder set(DataComponentType<T> type, T value) {
            map.put(type, Optional.of(value));
            return this;
        }

        public <T> Builder remove(DataComponentType<T> type) {
            map.put(type, Optional.empty());
            return this;
        }

        public DataComponentPatch build() { return map.isEmpty() ? EMPTY : new DataComponentPatch(new LinkedHashMap<>(map)); }
    }
}
