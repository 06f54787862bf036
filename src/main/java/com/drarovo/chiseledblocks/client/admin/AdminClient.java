package com.drarovo.chiseledblocks.client.admin;

import com.drarovo.chiseledblocks.network.AdminPayloads;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;

import org.jetbrains.annotations.Nullable;

/** The client's view of the admin tool: the last thing each panel asked for, and whether the server will even let
    this player ask. Everything starts unknown - the server holds all of it - and is pushed here as it arrives. */
public final class AdminClient {

    /**
     * Any target other than TARGET_CHUNK is stored as a search result.
     */
    public static final int TARGET_SEARCH = 0;
    public static final int TARGET_CHUNK = 1;

    static AdminPayloads.@Nullable FindResult search;
    static AdminPayloads.@Nullable FindResult chunk;
    static AdminPayloads.@Nullable MapResult map;
    static AdminPayloads.@Nullable PerfReport perfReport;
    static boolean perfRunning;
    static int perfTotalTicks;
    static long perfStartMillis;
    /**
     * -1 means the server is not busy; otherwise this is the seconds left until it frees up.
     */
    static int perfBusySeconds = -1;

    static boolean canTeleport;
    static boolean canProfile;

    private AdminClient() {}

    /**
     * Clears earlier results so a reopened screen shows nothing stale. The profiler report and
     * running state are kept.
     */
    public static void open(AdminPayloads.Open permissions) {
        canTeleport = permissions.canTeleport();
        canProfile = permissions.canProfile();
        search = null;
        chunk = null;
        map = null;
        perfBusySeconds = -1;
        Minecraft.getInstance().setScreen(new AdminScreen());
    }

    public static void onFindResult(AdminPayloads.FindResult result) {
        if (result.target() == TARGET_CHUNK) chunk = result;
        else search = result;
    }

    public static void onMapResult(AdminPayloads.MapResult result) {
        map = result;
    }

    public static void onPerfState(AdminPayloads.PerfState state) {
        if (state.busy()) {
            // Rounds up to whole seconds: 21 ticks gives 2 and 20 gives 1.
            perfBusySeconds = (state.ticksLeft() + 19) / 20;
            return;
        }
        // A busy reply returns above, leaving the running state as it was.
        perfBusySeconds = -1;
        perfRunning = state.running();
        if (state.running()) {
            perfTotalTicks = state.totalTicks();
            // Back-dates the start by the ticks already run at 50 ms each: 1200 total with 600
            // left puts the start 30 000 ms ago.
            perfStartMillis = Util.getMillis() - (state.totalTicks() - state.ticksLeft()) * 50L;
        }
    }

    public static void onPerfReport(AdminPayloads.PerfReport report) {
        perfReport = report;
    }

    public static AdminPayloads.@Nullable FindResult lastSearch() { return search; }
    public static AdminPayloads.@Nullable FindResult lastChunk() { return chunk; }
    public static AdminPayloads.@Nullable MapResult lastMap() { return map; }
    public static AdminPayloads.@Nullable PerfReport lastPerfReport() { return perfReport; }

    public static boolean canTeleport() { return canTeleport; }
    public static boolean canProfile() { return canProfile; }
    public static boolean perfRunning() { return perfRunning; }

    /** Estimated progress of the running profile, from elapsed wall time, without the server having to stream
        percentages. */
    static float perfProgress() {
        // The guard avoids dividing by zero. The clamp holds at 1 when wall time runs past the
        // expected end.
        if (!perfRunning || perfTotalTicks <= 0) return 0f;
        float expected = perfTotalTicks * 50f;
        return Math.min(1f, (Util.getMillis() - perfStartMillis) / expected);
    }
}
