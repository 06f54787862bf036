// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

/** Ids to values and back, with numeric ids in registration order; see MappedRegistry. */
public interface Registry<T> extends IdMap<T> {
    ResourceKey<? extends Registry<T>> key();

    /** Adds an entry; the host and DeferredRegister fill registries with this. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);

    /** NeoForge: lookups of from find the entry named to. */
    void addAlias(ResourceLocation from, ResourceLocation to);

    ResourceLocation getKey(T value);

    T get(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Set<ResourceLocation> keySet();

    Optional<Holder.Reference<T>> getHolder(ResourceKey<T> key);

    /** The registered holder (with its tags), or a direct one for an unregistered value. */
    Holder<T> wrapAsHolder(T value);

    HolderLookup.RegistryLookup<T> asLookup();

    /** Makes exactly these values the members of the tag (the host binds tags read from packs). */
    void bindTag(TagKey<T> tag, Collection<T> values);

    Codec<T> byNameCodec();

    default Optional<T> getOptional(ResourceLocation id) { return containsKey(id) ? Optional.ofNullable(get(id)) : Optional.empty(); }

    default Stream<T> stream() { return StreamSupport.stream(spliterator(), false); }

    default Holder.Reference<T> getHolderOrThrow(ResourceKey<T> key) {
        return getHolder(key).orElseThrow(() -> new IllegalStateException("Missing key in " + key() + ": " + key));
    }

    @SuppressWarnings("unchecked")
    static <T> T register(Registry<? super T> registry, ResourceLocation id, T value) {
        Registry<T> r = (Registry<T>) registry;
        r.register(ResourceKey.create(r.key(), id), value);
        return value;
    }
}
