/*
 * Checks a migration from Chisels & Bits in two separate runs that share one text file in the game
 * directory. sourceScript runs with Chisels & Bits loaded. It carves three blocks in creative,
 * takes a bit out of a spare block in survival and places that bit inside the planks. It then
 * decodes each block entity with ChiselsAndBitsImport on the server thread and compares the result
 * with the block's own shape. For each block it writes a line with the position, the materials and
 * an occupancy hex. migrateScript, run later on the migrated world, reads those lines and requires
 * each position to hold this mod's block entity with equal materials and occupancy, so the source
 * run has to have written the file first.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.compat.cnb.ChiselsAndBitsImport;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HexFormat;
import java.util.List;
import java.util.TreeSet;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Drives the client itself through the Chisels & Bits half of the migration.
 */
final class ChiselsAndBitsPlaytest {
    static final String WORLD = "cnb-source";
    /**
     * Written by compareOnServer and read back by readExpected from the game directory.
     */
    private static final String EXPECTED = "cnb-expected.txt";

    private static final BlockPos STONE = new BlockPos(0, -60, 3);
    private static final BlockPos PLANKS = new BlockPos(1, -60, 3);
    private static final BlockPos GLASS = new BlockPos(-1, -60, 3);
    private static final BlockPos SOURCE = new BlockPos(2, -60, 3);  // spare stone, carved in survival
    /**
     * compareOnServer visits these in this order, so the expected file lists them in the same
     * order.
     */
    private static final List<BlockPos> CHISELED = List.of(STONE, PLANKS, GLASS, SOURCE);
    /**
     * Four (u, v) points on a block's north face, where u runs along x and v along y.
     */
    private static final double[][] CLICKS = {{0.50, 0.50}, {0.30, 0.70}, {0.70, 0.30}, {0.55, 0.55}};

    private ChiselsAndBitsPlaytest() {
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static String heldId() {
        return BuiltInRegistries.ITEM.getKey(mc().player.getMainHandItem().getItem()).toString();
    }

    private static String blockId(BlockPos pos) {
        return BuiltInRegistries.BLOCK.getKey(mc().level.getBlockState(pos).getBlock()).toString();
    }

    /** Look at that block's north face so the click lands on its surface. */
    private static void lookAtNorth(ClientPlaytest p, BlockPos pos, double u, double v) {
        // The north face lies at the block's minimum z, so a point at z = pos.getZ() sits on that
        // surface.
        p.look(new Vec3(pos.getX() + u, pos.getY() + v, pos.getZ()));
    }

    static void sourceScript(ClientPlaytest p) {
        p.step("set up the blocks and the Chisels & Bits chisel", () -> {
            p.command("gamerule doDaylightCycle false");
            p.command("time set noon");
            p.command("gamemode creative");
            p.command("tp @s 0.5 -60 0.5 0 0");
            p.command("setblock 0 -60 3 minecraft:stone");
            p.command("setblock 1 -60 3 minecraft:oak_planks");
            p.command("setblock -1 -60 3 minecraft:glass");
            p.command("setblock 2 -60 3 minecraft:stone");
            p.command("clear @s");
            p.command("item replace entity @s hotbar.0 with chiselsandbits:chisel_iron");
        }, 30, () -> p.that("held " + heldId(), heldId().equals("chiselsandbits:chisel_iron")));

        for (BlockPos pos : List.of(STONE, PLANKS, GLASS)) {
            for (double[] c : CLICKS) {
                p.step("aim at " + pos.toShortString(),
                        () -> lookAtNorth(p, pos, c[0], c[1]), 3, () -> true);
                p.step("left click with the Chisels & Bits chisel", p::attack, 8, () -> true);
            }
            // Passes once the clicked block's id on the client has become the Chisels & Bits
            // chiseled block.
            p.step("the block is a Chisels & Bits block", () -> {
            }, 4, () -> p.that("block " + blockId(pos), blockId(pos).equals("chiselsandbits:chiseled")));
        }

        // In survival take a stone bit out of the spare block.
        p.step("survival, carve the spare stone block", () -> {
            p.command("gamemode survival");
            p.hotbar(0);
            lookAtNorth(p, SOURCE, 0.5, 0.5);
        }, 6, () -> true);
        // The check looks through the hotbar for a bit item, so a bit that lands only in the main
        // inventory is not found.
        p.step("one stone bit comes out", p::attack, 10, () -> p.that("bit slot " + bitSlot(), bitSlot() >= 0));

        // bitSlot() is read again when this step runs; the previous check already required it to
        // be 0 or more.
        p.step("hold the bit", () -> p.hotbar(bitSlot()), 4,
                () -> p.that("held " + heldId(), heldId().equals("chiselsandbits:block_bit")));
        // 0.53 × 16 = 8.48 falls in bit column 8, the same column as the clicks at 0.55 (8.8), so
        // this aims into a removed cell.
        p.step("aim into the hole of the planks", () -> lookAtNorth(p, PLANKS, 0.53, 0.53), 3, () -> true);
        p.step("right click places the stone bit inside the planks", p::use, 10, () -> true);

        p.step("decode every block and compare with the Chisels & Bits shapes", () -> {
        }, 4, () -> {
            // The step passes only when the server-side comparison returns a string starting with
            // "OK".
            String result = compareOnServer();
            return p.that(result, result.startsWith("OK"));
        });

        p.step("save the world", () -> p.command("save-all flush"), 40, () -> true);
    }

    /**
     * Only hotbar slots 0..8 are searched; -1 means no bit is there.
     */
    private static int bitSlot() {
        for (int slot = 0; slot < 9; slot++) {
            ItemStack stack = mc().player.getInventory().getItem(slot);
            if (BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals("chiselsandbits:block_bit"))
                return slot;
        }
        return -1;
    }

    /** Decodes every block on the server thread, compares it with its shape and writes the expected results. */
    private static String compareOnServer() {
        MinecraftServer server = mc().getSingleplayerServer();
        // The block entities are read on the server thread; join makes the client wait for the
        // result before the check returns.
        return server.submit(() -> {
            ServerLevel level = server.overworld();
            List<String> expected = new ArrayList<>();
            StringBuilder summary = new StringBuilder();
            boolean ok = true;
            for (BlockPos pos : CHISELED) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity == null) {
                    summary.append(pos.toShortString()).append(" has no block entity; ");
                    ok = false;
                    continue;
                }
                // The raw tag is dumped as cnb-raw-<x>.snbt; the four positions differ only in x,
                // so each block gets its own file.
                CompoundTag tag = blockEntity.saveWithoutMetadata(level.registryAccess());
                try { Files.writeString(mc().gameDirectory.toPath().resolve("cnb-raw-" + pos.getX() + ".snbt"), tag.toString()); } catch (IOException ignored) {}
                // A null grid means the importer could not read the tag, and the block's keys are
                // listed in the summary.
                PixelGrid grid = ChiselsAndBitsImport.read(tag, level.registryAccess());
                if (grid == null) {
                    summary.append(pos.toShortString()).append(" not decoded, keys ").append(tag.getAllKeys()).append("; ");
                    try { Files.writeString(mc().gameDirectory.toPath().resolve("cnb-raw-" + pos.getX() + ".snbt"), tag.toString()); } catch (IOException ignored) {}
                    ok = false;
                    continue;
                }

                // The block's own shape, as boxes in block-local coordinates, is the reference the
                // decoded grid must match.
                VoxelShape shape = level.getBlockState(pos).getShape(level, pos);
                List<AABB> boxes = shape.toAabbs();
                int mismatches = 0;
                // The index holds x in its low 4 bits, z in the next 4 and y above them; for
                // example, i = 291 gives x 3, z 2, y 1, and the centre of that cell is tested.
                for (int i = 0; i < PixelGrid.VOLUME; i++) {
                    double cx = ((i & 15) + 0.5) / PixelGrid.SIZE;
                    double cy = ((i >> 8) + 0.5) / PixelGrid.SIZE;
                    double cz = (((i >> 4) & 15) + 0.5) / PixelGrid.SIZE;
                    boolean inShape = boxes.stream().anyMatch(b -> b.contains(cx, cy, cz));
                    // A cell counts as a mismatch when the shape and the grid disagree on whether
                    // it is filled.
                    if (inShape != (grid.get(i) != 0)) mismatches++;
                }
                // On a mismatch, the importer's description of the tag is written next to the raw
                // dump.
                if (mismatches > 0) {
                    try { Files.writeString(mc().gameDirectory.toPath().resolve("cnb-decoded-" + pos.getX() + ".snbt"), ChiselsAndBitsImport.describe(tag)); } catch (IOException ignored) {}
                }

                String materials = materials(grid);
                summary.append(pos.toShortString()).append(": ").append(grid.filledCount())
                        .append(" bits [").append(materials).append("] ").append(mismatches).append(" mismatches; ");
                // ok stays true only while every block decoded and matched cell for cell.
                ok &= mismatches == 0;
                // The line format is "x y z materials occupancy" with single spaces; materials are
                // joined by commas, so the split in migrateScript sees exactly these fields.
                expected.add(pos.getX() + " " + pos.getY() + " " + pos.getZ() + " " + materials
                        + " " + occupancy(grid));
            }
            try {
                // Whatever lines were collected are written even when ok is false; only a failed
                // write turns the result into FAIL on its own.
                Files.write(mc().gameDirectory.toPath().resolve(EXPECTED), expected);
            } catch (IOException e) {
                return "FAIL could not write " + EXPECTED;
            }
            ChiseledBlocks.LOGGER.info("[playtest] Chisels & Bits comparison: {}", summary);
            // The step "decode every block and compare with the Chisels & Bits shapes" checks this
            // "OK" prefix; any missing, undecoded or mismatching block turns it to "FAIL".
            return (ok ? "OK " : "FAIL ") + summary;
        }).join();
    }

    /** The sorted block ids of the materials a grid uses, skipping palette value 0. */
    static String materials(PixelGrid grid) {
        // A sorted set removes duplicate ids and gives the same order in both runs, so the strings
        // can be compared with equals.
        TreeSet<String> blocks = new TreeSet<>();
        for (int i = 0; i < grid.paletteSize(); i++) {
            if (grid.paletteEntry(i) == 0) continue;
            BlockState bitState = Materials.state(grid.paletteEntry(i));
            blocks.add(BuiltInRegistries.BLOCK.getKey(bitState.getBlock()).toString());
        }
        return String.join(",", blocks);
    }

    /** The exact shape as a bit set in hex. */
    static String occupancy(PixelGrid grid) {
        // Bit i is set when cell i is not air; toByteArray drops trailing zero bytes, so the hex
        // has no trailing zero bytes, and an empty grid gives an empty string.
        BitSet bits = new BitSet(PixelGrid.VOLUME);
        for (int i = 0; i < PixelGrid.VOLUME; i++)
            bits.set(i, grid.get(i) != PixelGrid.AIR);
        return HexFormat.of().formatHex(bits.toByteArray());
    }

    static void migrateScript(ClientPlaytest p) {
        // Returns an empty list if the file is missing or unreadable, which fails the count check
        // against the four positions below.
        List<String> expected = readExpected();
        p.step("the expected results from the source run are there", () -> {
        }, 1, () -> p.that("expected blocks " + expected.size(), expected.size() == CHISELED.size()));

        for (String line : expected) {
            String[] fields = line.split(" ");
            BlockPos pos = new BlockPos(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]),
                    Integer.parseInt(fields[2]));
            String materials = fields[3];
            // An empty occupancy leaves a trailing space that split drops, so a four-field line
            // compares against "".
            String occupancy = fields.length > 4 ? fields[4] : "";
            p.step("block " + pos.toShortString() + " is now a Chiseled Blocks carved block", () -> {
            }, 4, () -> {
                // Reads the client's copy, so the check passes only once the migrated block entity
                // has reached the client.
                BlockEntity blockEntity = mc().level.getBlockEntity(pos);
                if (!(blockEntity instanceof ChiseledBlockEntity chiseled))
                    return p.that("block " + blockId(pos), false);
                PixelGrid grid = chiseled.getGrid();
                return p.that("materials " + materials(grid) + ", expected " + materials,
                        materials(grid).equals(materials))
                        && p.that("shape differs from Chisels & Bits",
                        occupancy(grid).equals(occupancy));
            });
        }

        // Places the camera just south of the z 3 row, facing it, before the named screenshot
        // step.
        p.shot("look at the migrated blocks", () -> p.command("tp @s 0.5 -59.2 0.5 0 0"), 15, () -> true, null);
        p.shot("migrated blocks", () -> p.look(new Vec3(0.5, -59.5, 3)), 10, () -> true, "cnb_migrated");
        p.step("save the migrated world", () -> p.command("save-all flush"), 30, () -> true);
    }

    private static List<String> readExpected() {
        Path path = mc().gameDirectory.toPath().resolve(EXPECTED);
        try {
            // A missing file gives an empty list rather than an error.
            return Files.exists(path) ? Files.readAllLines(path) : List.of();
        } catch (IOException e) {
            return List.of();
        }
    }
}
