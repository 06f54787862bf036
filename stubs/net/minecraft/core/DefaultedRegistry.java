// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Unknown ids read as the default entry (minecraft:air for blocks and items), unknown values as its key and id. */
public class DefaultedRegistry<T> extends MappedRegistry<T> {
    private final ResourceLocation defaultKey;

    public DefaultedRegistry(String defaultKey, ResourceKey<? extends Registry<T>> key) {
        super(key);
        this.defaultKey = ResourceLocation.withDefaultNamespace(defaultKey);
    }

    @Override
    public T get(ResourceLocation id) {
        T v = super.get(id);
        return v != null ? v : super.get(defaultKey);
    }

    @Override
    public ResourceLocation getKey(T value) {
        ResourceLocation id = super.getKey(value);
        return id != null ? id : defaultKey;
    }

    @Override
    public int getId(T value) {
        int id = super.getId(value);
        return id != DEFAULT ? id : super.getId(super.get(defaultKey));
    }

    @Override
    public T byId(int id) {
        T v = super.byId(id);
        return v != null ? v : super.get(defaultKey);
    }
}
