package com.drarovo.chiseledblocks.core.voxel;

import java.util.function.IntUnaryOperator;

/**
 * Pure 16³ voxel transforms: quarter-turn rotation ({@link #rotate}) and mirroring
 * ({@link #mirror}). Both are exact permutations of the voxel positions.<br>
 *
 * Both methods remap non-air material ids through the supplied function.
 */
public final class GridTransforms {

   private static final int MAX = PixelGrid.SIZE - 1;

   private GridTransforms() {}

   /**
    * Rotates the grid 90° around an axis. Axis ids: 0 = X, 1 = Y, 2 = Z.
    */
   public static PixelGrid rotate(PixelGrid grid, int axis, IntUnaryOperator remapMaterial) {
      int[] source = grid.toArray(new int[PixelGrid.VOLUME]);
      int[] result = new int[PixelGrid.VOLUME];
      int[] p = new int[3];
      int u, v;
      // For Y, the turn plane is (X, Z) rather than the cyclic (Z, X). This sets the turn
      // direction about Y.
      if (axis == 1) { u = 0; v = 2; } else { u = (axis + 1) % 3; v = (axis + 2) % 3; }
      for (int i = 0; i < PixelGrid.VOLUME; i++) {
         p[0] = i & 15;
         p[2] = (i >> 4) & 15;
         p[1] = i >> 8;
         int pu = p[u], pv = p[v];
         // Maps (u, v) to (15 - v, u). For example, (0, 3) becomes (12, 0). Four turns give the
         // identity.
         p[u] = MAX - pv;
         p[v] = pu;
         result[PixelGrid.index(p[0], p[1], p[2])] = remap(source[i], remapMaterial);
      }
      return PixelGrid.of(result);
   }

   /** Mirrors the grid across the center plane of the given axis (0 = X, 1 = Y, 2 = Z). */
   public static PixelGrid mirror(PixelGrid grid, int axis, IntUnaryOperator remapMaterial) {
      int[] source = grid.toArray(new int[PixelGrid.VOLUME]);
      int[] result = new int[PixelGrid.VOLUME];
      int[] p = new int[3];
      for (int i = 0; i < PixelGrid.VOLUME; i++) {
         p[0] = i & 15;
         p[2] = (i >> 4) & 15;
         p[1] = i >> 8;
         // Each coordinate c becomes 15 - c, so 0 swaps with 15 and 7 swaps with 8. Applying it
         // twice gives the identity.
         p[axis] = MAX - p[axis];
         result[PixelGrid.index(p[0], p[1], p[2])] = remap(source[i], remapMaterial);
      }
      return PixelGrid.of(result);
   }

   private static int remap(int value, IntUnaryOperator remapMaterial) {
      // Air always stays air, and the mapping function never sees AIR.
      return value == PixelGrid.AIR ? PixelGrid.AIR : remapMaterial.applyAsInt(value);
   }
}
