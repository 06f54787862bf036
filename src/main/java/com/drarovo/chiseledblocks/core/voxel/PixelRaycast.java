package com.drarovo.chiseledblocks.core.voxel;

import java.util.function.IntPredicate;

/**
 * Exact ray-vs-shape picking through a 16³ grid via Amanatides–Woo 3D DDA.
 */
public final class PixelRaycast {

   public record Hit(int x, int y, int z, Face face, double distance) {}

   private PixelRaycast() {}

   /**
    * @param ox, oy, oz  ray origin in grid coordinates ({@code [0, SIZE]} spans the model)
    * @param dx, dy, dz  ray direction (need not be normalized; distances scale with it)
    * @param maxDistance reject hits beyond this distance
    * @param solid       predicate over material ids
    * @return the nearest solid voxel, or {@code null}
    */
   public static Hit cast(PixelGrid grid, double ox, double oy, double oz, double dx, double dy, double dz,
      double maxDistance, IntPredicate solid) {
      double[] origin = { ox, oy, oz };
      double[] dir = { dx, dy, dz };
      final int SIZE = PixelGrid.SIZE;

      // clamp the ray to the block bounds
      double tEnter = 0;
      double tExit = Double.POSITIVE_INFINITY;
      int enterAxis = -1;
      for (int axis = 0; axis < 3; axis++) {
         // A ray parallel to this axis never crosses its slab, so it must already start inside it.
         if (Math.abs(dir[axis]) < 1.0E-12) {
            if (origin[axis] < 0 || origin[axis] > SIZE) {
               return null;
            }
            continue;
         }
         double t1 = (0 - origin[axis]) / dir[axis];
         double t2 = (SIZE - origin[axis]) / dir[axis];
         double near = Math.min(t1, t2), far = Math.max(t1, t2);
         if (near > tEnter) {
            tEnter = near;
            // The axis whose slab was entered last gives the entry face. It stays -1 when the
            // origin is inside the box, and the hit face is then null.
            enterAxis = axis;
         }
         tExit = Math.min(tExit, far);
         if (tEnter > tExit) {
            return null;
         }
      }
      // The box lies wholly behind the origin or starts beyond maxDistance.
      if (tExit < 0 || tEnter > maxDistance) {
         return null;
      }

      int[] cell = new int[3];
      int[] step = new int[3];
      double[] tNext = new double[3];
      double[] tDelta = new double[3];
      for (int axis = 0; axis < 3; axis++) {
         double p = origin[axis] + dir[axis] * tEnter;
         // The clamp absorbs rounding at the boundary. For example, entering at exactly 16 while
         // moving -X floors to 16 and becomes 15.
         cell[axis] = Math.max(0, Math.min(SIZE - 1, (int)Math.floor(p)));
         if (dir[axis] > 0) {
            step[axis] = 1;
            // Measured from the origin, so every t stays in ray-parameter units, the same as
            // tEnter.
            tNext[axis] = (cell[axis] + 1 - origin[axis]) / dir[axis];
            tDelta[axis] = 1.0 / dir[axis];
         } else if (dir[axis] < 0) {
            step[axis] = -1;
            tNext[axis] = (cell[axis] - origin[axis]) / dir[axis];
            tDelta[axis] = -1.0 / dir[axis];
         } else {
            tNext[axis] = Double.POSITIVE_INFINITY;
            tDelta[axis] = Double.POSITIVE_INFINITY;
         }
      }

      int lastAxis = enterAxis;
      double t = tEnter;
      while (true) {
         int material = grid.get(cell[0], cell[1], cell[2]);
         if (material != PixelGrid.AIR && solid.test(material)) {
            // The face struck is opposite the step. Stepping +X enters a voxel through its WEST
            // face.
            Face face = lastAxis < 0 ? null : Face.of(lastAxis, step[lastAxis] < 0);
            return new Hit(cell[0], cell[1], cell[2], face, t);
         }
         // advance to the next cell boundary along the smallest t
         int next = tNext[0] < tNext[1] ? (tNext[0] < tNext[2] ? 0 : 2) : (tNext[1] < tNext[2] ? 1 : 2);
         t = tNext[next];
         // The walk stops at the box exit or at maxDistance, whichever comes first.
         if (t > tExit || t > maxDistance) {
            return null;
         }
         cell[next] += step[next];
         // Stepping past either wall means the ray left the grid without a hit.
         if (cell[next] < 0 || cell[next] >= SIZE) {
            return null;
         }
         tNext[next] += tDelta[next];
         lastAxis = next;
      }
   }
}
