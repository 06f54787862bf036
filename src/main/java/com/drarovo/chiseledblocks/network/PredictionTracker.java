package com.drarovo.chiseledblocks.network;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.core.BlockPos;

/** Remembers when this client last predicted a block locally, so a mismatch
 *  in the server's delta hash shortly after our own edit does not trigger a
 *  resync. One flat map with one entry per recent prediction. */
public final class PredictionTracker {

    /** Ticks a prediction counts as recent. */
    private static final long WINDOW = 10;
    /**
     * Key is BlockPos.asLong(), value is the game time of the last prediction at that block.
     */
    private static final Long2LongOpenHashMap LAST = new Long2LongOpenHashMap();

    private PredictionTracker() {
    }

    public static void record(BlockPos pos, long gameTime) {
        // prune stale entries once the map grows
        if (LAST.size() > 256) {
            // Pruning runs only above 256 entries, so stale entries can linger below that.
            // isRecent still checks the age, so they do no harm.
            LAST.long2LongEntrySet().removeIf(e -> gameTime - e.getLongValue() > WINDOW);
        }
        LAST.put(pos.asLong(), gameTime);
    }

    public static boolean isRecent(BlockPos pos, long gameTime) {
        long last = LAST.getOrDefault(pos.asLong(), Long.MIN_VALUE);
        // Long.MIN_VALUE marks absence. At gameTime 100, a prediction at 90 is recent and one at
        // 89 is not.
        return last != Long.MIN_VALUE && gameTime - last <= WINDOW;
    }
}
