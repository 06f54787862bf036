/*
 * Holds an index-order material array for editing, plus a BitSet of the indices whose value set()
 * actually changed. An index stays marked even if it is later set back to its first value. build()
 * packs a copy of the array, so later edits never reach a grid built earlier, and the change set
 * is not reset.
 */
package com.drarovo.chiseledblocks.core.voxel;

import java.util.Arrays;
import java.util.BitSet;

/**
 * Mutable scratchpad for deriving new immutable {@link PixelGrid}s. Tracks the set of changed
 * indices.
 */
public final class PixelGridBuilder {

   /**
    * The constructor stores the given array itself, so the builder edits that array in place.
    */
   private final int[] voxels;
   private final BitSet changed = new BitSet(PixelGrid.VOLUME);

   public PixelGridBuilder() {
      this(new int[PixelGrid.VOLUME]);
   }

   PixelGridBuilder(int[] voxels) {
      this.voxels = voxels;
   }

   public int get(int x, int y, int z) {
      return voxels[PixelGrid.index(x, y, z)];
   }

   public int get(int index) {
      return voxels[index];
   }

   public PixelGridBuilder set(int x, int y, int z, int material) {
      return set(PixelGrid.index(x, y, z), material);
   }

   public PixelGridBuilder set(int index, int material) {
      if (voxels[index] != material) {
         voxels[index] = material;
         changed.set(index);
      }
      return this;
   }

   /**
    * Min bounds are inclusive and max bounds exclusive, so fill(0,0,0,2,2,2,m) sets 8 voxels. It
    * sets nothing when any min is at or above its max.
    */
   public PixelGridBuilder fill(int minX, int minY, int minZ, int maxX, int maxY, int maxZ, int material) {
      for (int y = minY; y < maxY; y++) {
         for (int z = minZ; z < maxZ; z++) {
            for (int x = minX; x < maxX; x++) {
               set(x, y, z, material);
            }
         }
      }
      return this;
   }

   public PixelGridBuilder fillAll(int material) {
      for (int i = 0; i < PixelGrid.VOLUME; i++) {
         set(i, material);
      }
      return this;
   }

   public int changes() {
      return changed.cardinality();
   }

   /** Indices modified since construction, in ascending order. */
   public int[] changedIndices() {
      // The BitSet streams its set bits in ascending order, which gives the documented ordering.
      return changed.stream().toArray();
   }

   public PixelGrid build() {
      return PixelGrid.of(Arrays.copyOf(voxels, voxels.length));
   }
}
