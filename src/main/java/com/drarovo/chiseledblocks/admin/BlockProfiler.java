package com.drarovo.chiseledblocks.admin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Server-side profiler behind the panel's perf capture: while {@link #active} is set, chiseled block
 * features record what it cost to service each block into a server-wide table. After the requested
 * number of ticks the table is folded into a {@link Report} and the originator's callback fires.
 *
 * <p>{@link #record} is a concurrent-map upsert followed by an update under the per-block cost array's lock.
 */
public final class BlockProfiler {

    /** The chiseled-specific costs a block's time is split across, in report-column order. */
    public enum Kind {
        CHISEL,
        APPLY,
        SHAPE,
        SAVE,
        LOAD,
    }

    /**
     * Array sizes follow the enum, and the enum's order fixes the column order, so reordering Kind
     * changes the report layout.
     */
    private static final int KINDS = Kind.values().length;

    /** Whether a profiling window is running. */
    public static volatile boolean active;

    private record Key(ResourceKey<Level> dimension, long pos) {}

    /** Per block: nanoseconds per kind, followed by call counts per kind. */
    private static final Map<Key, long[]> COSTS = new ConcurrentHashMap<>();

    private static int ticks;
    private static int durationTicks;
    private static @Nullable Consumer<Report> onFinish;

    private BlockProfiler() {}

    /** One chiseled block's share of the profiling window: nanoseconds and call counts per {@link Kind}. */
    public record BlockCost(ResourceKey<Level> dimension, BlockPos pos, long[] nanos, long[] calls) {
        public long totalNanos() {
            long total = 0;
            for (long ns : nanos) total += ns;
            return total;
        }
    }

    /** The folded result of one profiling window, {@code blocks} sorted most-expensive-first. */
    public record Report(int ticks, List<BlockCost> blocks) {
        public long totalNanos() {
            long total = 0;
            for (BlockCost block : blocks) total += block.totalNanos();
            return total;
        }

        /** Microseconds per server tick for the given nanoseconds, or 0 when no tick was counted. */
        public double perTick(long nanos) {
            // For example, 6,000,000 ns over 600 ticks is 10 µs per tick.
            return ticks == 0 ? 0 : (nanos / 1000.0) / ticks;
        }
    }

    /**
     * Charges {@code nanos} to the chiseled block at {@code pos}. Only server levels are profiled.
     */
    public static void record(Level level, BlockPos pos, Kind kind, long nanos) {
        if (!(level instanceof ServerLevel)) return;
        // computeIfAbsent makes racing first records for a block share one array. The lock keeps
        // each nanosecond sum paired with its call count.
        long[] cost = COSTS.computeIfAbsent(new Key(level.dimension(), pos.asLong()),
                k -> new long[KINDS * 2]);
        synchronized (cost) {
            cost[kind.ordinal()] += nanos;
            cost[KINDS + kind.ordinal()]++;
        }
    }

    /**
     * The table and counters are reset before the volatile write to active, so a thread that sees
     * active true also sees the fresh state.
     */
    public static void start(int ticksToRun, Consumer<Report> onFinish) {
        COSTS.clear();
        ticks = 0;
        durationTicks = ticksToRun;
        BlockProfiler.onFinish = onFinish;
        active = true;
    }

    /** Ends the window, clears the table, and returns the report (or {@code null} when nothing was running). */
    public static @Nullable Report stop() {
        // onFinish is cleared here, so an explicit stop never fires the starter's callback. Only
        // the caller receives the report.
        if (!active) return null;
        active = false;
        onFinish = null;
        List<BlockCost> blocks = new ArrayList<>(COSTS.size());
        for (var entry : COSTS.entrySet()) {
            long[] cost = entry.getValue();
            long[] nanos = new long[KINDS];
            long[] calls = new long[KINDS];
            // Both halves are copied under the same lock record() uses, so a block's nanoseconds
            // and counts come from the same moment.
            synchronized (cost) {
                System.arraycopy(cost, 0, nanos, 0, KINDS);
                System.arraycopy(cost, KINDS, calls, 0, KINDS);
            }
            blocks.add(new BlockCost(entry.getKey().dimension(), BlockPos.of(entry.getKey().pos()), nanos, calls));
        }
        COSTS.clear();
        blocks.sort(Comparator.comparingLong(BlockCost::totalNanos).reversed());
        return new Report(ticks, blocks);
    }

    /** Remaining ticks of the current window, never negative. */
    public static int ticksLeft() {
        return Math.max(0, durationTicks - ticks);
    }

    /**
     * Counts the window down and finishes it. Registered by {@code ChiseledBlocks} on the game bus.
     */
    public static void onServerTickPost(ServerTickEvent.Post event) {
        if (!active) return;
        if (++ticks >= durationTicks) {
            // The callback must be read before stop(), which clears it.
            Consumer<Report> finishing = onFinish;
            Report report = stop();
            if (finishing != null && report != null) {
                finishing.accept(report);
            }
        }
    }

    /** Server stop ends any window mid-flight and discards its results. */
    public static void onServerStopped(ServerStoppedEvent event) {
        // No report is built and no callback fires. A stopped server's window is simply dropped.
        active = false;
        onFinish = null;
        COSTS.clear();
    }
}
