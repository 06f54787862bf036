package com.drarovo.chiseledblocks.metrics;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Opt-in counters for chiseling hot paths (chisel strokes, dirty-section flushes, mesh builds,
 * resync requests). Enable with the JVM property {@code chiseledblocks.metrics}; the flag is
 * read once at class initialisation. Counters are atomic.
 */
public final class Metrics {

    /**
     * Boolean.getBoolean is true only when the property equals "true", ignoring case. Setting the
     * property after this class loads has no effect.
     */
    public static final boolean ENABLED = Boolean.getBoolean("chiseledblocks.metrics");

    public static final AtomicLong CHISEL_NANOS = new AtomicLong();
    public static final AtomicLong CHISEL_STROKES = new AtomicLong();
    public static final AtomicLong FLUSH_NANOS = new AtomicLong();
    public static final AtomicLong FLUSH_TICKS = new AtomicLong();
    public static final AtomicLong MESH_BUILDS = new AtomicLong();
    public static final AtomicLong MESH_NANOS = new AtomicLong();
    public static final AtomicLong SECTION_DIRTY_MARKS = new AtomicLong();
    public static final AtomicLong RESYNC_REQUESTS = new AtomicLong();

    private Metrics() {
    }

    /** Clears all counters. */
    public static void reset() {
        // Counters are cleared one at a time, so an increment racing a reset may survive on some
        // counters and not on others.
        for (final AtomicLong counter : new AtomicLong[]{
                CHISEL_NANOS, CHISEL_STROKES, FLUSH_NANOS, FLUSH_TICKS,
                MESH_BUILDS, MESH_NANOS, SECTION_DIRTY_MARKS, RESYNC_REQUESTS}) {
            counter.set(0L);
        }
    }
}
