package com.drarovo.chiseledblocks.core.edit;

/** Which neighbourhood a right-click carves. */
public enum ChiselMode {
    /** The clicked voxel alone. */
    PIXEL,
    /** An axis-aligned cube of the active chisel size, aligned on its own grid. */
    CUBE,
    /** A row of voxels along the clicked axis, across the whole block. */
    LINE,
    /** A plane across the clicked face, one chisel size thick. */
    PLANE,
    /** A sphere of the active radius, the one shape that is not a plain box. */
    SPHERE;

    /**
     * Cached, since values() builds a new array on every call.
     */
    private static final ChiselMode[] VALUES = values();

    public ChiselMode next() {
        // Wraps, so SPHERE steps back to PIXEL.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public static ChiselMode byOrdinal(final int ordinal) {
        // Any out-of-range ordinal falls back to PIXEL.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : PIXEL;
    }
}
