/*
 * Splits the voxels that are non-air and pass the predicate into disjoint boxes whose max corners
 * are exclusive. A non-empty grid with one palette entry yields one full box or none. Otherwise
 * the candidates are marked in a BitSet. The lowest marked index seeds each box. The box grows
 * along X, then across whole rows in Z, then across whole layers in Y. Its bits are then cleared,
 * so each candidate voxel ends up in exactly one box.
 */
package com.drarovo.chiseledblocks.core.voxel;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.IntPredicate;

/**
 * Decomposes the voxels passing a predicate into a small set of axis-aligned boxes by iterative
 * sweeps: any uncovered run of matching voxels is swept in +X, then +Z, then +Y until it stops
 * fitting. A single-material grid whose material passes collapses to a single 16³ box.
 */
public final class BoxMerger {

   /**
    * Min corners are inclusive and max corners exclusive, so volume() counts voxels:
    * Box(0,0,0,2,1,3) has volume 2*1*3 = 6.
    */
   public record Box(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
      public int volume() {
         return (maxX - minX) * (maxY - minY) * (maxZ - minZ);
      }
   }

   private BoxMerger() {}

   public static List<Box> merge(PixelGrid grid, IntPredicate include) {
      List<Box> boxes = new ArrayList<>();
      if (grid.isEmpty()) {
         return boxes;
      }
      // The empty check above has already returned, so the single entry is non-air and fills all
      // 4096 voxels.
      if (grid.paletteSize() == 1) {
         if (include.test(grid.paletteEntry(0))) {
            boxes.add(new Box(0, 0, 0, PixelGrid.SIZE, PixelGrid.SIZE, PixelGrid.SIZE));
         }
         return boxes;
      }

      final int SIZE = PixelGrid.SIZE;
      BitSet open = new BitSet(PixelGrid.VOLUME);

      for (int i = 0; i < PixelGrid.VOLUME; i++) {
         int material = grid.get(i);
         if (material != PixelGrid.AIR && include.test(material)) {
            open.set(i);
         }
      }

      int index = open.nextSetBit(0);
      while (index >= 0) {
         // Splits the index per the x | z << 4 | y << 8 order, e.g. index 273 = 1 + 16 + 256 gives
         // x=1, z=1, y=1.
         int x0 = index & 15;
         int z0 = (index >> 4) & 15;
         int y0 = index >> 8;
         int x1 = x0 + 1;
         while (x1 < SIZE && open.get(PixelGrid.index(x1, y0, z0))) {
            x1++;
         }
         int z1 = z0 + 1;
         while (z1 < SIZE && rowOpen(open, x0, x1, y0, z1)) {
            z1++;
         }
         int y1 = y0 + 1;
         while (y1 < SIZE && layerOpen(open, x0, x1, y1, z0, z1)) {
            y1++;
         }
         for (int y = y0; y < y1; y++) {
            for (int z = z0; z < z1; z++) {
               // X is contiguous in the index, so each row of the box is cleared as one range.
               open.clear(PixelGrid.index(x0, y, z), PixelGrid.index(x1 - 1, y, z) + 1);
            }
         }
         boxes.add(new Box(x0, y0, z0, x1, y1, z1));
         // Every cleared index is at or above the seed, so nothing below index + 1 is still set.
         index = open.nextSetBit(index + 1);
      }
      return boxes;
   }

   private static boolean rowOpen(BitSet open, int x0, int x1, int y, int z) {
      int from = PixelGrid.index(x0, y, z);
      int to = PixelGrid.index(x1 - 1, y, z) + 1;
      // The first clear bit at or after from lies at or beyond to only when every bit in [from,
      // to) is set.
      return open.nextClearBit(from) >= to;
   }

   private static boolean layerOpen(BitSet open, int x0, int x1, int y, int z0, int z1) {
      for (int z = z0; z < z1; z++) {
         if (!rowOpen(open, x0, x1, y, z)) {
            return false;
         }
      }
      return true;
   }
}
