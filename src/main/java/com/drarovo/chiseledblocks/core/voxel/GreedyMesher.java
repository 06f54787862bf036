package com.drarovo.chiseledblocks.core.voxel;

import java.util.function.IntPredicate;

/**
 * Emits merged quads for the exposed faces of non-air voxels by greedy-meshing a 16×16 plane
 * per face and slice, merging cells of equal material.<br>
 *
 * Quad geometry is the consumer's job; this class reports rectangles through {@link QuadSink} in
 * slice coordinates, with {@code u} along {@link #uAxis} and {@code v} along {@link #vAxis} of
 * the face axis. Quads are emitted grouped by face.<br>
 * The mask and voxel array are scratch buffers reused across calls, so an instance is not
 * thread-safe.
 */
public final class GreedyMesher {

   public interface QuadSink {
      /**
       * @param face      the exposed face direction
       * @param material  material id of the quad
       * @param depth     plane position along the face axis, in voxel units
       * @param u0        low U of the quad
       * @param v0        low V of the quad
       * @param u1        high U of the quad
       * @param v1        high V of the quad
       * @param outer     whether the quad lies on the outer wall of the 16³ volume
       */
      void accept(Face face, int material, int depth, int u0, int v0, int u1, int v1, boolean outer);
   }

   /** First in-plane axis of a face axis: the remaining two axes in cyclic order. */
   public static int uAxis(int axis) {
      // For example, the Y face axis (1) gives u = Z (2) and v = X (0).
      return (axis + 1) % 3;
   }

   public static int vAxis(int axis) {
      return (axis + 2) % 3;
   }

   /**
    * Indexed by axis id. X steps 1, Y steps AREA (256) and Z steps SIZE (16), matching the x | z
    * << 4 | y << 8 index order.
    */
   private static final int[] STRIDES = { 1, PixelGrid.AREA, PixelGrid.SIZE };

   private final int[] mask = new int[PixelGrid.AREA];
   private final int[] voxels = new int[PixelGrid.VOLUME];

   /**
    * Meshes every exposed voxel of the grid.
    *
    * @param grid    the voxel volume
    * @param opaque  materials that hide a differing neighbour's face
    * @param sink    receives each merged quad
    * @return the number of quads emitted
    */
   public int mesh(PixelGrid grid, IntPredicate opaque, QuadSink sink) {
      if (grid.isEmpty()) {
         return 0;
      }
      if (grid.paletteSize() == 1) {
         // The grid is non-empty here, so the material is non-air. Only the outer walls can show,
         // and opaque is never consulted.
         return meshUniform(grid.paletteEntry(0), sink);
      }

      grid.toArray(this.voxels);
      int quads = 0;
      for (Face face : Face.values()) {
         int axis = face.axis;
         int strideA = STRIDES[axis];
         int strideU = STRIDES[uAxis(axis)];
         int strideV = STRIDES[vAxis(axis)];
         int step = face.step();
         // Only read when the neighbour lies inside the grid, so index + neighbourOffset stays in
         // range.
         int neighbourOffset = step * strideA;
         for (int slice = 0; slice < PixelGrid.SIZE; slice++) {
            int neighbour = slice + step;
            // A neighbour outside 0..15 means the face sits on the outer wall. Such a face is
            // emitted whatever the neighbouring block holds.
            boolean outer = neighbour < 0 || neighbour >= PixelGrid.SIZE;
            boolean any = false;
            int sliceBase = slice * strideA;
            for (int v = 0; v < PixelGrid.SIZE; v++) {
               int rowBase = sliceBase + v * strideV;
               int maskRow = v * PixelGrid.SIZE;
               for (int u = 0; u < PixelGrid.SIZE; u++) {
                  int index = rowBase + u * strideU;
                  int material = this.voxels[index];
                  int cell = 0;
                  if (material != PixelGrid.AIR) {
                     if (outer) {
                        cell = material;
                     } else {
                        // exposed to air, or to a different material that does not occlude
                        int other = this.voxels[index + neighbourOffset];
                        // Faces between two voxels of the same material never show. A differing
                        // neighbour hides the face only when it is opaque.
                        if (other == PixelGrid.AIR || other != material && !opaque.test(other)) {
                           cell = material;
                        }
                     }
                  }
                  // Every mask cell is rewritten for each slice, so nothing carries over between
                  // slices.
                  this.mask[maskRow + u] = cell;
                  any |= cell != 0;
               }
            }
            if (any) {
               // Positive faces lie on the far side of the voxel. For example, the UP face of
               // slice 15 is at depth 16.
               int plane = face.positive ? slice + 1 : slice;
               quads += mergeMask(face, plane, outer, sink);
            }
         }
      }
      return quads;
   }

   /** A single-material cube: six full-face quads, no per-voxel work at all. */
   private static int meshUniform(int material, QuadSink sink) {
      for (Face face : Face.values()) {
         sink.accept(face, material, face.positive ? PixelGrid.SIZE : 0, 0, 0, PixelGrid.SIZE, PixelGrid.SIZE, true);
      }
      return 6;
   }

   /**
    * Greedy pass over the mask in v-major order. Each quad covers half-open ranges [u0, u1) and
    * [v0, v1). Consumed cells are zeroed so later rows cannot emit them again.
    */
   private int mergeMask(Face face, int plane, boolean outer, QuadSink sink) {
      int quads = 0;
      final int size = PixelGrid.SIZE;
      for (int v = 0; v < size; v++) {
         for (int u = 0; u < size; ) {
            int material = this.mask[u + v * size];
            if (material == 0) {
               u++;
               continue;
            }
            // grow along u
            int width = 1;
            while (u + width < size && this.mask[u + width + v * size] == material) {
               width++;
            }
            // grow along v while whole rows match
            int height = 1;
            grow:
            while (v + height < size) {
               int row = (v + height) * size;
               for (int k = 0; k < width; k++) {
                  if (this.mask[u + k + row] != material) {
                     break grow;
                  }
               }
               height++;
            }
            for (int h = 0; h < height; h++) {
               int row = (v + h) * size;
               for (int k = 0; k < width; k++) {
                  this.mask[u + k + row] = 0;
               }
            }
            sink.accept(face, material, plane, u, v, u + width, v + height, outer);
            quads++;
            // Cells u through u + width - 1 were just cleared, so they can be skipped.
            u += width;
         }
      }
      return quads;
   }
}
