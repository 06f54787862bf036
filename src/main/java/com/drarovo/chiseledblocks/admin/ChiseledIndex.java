package com.drarovo.chiseledblocks.admin;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Per-dimension index of the {@link ChiseledBlockEntity} instances currently loaded on the server,
 * keyed by packed block position.
 */
public final class ChiseledIndex {

    /**
     * Plain HashMaps with no locking, so every add, remove and read must happen on one thread.
     */
    private static final Map<ResourceKey<Level>, Long2ObjectMap<ChiseledBlockEntity>> LOADED = new HashMap<>();

    private ChiseledIndex() {}

    public static void add(ChiseledBlockEntity be) {
        // Client-side block entities are never indexed. A second add at the same position replaces
        // the first instance.
        if (be.getLevel() instanceof ServerLevel level) {
            LOADED.computeIfAbsent(level.dimension(), dim -> new Long2ObjectOpenHashMap<>())
                    .put(be.getBlockPos().asLong(), be);
        }
    }

    public static void remove(ChiseledBlockEntity be) {
        if (be.getLevel() instanceof ServerLevel level) {
            var map = LOADED.get(level.dimension());
            // Guard against a stale callback removing a newer instance at the same position.
            if (map != null && map.get(be.getBlockPos().asLong()) == be) {
                map.remove(be.getBlockPos().asLong());
            }
        }
    }

    /** Snapshot of the loaded, not removed block entities in {@code level}. */
    public static List<ChiseledBlockEntity> loaded(ServerLevel level) {
        var map = LOADED.get(level.dimension());
        // Returns a copy, so callers may iterate while entities load and unload. A dimension with
        // nothing indexed gives an empty list.
        var result = new ArrayList<ChiseledBlockEntity>(map == null ? 0 : map.size());
        if (map != null) {
            for (ChiseledBlockEntity be : map.values()) {
                // Removed entities whose remove callback has not yet run are skipped.
                if (!be.isRemoved()) result.add(be);
            }
        }
        return result;
    }

    /** Clears the index when the server stops. */
    public static void onServerStopped(ServerStoppedEvent event) {
        // Without this clear, entities from a stopped integrated server would stay referenced into
        // the next world.
        LOADED.clear();
    }
}
