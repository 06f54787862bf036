// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.api.storage;

import com.refinedmods.refinedstorage.api.core.Action;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

// A storage without a capacity limit: amounts per resource, in insertion order.
public class StorageImpl {
    private final Map<ResourceKey, Long> stored = new LinkedHashMap<>();

    // Returns the amount inserted: all of it, as nothing limits this storage.
    public long insert(ResourceKey resource, long amount, Action action, Actor actor) {
        if (amount <= 0) {
            throw new IllegalArgumentException("Amount must be larger than 0");
        }
        if (action == Action.EXECUTE) {
            stored.merge(resource, amount, Long::sum);
        }
        return amount;
    }

    public Collection<ResourceAmount> getAll() {
        Collection<ResourceAmount> all = new ArrayList<>();
        stored.forEach((resource, amount) -> all.add(new ResourceAmount(resource, amount)));
        return all;
    }
}
