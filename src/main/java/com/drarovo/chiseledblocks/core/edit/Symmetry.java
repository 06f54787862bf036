package com.drarovo.chiseledblocks.core.edit;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.function.IntConsumer;

/**
 * Which coordinates a carve is mirrored in, so the strokes land as a matching
 * set straight away. {@link #XZ} mirrors both X and Z.
 */
public enum Symmetry {
    NONE(false, false, false),
    /** Mirrors the x coordinate. */
    X(true, false, false),
    /** Mirrors the y coordinate. */
    Y(false, true, false),
    /** Mirrors the z coordinate. */
    Z(false, false, true),
    /** Both X and Z mirrored. */
    XZ(true, false, true);

    private static final Symmetry[] VALUES = values();

    private final boolean mirrorX;
    private final boolean mirrorY;
    private final boolean mirrorZ;

    Symmetry(final boolean mirrorX, final boolean mirrorY, final boolean mirrorZ) {
        this.mirrorX = mirrorX;
        this.mirrorY = mirrorY;
        this.mirrorZ = mirrorZ;
    }

    public static Symmetry byOrdinal(final int ordinal) {
        // Any out-of-range ordinal falls back to NONE.
        return ordinal >= 0 && ordinal < VALUES.length ? VALUES[ordinal] : NONE;
    }

    public Symmetry next() {
        // Wraps, so XZ steps back to NONE.
        return VALUES[(ordinal() + 1) % VALUES.length];
    }

    public boolean mirrorsX() {
        return mirrorX;
    }

    public boolean mirrorsY() {
        return mirrorY;
    }

    public boolean mirrorsZ() {
        return mirrorZ;
    }

    /**
     * Calls {@code out} with {@code index} first, then with each of its mirror
     * images.
     */
    public void forEachImage(final int index, final IntConsumer out) {
        // The original index always comes first, whatever the mode.
        out.accept(index);
        if (this == NONE) {
            return;
        }
        // Reads x from the low four bits, z from the next four and y above them; this must match
        // PixelGrid.index, which turns the images back into indices.
        final int x = index & 0xF;
        final int z = (index >> 4) & 0xF;
        final int y = index >> 8;

        // A mirrored axis doubles, an unmirrored one contributes a single
        // value, so this is 1, 2 or 4 voxels in all.
        final int[] xs = mirrorX ? new int[] {x, 15 - x} : new int[] {x};
        final int[] ys = mirrorY ? new int[] {y, 15 - y} : new int[] {y};
        final int[] zs = mirrorZ ? new int[] {z, 15 - z} : new int[] {z};

        for (final int mx : xs) {
            for (final int my : ys) {
                for (final int mz : zs) {
                    // Skips the combination that reproduces the original, which was already passed
                    // on; with X mirroring, x = 3 also yields x = 12.
                    if (mx == x && my == y && mz == z) {
                        continue;
                    }
                    final int image = PixelGrid.index(mx, my, mz);
                    if (image != index) {
                        out.accept(image);
                    }
                }
            }
        }
    }
}
