// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** An IdMap filled by hand (the block state id table is one). */
public class IdMapper<T> implements IdMap<T> {
    private final Map<T, Integer> tToId = new IdentityHashMap<>();
    private final List<T> idToT = new ArrayList<>();

    /** Gives the value the next id. */
    public void add(T value) {
        tToId.put(value, idToT.size());
        idToT.add(value);
    }

    @Override public int getId(T value) { return tToId.getOrDefault(value, DEFAULT); }
    @Override public T byId(int id) { return id >= 0 && id < idToT.size() ? idToT.get(id) : null; }
    @Override public Iterator<T> iterator() { return idToT.iterator(); }
}
