package com.drarovo.chiseledblocks.core.edit;

/**
 * How a chiseled-block placement gesture expands into voxels. {@link #LINE},
 * {@link #PLANE} and {@link #BOX} take two points.
 */
public enum PlacementMode {
    SINGLE,
    DRAW,
    LINE,
    PLANE,
    BOX;

    /**
     * Cached, since values() builds a new array on every call.
     */
    private static final PlacementMode[] VALUES = values();

    /** Wraps instead of clamping. */
    public static PlacementMode byOrdinal(final int ordinal) {
        // floorMod wraps both ways: -1 gives BOX and 5 gives SINGLE.
        return VALUES[Math.floorMod(ordinal, VALUES.length)];
    }

    /** Whether this mode needs a clicked anchor and a second click to complete. */
    public boolean twoPoints() {
        return this == LINE || this == PLANE || this == BOX;
    }
}
