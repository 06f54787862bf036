package com.drarovo.chiseledblocks.core.voxel;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * Weak interning of shapes: equal grids collapse to a single instance, and entries die with
 * their last holder. Thread-safe.
 */
public final class PixelGridInterner {

   /**
    * The values are weak as well. A strong value would hold its own key and keep every entry
    * alive.
    */
   private final WeakHashMap<PixelGrid, WeakReference<PixelGrid>> pool = new WeakHashMap<>();

   /**
    * Returns the canonical instance for {@code grid}.
    */
   public synchronized PixelGrid intern(PixelGrid grid) {
      WeakReference<PixelGrid> ref = pool.get(grid);
      // A cleared reference counts as absent, and the new grid takes its place.
      PixelGrid existing = ref == null ? null : ref.get();
      if (existing != null) {
         return existing;
      }
      pool.put(grid, new WeakReference<>(grid));
      return grid;
   }

   /** Live entries. Purges dead entries first. */
   public synchronized int size() {
      // WeakHashMap.size() expunges entries whose keys were collected before counting.
      return pool.size();
   }
}
