package com.drarovo.chiseledblocks.core.voxel;

/**
 * The six cube faces. Enum order is DOWN, UP, NORTH, SOUTH, WEST, EAST. Axis ids: 0 = X,
 * 1 = Y, 2 = Z.
 */
public enum Face {
   DOWN(1, false),
   UP(1, true),
   NORTH(2, false),
   SOUTH(2, true),
   WEST(0, false),
   EAST(0, true);

   /**
    * Indexed by axis * 2 + (positive ? 1 : 0). For example, of(1, true) reads slot 3, which is UP.
    * The order must follow the axis ids.
    */
   private static final Face[] BY_AXIS = { WEST, EAST, DOWN, UP, NORTH, SOUTH };

   public final int axis;
   public final boolean positive;

   Face(int axis, boolean positive) {
      this.axis = axis;
      this.positive = positive;
   }

   public int step() {
      return positive ? 1 : -1;
   }

   public Face opposite() {
      return of(axis, !positive);
   }

   public static Face of(int axis, boolean positive) {
      return BY_AXIS[axis * 2 + (positive ? 1 : 0)];
   }
}
