// Stand-in for Applied Energistics 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package appeng.api.stacks;

import it.unimi.dsi.fastutil.objects.Object2LongLinkedOpenHashMap;

// Amounts per key; a missing key counts 0.
public final class KeyCounter {
    private final Object2LongLinkedOpenHashMap<AEItemKey> amounts = new Object2LongLinkedOpenHashMap<>();

    public long get(AEItemKey key) {
        return amounts.getLong(key);
    }

    public void add(AEItemKey key, long amount) {
        amounts.addTo(key, amount);
    }
}
