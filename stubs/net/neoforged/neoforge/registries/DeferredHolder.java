// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A registry entry named before it exists; bound by its DeferredRegister when RegisterEvent fires. */
public class DeferredHolder<R, T extends R> implements Supplier<T> {
    public final ResourceKey<R> key;
    public T value;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry entry not present: " + key.location());
        return value;
    }

    public ResourceLocation getId() { return key.location(); }

    public void bind(T value) { this.value = value; }

    @Override
    public String toString() { return "DeferredHolder{" + key.location() + "}"; }
}
