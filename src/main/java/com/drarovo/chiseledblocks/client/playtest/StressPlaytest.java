package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.edit.ShapePlacement;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.metrics.Metrics;

import java.io.IOException;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

import jdk.jfr.Configuration;
import jdk.jfr.Recording;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

/**
 * Stress playtest: builds a large scene of carved blocks and measures frame rate, server ticks,
 * memory and saving under carving, placing, reloading and flying.
 */
final class StressPlaytest {

    /** Name of the configuration under test, prefixed to every reported line. */
    private static final String CONFIG = System.getProperty("chiseledblocks.stress.config", "alone");

    /** Ticks each frame window covers. */
    private static final int WINDOW = 200;

    /** Size of the carved scene, in blocks. */
    private static final int SIZE_X = 40;
    private static final int SIZE_Y = 10;
    private static final int SIZE_Z = 40;
    /**
     * 40 x 10 x 40 = 16000. Step names and reports spell out 16000, so they must change with these
     * sizes.
     */
    private static final int BLOCKS = SIZE_X * SIZE_Y * SIZE_Z;

    /** Boxes placed in the placement storm. */
    private static final int PLACEMENTS = 60;

    /** The profiler's report, filled from the server thread, read between steps. */
    private static volatile BlockProfiler.Report profile;
    /** When the scene was built and the player moved to it. */
    private static long settleStart;
    /** Start of the current one-second frame window. */
    private static long windowStart;

    private StressPlaytest() {}

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static MinecraftServer server() {
        return mc().getSingleplayerServer();
    }

    private static String blockId(BlockPos pos) {
        return BuiltInRegistries.BLOCK.getKey(mc().level.getBlockState(pos).getBlock()).toString();
    }

    private static void result(ClientPlaytest p, String line) {
        p.note("STRESS [" + CONFIG + "] " + line);
    }

    /** Heap in use right now, in megabytes. */
    private static long heapMb() {
        Runtime runtime = Runtime.getRuntime();
        // Whole megabytes, rounded down.
        return (runtime.totalMemory() - runtime.freeMemory()) / (1024L * 1024L);
    }

    /** The server's recent tick times, read from the integrated server in the same process. */
    private static String serverTicks() {
        // Slots of the server's tick-time buffer that no tick has filled yet read zero. They are
        // dropped so they don't pull the average down. Sorting ascending lets p95 and worst be
        // read by index.
        long[] ticks = Arrays.stream(server().getTickTimesNanos()).filter(nanos -> nanos > 0).sorted().toArray();
        if (ticks.length == 0) {
            return "no ticks";
        }
        double average = Arrays.stream(ticks).average().orElse(0) / 1e6;
        // Nearest-rank 95th percentile of the sorted ticks. With 100 ticks the index is ceil(95) -
        // 1 = 94, and with one tick it is 0. The min keeps the index inside the array.
        double p95 = ticks[Math.min(ticks.length - 1, (int) Math.ceil(ticks.length * 0.95) - 1)] / 1e6;
        double worst = ticks[ticks.length - 1] / 1e6;
        return String.format(
                Locale.ROOT,
                "server tick %.2f ms average, %.2f ms p95, %.2f ms worst (%d ticks)",
                average,
                p95,
                worst,
                ticks.length);
    }

    /**
     * Two steps around a frame window: one waits out the window, the next reads and reports it.
     */
    private static void frames(ClientPlaytest p, String name, int ticks) {
        // The first step only waits the given ticks. The second stops the counter and fails if no
        // frame was drawn.
        p.step(name + " (recording)", p::startFrames, ticks, () -> true);
        p.step(name + " (result)", () -> {}, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            result(p, name + ": " + frames + "; " + serverTicks());
            return frames.frames() > 0;
        });
    }

    static void script(ClientPlaytest p) {
        // The references must be carved first, because the clone step copies them from x 0..7 at y
        // -60.
        BenchPlaytest.carveReferences(p);

        p.step("the inventory holds only the chisel", () -> {}, 1, () -> {
            Inventory inventory = mc().player.getInventory();
            StringBuilder others = new StringBuilder();
            for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
                ItemStack stack = inventory.getItem(slot);
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                // With CNB set, the block bit item is allowed as well as the chisel.
                boolean ownBits = BenchPlaytest.CNB && id.equals("chiselsandbits:block_bit");
                if (!stack.isEmpty() && !id.equals(BenchPlaytest.CHISEL) && !ownBits) {
                    others.append(stack).append(' ');
                }
            }
            return p.that("other items: " + (others.isEmpty() ? "none" : others.toString().trim()), others.isEmpty());
        });

        p.step("gamerules for a steady run", () -> {
            // With no random ticks and no entities but the player, neither adds load to the tick
            // times measured later.
            p.command("gamerule randomTickSpeed 0");
            p.command("kill @e[type=!player]");
        }, 20, () -> true);

        // System.gc only requests a collection. The 40 ticks before the reading give it time to
        // run.
        p.step(
                "memory before the scene",
                System::gc,
                40,
                () -> {
                    result(
                            p,
                            "heap in use before the scene: "
                                    + heapMb()
                                    + " MB, max "
                                    + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
                    return true;
                });

        // The scene is cloned from the carved references rather than carved stroke by stroke.
        p.until("clone the references into 16000 carved blocks", () -> {
            // The references, at world -60, each already carved. Copying them along x fills 0..39.
            for (int x = 8; x < SIZE_X; x += 8) {
                p.command("clone 0 -60 0 7 -60 0 " + x + " -60 0");
            }
            // Then the row doubles along z and the floor along y, never cloning onto its own source.
            for (int z = 1; z < SIZE_Z; z += Math.min(z, SIZE_Z - z)) {
                // Each pass copies the first min(z, 40 - z) rows onto z, so the depth doubles. z =
                // 1, 2, 4, 8 and 16 copy 1, 2, 4, 8 and 16 rows, and z = 32 copies the last 8 onto
                // 32..39. The source rows always end below z, so they never overlap the target.
                p.command("clone 0 -60 0 39 -60 " + (Math.min(z, SIZE_Z - z) - 1) + " 0 -60 " + z);
            }
            for (int y = 1; y < SIZE_Y; y += Math.min(y, SIZE_Y - y)) {
                // The layers double the same way. y = 1, 2, 4 and 8 copy 1, 2, 4 and 2 layers,
                // filling -60 to -51.
                p.command("clone 0 -60 0 39 " + (-60 + Math.min(y, SIZE_Y - y) - 1) + " 39 0 " + (-60 + y) + " 0");
            }
            // A control scene of plain stone of the same size, out of the way.
            p.command("fill 200 -60 0 239 -51 39 minecraft:stone");
        }, 2400, () -> {
            // Checked on the far corner, the last block to be cloned.
            BlockPos far = new BlockPos(SIZE_X - 1, -60 + SIZE_Y - 1, SIZE_Z - 1);
            return p.that("far corner " + blockId(far), blockId(far).equals(BenchPlaytest.CHISELED));
        });

        p.until("the scene is playable", () -> {
            p.command("tp @s 20.5 -35 -30.5 0 30");
            settleStart = System.nanoTime();
            windowStart = settleStart;
            p.startFrames();
        }, 6000, () -> {
            // Wait until the window covers a full second.
            long now = System.nanoTime();
            // Only the last second counts. A window below 60 fps restarts at now, so earlier slow
            // frames can't hold the average down, while the reported delay still runs from
            // settleStart.
            if (now - windowStart < 1_000_000_000L) {
                return false;
            }
            ClientPlaytest.FrameStats frames = p.stopFrames();
            if (frames.averageFps() >= 60) {
                result(
                        p,
                        String.format(
                                Locale.ROOT,
                                "playable %.1f s after the scene was built (%.0f fps over the last second)",
                                (now - settleStart) / 1e9,
                                frames.averageFps()));
                return true;
            }
            windowStart = now;
            p.startFrames();
            return false;
        });

        p.step("let the server and the client settle", () -> {}, 100, () -> true);

        p.step(
                "memory with the scene",
                System::gc,
                40,
                () -> {
                    result(
                            p,
                            "heap in use at rest after a collection, with 16000 carved blocks: "
                                    + heapMb() + " MB");
                    return true;
                });

        p.step("server at rest", () -> {}, 100, () -> {
            result(p, "at rest with 16000 carved blocks: " + serverTicks());
            return true;
        });

        p.step("T1 look at the scene", () -> p.look(new Vec3(20, -55, 20)), 100, () -> true);
        frames(p, "T1 static view, " + BLOCKS + " carved blocks", WINDOW);

        // Control: the same block count of plain stone, so the fps above has something to compare with.
        p.step("control view", () -> p.command("tp @s 220.5 -35 -30.5 0 30"), 100, () -> p.at(220.5, -35, -30.5));
        p.step("control look", () -> p.look(new Vec3(220, -55, 20)), 60, () -> true);
        frames(p, "T1 control, " + BLOCKS + " stone blocks", WINDOW);

        p.step("T2 stand in front of the scene", () -> p.command("tp @s 20.5 -58 -2.5 0 10"), 20, () ->
                p.at(20.5, -58, -2.5));
        p.step("T2 start counters and the block profiler", () -> {
            Metrics.reset();
            // Cleared so the report step fails rather than reading an older report.
            profile = null;
            // The block profiler only measures this mod's own blocks.
            if (!BenchPlaytest.CNB) {
                // The profiler starts on the server thread, and its callback writes the volatile
                // field from there.
                server().execute(() -> BlockProfiler.start(200, report -> profile = report));
            }
            p.command("spark profiler start --timeout 25 --save-to-file --thread *");
            startRecording();
            p.startFrames();
        }, 1, () -> true);
        // Real clicks, with the aim moving between them so consecutive strokes land on different spots.
        for (int i = 0; i < 100; i++) {
            final int n = i;
            p.step("T2 stroke", () -> {
                // The moduli 5 and 7 make the x aim repeat only every 35 strokes, and 4 and 6 make
                // y repeat every 12. Stroke 0 aims at (18.15, -59.85) and stroke 1 at (19.22,
                // -58.74), all on the front face at z = 0.
                double x = 18 + n % 5 + 0.15 + 0.07 * (n % 7);
                double y = -60 + n % 4 + 0.15 + 0.11 * (n % 6);
                p.look(new Vec3(x, y, 0));
                p.attack();
            }, 2, () -> true);
        }
        p.step("T2 result", () -> {}, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            // Under CNB the click count is reported instead of the server's stroke counter.
            String strokes = BenchPlaytest.CNB
                    ? "100 clicks"
                    : Metrics.CHISEL_STROKES.get() + " strokes taken by the server";
            result(
                    p,
                    "T2 carving storm (a click every 2 ticks, "
                            + strokes
                            + "): "
                            + frames
                            + "; "
                            + serverTicks());
            saveRecording(p, "t2");
            if (Metrics.ENABLED && !BenchPlaytest.CNB) {
                result(
                        p,
                        String.format(
                                Locale.ROOT,
                                "T2 Chiseled Blocks counters: %d strokes, %.1f us per stroke, %.1f us per tick for batched edits, %d meshes, %.1f us per mesh, %d section rebuilds, %d resyncs",
                                Metrics.CHISEL_STROKES.get(),
                                micros(Metrics.CHISEL_NANOS.get(), Metrics.CHISEL_STROKES.get()),
                                micros(Metrics.FLUSH_NANOS.get(), Metrics.FLUSH_TICKS.get()),
                                Metrics.MESH_BUILDS.get(),
                                micros(Metrics.MESH_NANOS.get(), Metrics.MESH_BUILDS.get()),
                                Metrics.SECTION_DIRTY_MARKS.get(),
                                Metrics.RESYNC_REQUESTS.get()));
            }
            return frames.frames() > 0;
        });
        p.step("T2 block profiler report", () -> {}, 40, () -> {
            if (BenchPlaytest.CNB) {
                return true;
            }
            // The volatile field is read once, so the null check and the report below see the same
            // object.
            BlockProfiler.Report report = profile;
            if (report == null) {
                return p.that("the block profiler has not reported", false);
            }
            long worst = report.blocks().stream()
                    .mapToLong(BlockProfiler.BlockCost::totalNanos)
                    .max()
                    .orElse(0L);
            result(
                    p,
                    String.format(
                            Locale.ROOT,
                            "T2 block profiler: %d blocks over %d ticks, %.1f us per tick in all, worst block %.2f us per tick",
                            report.blocks().size(),
                            report.ticks(),
                            report.perTick(report.totalNanos()),
                            report.perTick(worst)));
            return true;
        });

        // The placement storm places this mod's bit items, so it runs only without CNB.
        if (!BenchPlaytest.CNB) {
            placementStorm(p);
        }

        comeBack(p, "T4 control, stone chunks loading back in", 220.5, new Vec3(220, -55, 20), false);
        comeBack(p, "T4 carved chunks loading back in", 20.5, new Vec3(20, -55, 20), true);

        p.step("T5 start", () -> {
            p.command("sparkc profiler start --timeout 15 --save-to-file");
            // Fly along x over the carved chunks, so the server keeps streaming.
            p.command("tp @s -20 -40 20 -90 35");
            p.startFrames();
        }, 4, () -> true);
        for (int i = 0; i < 100; i++) {
            double x = -20 + i * 0.8;
            // Moving 0.8 blocks every 2 ticks for 100 steps takes x from -20 to 59.2, across the
            // scene at x 0..39. Yaw -90 faces along +x.
            p.step("T5 fly", () -> p.command(String.format(Locale.ROOT, "tp @s %.2f -40 20 -90 35", x)), 2, () -> true);
        }
        p.step("T5 result", () -> {}, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            result(p, "T5 flying over: " + frames);
            return frames.frames() > 0;
        });

        p.step("T6 save the world", () -> {}, 1, () -> {
            // Timed inside the server task, so the figure leaves out the wait for the server
            // thread. join holds this step until the save is done.
            long nanos = server().submit(() -> {
                        long start = System.nanoTime();
                        server().saveEverything(true, true, true);
                        return System.nanoTime() - start;
                    })
                    .join();
            result(p, String.format(Locale.ROOT, "T6 saving the world: %.1f ms", nanos / 1.0e6));
            return true;
        });

        // Heap figures, not dumps: a dump is the whole live heap written to disk.
        p.step("heap summary", () -> p.command("spark heapsummary --save-to-file"), 200, () -> true);
        // spark writes its reports asynchronously; give the files time to land before the client exits.
        p.step("let spark write its files", () -> {}, 200, () -> true);
    }

    /** Whether to take flight recordings of T2 and the carved T4 run. */
    private static final boolean JFR = Boolean.getBoolean("chiseledblocks.stress.jfr");

    private static Recording recording;

    private static void startRecording() {
        if (!JFR) {
            return;
        }
        try {
            recording = new Recording(Configuration.getConfiguration("profile"));
            recording.start();
        } catch (IOException | ParseException e) {
            // A lost recording must not stop the run.
            recording = null;
        }
    }

    private static void saveRecording(ClientPlaytest p, String name) {
        if (recording == null) {
            return;
        }
        try {
            Path file = mc().gameDirectory.toPath().resolve("stress-" + name + ".jfr");
            recording.dump(file);
            result(p, name + ": flight recording saved to " + file.getFileName());
        } catch (IOException e) {
            result(p, name + ": flight recording failed, " + e.getMessage());
        }
        // Closed and cleared on both paths, so a failed dump leaves no recording running and a later
        // startRecording never reuses this recording.
        recording.close();
        recording = null;
    }

    private static void comeBack(ClientPlaytest p, String name, double x, Vec3 target, boolean record) {
        // Going 3000 blocks away for 160 ticks lets the scene's chunks unload, so the way back
        // measures them loading again.
        p.step(
                name + ": go far away",
                () -> p.command("tp @s 3000.5 -35 3000.5"),
                160,
                () -> p.at(3000.5, -35, 3000.5));
        p.step(name + ": come back", () -> {
            if (record) {
                startRecording();
            }
            p.command(String.format(Locale.ROOT, "tp @s %.1f -35 -30.5 0 30", x));
            p.startFrames();
        }, 1, () -> true);
        p.step(name + ": look", () -> p.look(target), 200, () -> true);
        p.step(name + ": result", () -> {}, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            result(p, name + ": " + frames + "; " + serverTicks());
            if (record) {
                saveRecording(p, "t4");
            }
            return frames.frames() > 0;
        });
    }

    private static void placementStorm(ClientPlaytest p) {
        // Give the server-side player a stack of stone bits to place with.
        p.step("T3 hold stone bits", () -> server().execute(() -> {
            // Index 0 is the single player on the integrated server.
            ServerPlayer player = server().getPlayerList().getPlayers().get(0);
            player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(Blocks.STONE.defaultBlockState(), 64));
        }), 5, () -> true);
        p.step("T3 start", () -> {
            p.command("tp @s 1.5 -57 -24.5 0 20");
            p.startFrames();
        }, 5, () -> true);
        // One box of 31 x 15 x 31 bits every two blocks along x, given in bit coordinates.
        for (int i = 0; i < PLACEMENTS; i++) {
            final int bx = i * 2;
            p.step("T3 place a box", () -> server().execute(() -> {
                ServerPlayer player = server().getPlayerList().getPlayers().get(0);
                player.teleportTo(bx + 1.5, -58, -24.5);
                // Bits are sixteenths of a block, so -960 and -352 are blocks -60 and -22, and x
                // starts at block bx. The end is inclusive, so a box is 31 x 15 x 31 bits, 14,415
                // in all. Box 59 starts at block 118, the block checked in the result.
                int[] start = {bx * 16, -960, -352};
                int[] end = {start[0] + 30, start[1] + 14, start[2] + 30};
                ShapePlacement.place(player, PlacementMode.BOX, start, end, 0);
            }), 2, () -> true);
        }
        p.step("T3 result", () -> {}, 1, () -> {
            ClientPlaytest.FrameStats frames = p.stopFrames();
            BlockPos placed = new BlockPos(118, -60, -22);
            result(
                    p,
                    String.format(
                                    Locale.ROOT,
                                    "T3 placement storm (%d boxes of %,d bits, one every 2 ticks): ",
                                    PLACEMENTS,
                                    31 * 31 * 15)
                            + frames
                            + "; "
                            + serverTicks());
            return p.that("last box placed: " + blockId(placed), blockId(placed).equals("chiseledblocks:chiseled_block"));
        });
    }

    private static double micros(long nanos, long count) {
        // A zero count gives 0 instead of NaN or infinity from the division.
        return count == 0 ? 0 : (nanos / 1000.0) / count;
    }
}
