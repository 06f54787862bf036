/*
 * Runs a performance benchmark against this mod or, when the system property
 * `chiseledblocks.bench.mod` is `cnb`, against Chisels & Bits with that mod's item and block ids.
 * carveReferences must run first: it carves eight reference blocks by hand at x 0..7. cloneScene
 * then copies that row into 2000 carved blocks and builds an equal stone control scene. It then
 * walks through several scenes: static views, continuous carving, reloading chunks, a fly-over and
 * spark profiles. Each scene starts frame recording in one step and stops it in a later step's
 * check, and the notes carry the numbers. The checks only demand that at least one frame was
 * recorded.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.metrics.Metrics;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.phys.Vec3;

/**
 * Performance scenes: record counters and frame times, read server tick time, run spark. The
 * numbers decide nothing; they are only printed.
 */
final class BenchPlaytest {
    /**
     * Any value other than "cnb" keeps this mod's ids, and so does leaving the property unset.
     */
    static final String MOD = System.getProperty("chiseledblocks.bench.mod", "chiseledblocks");
    static final boolean CNB = MOD.equals("cnb");
    static final String CHISEL = CNB ? "chiselsandbits:chisel_iron" : "chiseledblocks:iron_chisel";
    static final String CHISELED = CNB ? "chiselsandbits:chiseled" : "chiseledblocks:chiseled_block";

    /** A row of materials, one reference block each. */
    private static final List<String> MATERIALS = List.of("stone", "oak_planks", "glass", "bricks",
            "cobblestone", "spruce_planks", "white_wool", "sandstone");
    /**
     * Four offsets on each axis give 4 × 4 = 16 clicks per reference block, 128 over the eight
     * materials.
     */
    private static final double[] POINTS = {0.20, 0.40, 0.60, 0.80};

    /** Frames recorded per scene. */
    private static final int WINDOW = 200;

    private BenchPlaytest() {
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    /**
     * Reads the client's level, so a check sees a block only once the server's change has reached
     * the client.
     */
    private static String blockId(BlockPos pos) {
        return BuiltInRegistries.BLOCK.getKey(mc().level.getBlockState(pos).getBlock()).toString();
    }

    /**
     * The order matters because cloneScene copies the row at x 0..7, y -60, z 0 that
     * carveReferences leaves behind.
     */
    static void script(ClientPlaytest p) {
        carveReferences(p);
        cloneScene(p);
    }

    /** Carve a row of references by hand, so the scene the clone multiplies is real carved blocks. */
    static void carveReferences(ClientPlaytest p) {
        p.step("set up for " + MOD, () -> {
            p.command("gamerule doDaylightCycle false");
            p.command("gamerule doMobSpawning false");
            p.command("gamerule doWeatherCycle false");
            p.command("time set noon");
            p.command("gamemode creative");
            p.command("tp @s 4.5 -60 -2.5 0 0");
            // Material i goes to x = i, so the row spans x 0..7 just in front of the player at z
            // -2.5, who faces south (yaw 0).
            for (int i = 0; i < MATERIALS.size(); i++)
                p.command("setblock " + i + " -60 0 minecraft:" + MATERIALS.get(i));
            p.command("clear @s");
            p.command("item replace entity @s hotbar.0 with " + CHISEL);
        }, 30, () -> p.at(4.5, -60, -2.5));
        p.step("hold the chisel and fly", () -> {
            p.hotbar(0);
            p.keepFlying = true;
        }, 4, () -> true);
        for (int i = 0; i < MATERIALS.size(); i++) {
            final int x = i;
            for (double u : POINTS) for (double v : POINTS) {
                // z 0 is the north face of each reference block, so u and v pick a point on the
                // surface the player faces.
                p.step("aim", () -> p.look(new Vec3(x + u, -60 + v, 0)), 1, () -> true);
                p.step("click", p::attack, 5, () -> true);
            }
        }
        p.step("the eight references are carved", () -> {
        }, 10, () -> {
            // Reports the first index whose block did not become the carved block, together with
            // the id it has instead.
            for (int i = 0; i < MATERIALS.size(); i++) {
                BlockPos pos = new BlockPos(i, -60, 0);
                if (!blockId(pos).equals(CHISELED))
                    return p.that("block " + i + " is " + blockId(pos), false);
            }
            return true;
        });
    }

    private static void cloneScene(ClientPlaytest p) {
        p.step("clone them into 2000 carved blocks, and build the stone control scene", () -> {
            for (int z = 0; z < 10; z++)
                for (int y = 0; y < 5; y++)
                    for (int x = 0; x < 5; x++) {
                        // The origin slot is the hand-carved source row itself; the other 5 × 5 ×
                        // 10 − 1 = 249 slots get copies, 250 rows × 8 = 2000 blocks.
                        if (x == 0 && y == 0 && z == 0) continue;
                        // Each copy is 8 wide, so x*8 tiles five rows over x 0..39; the last copy,
                        // x=4 y=4 z=9, lands at 32 -56 9 and ends at 39 -56 9, the corner the
                        // check reads.
                        p.command("clone 0 -60 0 7 -60 0 " + (x * 8) + " " + (-60 + y) + " " + z);
                    }
            // 40 × 5 × 10 = 2000 stone blocks, the same volume as the carved scene, shifted 100
            // blocks east for a like-for-like comparison.
            p.command("fill 100 -60 0 139 -56 9 minecraft:stone");
        }, 60, () -> p.that("far corner " + blockId(new BlockPos(39, -56, 9)),
                blockId(new BlockPos(39, -56, 9)).equals(CHISELED)));
        // Clone and fill are server commands; give them and the chunk resends time to arrive.
        p.step("let the server and the client settle after the clone", () -> {
        }, 200, () -> true);

        p.step("S1 view the carved scene", () -> p.command("tp @s 20.5 -50 -14.5 0 25"), 20,
                () -> p.at(20.5, -50, -14.5));
        // The wait before record lets the freshly loaded sections mesh, so the window measures a
        // settled view.
        p.step("S1 let the sections build", () -> p.look(new Vec3(20, -58, 5)), 100, () -> true);
        record(p, "S1 static view, 2000 carved blocks");

        p.step("control view", () -> p.command("tp @s 120.5 -50 -14.5 0 25"), 20,
                () -> p.at(120.5, -50, -14.5));
        p.step("control let the sections build", () -> p.look(new Vec3(120, -58, 5)), 100, () -> true);
        record(p, "Control static view, 2000 stone blocks");

        p.step("S2 stand in front of the scene", () -> p.command("tp @s 20.5 -58 -2.5 0 10"), 20,
                () -> p.at(20.5, -58, -2.5));
        // Counters and frame recording start together, so S2's figures cover only the 50 strokes
        // that follow.
        p.step("S2 reset counters", () -> {
            Metrics.reset();
            p.startFrames();
        }, 1, () -> true);
        for (int i = 0; i < 50; i++) {
            final int n = i;
            p.step("S2 stroke", () -> {
                // Different moduli spread the hits: n = 10 gives x = 16 + 1 + 0.15 + 0.21 = 17.36
                // and y = -60 + 0 + 0.15 + 0.44 = -59.41, on the front face of the cloned rows.
                double x = 16 + (n % 9) + 0.15 + 0.07 * (n % 7);
                double y = -60 + (n % 5) + 0.15 + 0.11 * (n % 6);
                p.look(new Vec3(x, y, 0));
            }, 1, () -> true);
            p.step("S2 click", p::attack, 3, () -> true);
        }
        p.step("S2 measure", () -> {
        }, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            p.note("S2 continuous carving: " + frames);
            p.note("S2 server ticks: " + serverTicks());
            // Carving counters are printed only when metrics collection is on; the frame and tick
            // notes are printed either way.
            if (Metrics.ENABLED)
                p.note(String.format(Locale.ROOT,
                        "S2 Chiseled Blocks: %d strokes, %.1f us per stroke, %.1f us per tick for batched edits, %d meshes built, %.1f us per mesh, %d section rebuilds asked, %d resyncs",
                        Metrics.CHISEL_STROKES.get(), micros(Metrics.CHISEL_NANOS.get(), Metrics.CHISEL_STROKES.get()),
                        micros(Metrics.FLUSH_NANOS.get(), Metrics.FLUSH_TICKS.get()),
                        Metrics.MESH_BUILDS.get(), micros(Metrics.MESH_NANOS.get(), Metrics.MESH_BUILDS.get()),
                        Metrics.SECTION_DIRTY_MARKS.get(), Metrics.RESYNC_REQUESTS.get()));
            return frames.frames() > 0;
        });

        // Leaves the scene far behind so that, after coming back, S3 records chunks loading in
        // again.
        p.step("S3 go far away", () -> p.command("tp @s 2000.5 -50 2000.5"), 120,
                () -> p.at(2000.5, -50, 2000.5));
        p.step("S3 come back", () -> {
            p.command("tp @s 20.5 -50 -14.5 0 25");
            p.startFrames();
        }, 1, () -> true);
        p.step("S3 look at the scene", () -> p.look(new Vec3(20, -58, 5)), 200, () -> true);
        p.step("S3 measure", () -> {
        }, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            p.note("S3 chunks loading back in: " + frames);
            return frames.frames() > 0;
        });

        p.step("S4 start", () -> {
            p.command("tp @s -20 -50 5 -90 40");
            p.startFrames();
        }, 4, () -> true);
        for (int i = 0; i < 100; i++) {
            // 100 positions 0.80 apart take x from -20 to -20 + 99 × 0.80 = 59.2, crossing the
            // whole 0..39 scene while facing east and pitching down.
            double x = -20 + i * 0.80;
            p.step("S4 fly", () -> p.command(String.format(Locale.ROOT, "tp @s %.2f -50 5 -90 40", x)), 2,
                    () -> true);
        }
        p.step("S4 measure", () -> {
        }, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            p.note("S4 flying over: " + frames);
            return frames.frames() > 0;
        });

        p.step("spark client profile of the static view", () -> {
            p.command("tp @s 20.5 -50 -14.5 0 25");
            // The profiler times itself out after 30; the long wait gives it room to finish before
            // the server profile starts.
            p.command("sparkc profiler start --timeout 30 --save-to-file");
        }, 700, () -> true);
        p.step("spark server profile while carving", () -> {
            p.command("tp @s 20.5 -58 -2.5 0 10");
            p.command("spark profiler start --timeout 30 --save-to-file --thread *");
        }, 10, () -> true);
        for (int i = 0; i < 150; i++) {
            final int n = i;
            // Strokes stay within x 18..22 and y -59..-57 so the server profile sees steady
            // carving on existing carved blocks.
            p.step("spark stroke", () -> p.look(new Vec3(18 + (n % 5) + 0.3, -59 + (n % 3) + 0.3, 0)),
                    1, () -> true);
            p.step("spark click", p::attack, 3, () -> true);
        }
        p.step("let spark write its files", () -> {
        }, 200, () -> true);
    }

    /** Records the frame times of one scene and notes the result. */
    private static void record(ClientPlaytest p, String name) {
        // Recording starts in this step, and the next step's check stops it, so one window of
        // frames falls between the two.
        p.step(name + " (recording)", p::startFrames, WINDOW, () -> true);
        p.step(name + " (result)", () -> {
        }, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            p.note(name + ": " + frames);
            return frames.frames() > 0;
        });
    }

    /** The integrated server's own tick time, not just FPS. */
    private static String serverTicks() {
        MinecraftServer server = mc().getSingleplayerServer();
        long[] ticks = server.getTickTimesNanos();
        long total = 0, worst = 0;
        int count = 0;
        // Zero entries are skipped, so unfilled slots lower neither the average nor the count.
        for (long t : ticks)
            if (t > 0) {
                total += t;
                worst = Math.max(worst, t);
                count++;
            }
        // A count of 0 prints 0.00 rather than dividing by zero; for example, 50,000,000 ns over
        // 10 ticks prints 5.00 ms average.
        return String.format(Locale.ROOT, "%.2f ms average, %.2f ms worst over the last %d ticks",
                count == 0 ? 0.0 : total / 1.0e6 / count, worst / 1.0e6, count);
    }

    /**
     * Nanoseconds per event in microseconds, 0 when nothing happened; 3,000,000 ns over 50 strokes
     * gives 60.0.
     */
    private static double micros(long nanos, long count) {
        return count == 0 ? 0.0 : nanos / 1000.0 / count;
    }
}
