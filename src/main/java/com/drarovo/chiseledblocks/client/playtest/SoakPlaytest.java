/*
 * Drives a long randomized soak test from the client. It lays a flat 10 by 10 stone floor and
 * spawns four server-side fake players. For each configured minute it runs 300 play steps: the
 * bots make random chisel, place, undo and redo edits on the server, while the local player
 * alternately aims at and attacks random floor blocks. After each minute's play, a pause step
 * compares every chiseled block grid on the server with the client's copy and fails on any
 * difference. Server work goes to the server thread through submit or execute, the client reads
 * its own level directly, and static counters carry totals into the final summary.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.mojang.authlib.GameProfile;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.edit.ChiselLogic;
import com.drarovo.chiseledblocks.edit.EditHistory;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.metrics.Metrics;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;

final class SoakPlaytest {
    /**
     * Read from the chiseledblocks.soak.minutes system property with a default of 10; the script
     * raises any value below 1 to 1.
     */
    private static final int MINUTES = Integer.getInteger("chiseledblocks.soak.minutes", 10);
    /**
     * SIZE and Y match the fill command covering x and z 0 to 9 at y -60, and every random
     * position and comparison stays inside that square.
     */
    private static final int SIZE = 10;
    private static final int Y = -60;
    /**
     * Filled on the server thread by spawnBots and iterated there by botsAct; the join in the bots
     * step lets the size check run only after all four are added.
     */
    private static final List<FakePlayer> BOTS = new ArrayList<>();
    /**
     * Fixed seed, shared by the client aiming code and the server bot actions.
     */
    private static final Random RANDOM = new Random(7);
    /**
     * These static totals are only ever incremented: one operation per bot per botsAct run, one
     * check per compare call, and desyncs adds each compare's difference count.
     */
    private static long operations;
    private static int checks;
    private static int desyncs;

    private SoakPlaytest() {
    }

    private static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    static void script(ClientPlaytest p) {
        p.step("set up the soak area", () -> {
            p.keepFlying = true;
            p.command("gamerule doDaylightCycle false");
            p.command("gamerule doMobSpawning false");
            p.command("time set noon");
            p.command("gamemode creative");
            p.command("fill 0 -60 0 9 -60 9 minecraft:stone");
            p.command("tp @s 4.5 -58 -2.5 0 25");
            p.command("clear @s");
            p.command("item replace entity @s hotbar.0 with chiseledblocks:iron_chisel");
        }, 30, () -> p.at(4.5, -58, -2.5));
        p.step("hold the chisel and fly", () -> {
            p.hotbar(0);
            p.keepFlying = true;
        }, 4, () -> true);
        p.step("four bots join", () -> server().submit(SoakPlaytest::spawnBots).join(), 4,
                () -> p.that("bots " + BOTS.size(), BOTS.size() == 4));
        int minutes = Math.max(1, MINUTES);
        for (int minute = 1; minute <= minutes; minute++) {
            int label = minute;
            // Each minute has 300 play steps. Each step queues one botsAct without waiting for it,
            // adding four bot operations.
            for (int i = 0; i < 300; i++) {
                int n = i;
                p.step("minute " + label + " play", () -> {
                    server().execute(SoakPlaytest::botsAct);
                    // Even steps aim and odd steps attack, so each swing goes at the spot chosen
                    // one step earlier. The target is a random column's x and z plus an offset of
                    // 0.2 to 0.8, at y -59, the top surface of the stone layer at y -60.
                    if (n % 2 == 0) {
                        p.look(new Vec3(RANDOM.nextInt(SIZE) + 0.2 + RANDOM.nextDouble() * 0.6, -59,
                                RANDOM.nextInt(SIZE) + 0.2 + RANDOM.nextDouble() * 0.6));
                    } else {
                        p.attack();
                    }
                }, 3, () -> true);
            }
            // This step has no action. Its check runs compare and passes only when the result
            // starts with "0 desync", so "0 desync(s) over 37 carved blocks" passes while "10
            // desync(s) over 37 carved blocks" does not.
            p.step("minute " + label + " pause and compare client and server", () -> {
            }, 60, () -> {
                String result = compare();
                p.note("minute " + label + ": " + result + ", " + operations + " bot operations so far");
                return p.that(result, result.startsWith("0 desync"));
            });
        }
        p.step("soak summary", () -> {
        }, 1, () -> {
            p.note(String.format(
                    "soak: %d minutes, %d bot operations, %d comparisons, %d desyncs, %d resync requests",
                    minutes, operations, checks, desyncs, Metrics.RESYNC_REQUESTS.get()));
            // The soak passes only if no comparison in any minute found a difference; resync
            // requests are reported but not judged.
            return desyncs == 0;
        });
    }

    private static void spawnBots() {
        ServerLevel level = server().overworld();
        double[][] corners = {{1.5, 1.5}, {8.5, 1.5}, {1.5, 8.5}, {8.5, 8.5}};
        for (int i = 0; i < corners.length; i++) {
            FakePlayer bot = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "chiseledblocks-bot-" + i));
            bot.setGameMode(GameType.CREATIVE);
            bot.moveTo(corners[i][0], -59, corners[i][1]);
            BOTS.add(bot);
        }
    }

    /**
     * Runs on the server thread. For each bot it picks a random floor block and a random voxel
     * index within the pixel grid. A roll of 0 to 9 then selects the action: 0 to 5 chisel, 6 to 7
     * place oak plank pixels, 8 undo, 9 redo.
     */
    private static void botsAct() {
        server().overworld();
        for (FakePlayer bot : BOTS) {
            BlockPos pos = new BlockPos(RANDOM.nextInt(SIZE), Y, RANDOM.nextInt(SIZE));
            int voxel = PixelGrid.index(RANDOM.nextInt(PixelGrid.SIZE), RANDOM.nextInt(PixelGrid.SIZE), RANDOM.nextInt(PixelGrid.SIZE));
            int action = RANDOM.nextInt(10);
            if (action < 6) {
                ItemStack chisel = new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get());
                ChiselMode mode = ChiselMode.values()[RANDOM.nextInt(ChiselMode.values().length)];
                // The size is 1 shifted by 0, 1 or 2, giving 1, 2 or 4.
                chisel.set(ChiseledBlocksComponents.CHISEL_SETTINGS.get(),
                        new ChiselSettings(mode, 1 << RANDOM.nextInt(3)));
                bot.setItemInHand(InteractionHand.MAIN_HAND, chisel);
                PlayerSymmetry.setOnServer(bot, Symmetry.values()[RANDOM.nextInt(Symmetry.values().length)]);
                ChiselLogic.chisel(bot, pos, voxel, Face.values()[RANDOM.nextInt(6)]);
            } else if (action < 8) {
                bot.setItemInHand(InteractionHand.MAIN_HAND,
                        PixelItem.of(Blocks.OAK_PLANKS.defaultBlockState(), 64));
                // The hit targets the floor block's UP face at a random point on its top surface,
                // height pos.getY() + 1.
                Vec3 click = new Vec3(pos.getX() + RANDOM.nextDouble(), pos.getY() + 1,
                        pos.getZ() + RANDOM.nextDouble());
                bot.getMainHandItem().useOn(new UseOnContext(bot, InteractionHand.MAIN_HAND,
                        new BlockHitResult(click, Direction.UP, pos, false)));
            } else if (action < 9) {
                EditHistory.undo(bot);
            } else {
                EditHistory.redo(bot);
            }
            operations++;
        }
    }

    /**
     * Checks 200 positions, the floor layer and the layer above it. Server grids are gathered in
     * one task on the server thread and joined, then each is paired by index with the client
     * level's grid. A position counts as a difference when only one side has a chiseled block
     * entity, or when both do and the grids are not equal. carved counts server-side chiseled
     * blocks only.
     */
    private static String compare() {
        checks++;
        List<BlockPos> positions = new ArrayList<>();
        for (int x = 0; x < SIZE; x++) {
            for (int z = 0; z < SIZE; z++) {
                positions.add(new BlockPos(x, Y, z));
                positions.add(new BlockPos(x, Y + 1, z));
            }
        }
        List<PixelGrid> serverGrids = server().submit(() -> {
            List<PixelGrid> grids = new ArrayList<>();
            for (BlockPos pos : positions) {
                BlockEntity blockEntity = server().overworld().getBlockEntity(pos);
                grids.add(blockEntity instanceof ChiseledBlockEntity chiseled ? chiseled.getGrid() : null);
            }
            return grids;
        }).join();
        int differences = 0;
        int carved = 0;
        for (int i = 0; i < positions.size(); i++) {
            PixelGrid serverGrid = serverGrids.get(i);
            PixelGrid clientGrid = Minecraft.getInstance().level
                    .getBlockEntity(positions.get(i)) instanceof ChiseledBlockEntity c ? c.getGrid() : null;
            if (serverGrid != null) {
                carved++;
            }
            if (serverGrid == null ? clientGrid != null : !serverGrid.equals(clientGrid)) {
                differences++;
            }
        }
        desyncs += differences;
        return differences + " desync(s) over " + carved + " carved blocks";
    }
}
