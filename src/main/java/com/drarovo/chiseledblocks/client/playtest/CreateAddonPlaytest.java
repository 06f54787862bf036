/*
 * Runs a scripted client playtest of the Create addon in a singleplayer world. It uses commands
 * and simulated clicks to build a belt line with three machines, feeds in one stone block, and
 * checks that PixelGrid.VOLUME stone bits come out. It then photographs a bench of depots, the two
 * Ponder scenes and, when JEI is loaded, a recipe page. The script and exportScript methods hand
 * steps and shots to the ClientPlaytest they are given, each with an action, a tick count and a
 * check. Helpers that read or change the world run on the integrated server thread through submit
 * and join, or through execute for inserts, while blockAt reads the client level. exportScript
 * rebuilds both Ponder scenes near x 100 and x 120 and saves them as structure files in the
 * directory named by the chiseledblocks.ponderExport system property.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.ItemHandlerHelper;

/**
 * The playtest of the Create addon.
 *
 * A belt with the slicer, the cutter and the crusher over it, and a bench of
 * depots beside it. One stone block goes in at the start of the belt and has
 * to come out as 4096 stone bits. The script also photographs the addon's
 * pixel_line and pixel_depot Ponder scenes, and can export the structures
 * those scenes are built from.
 */
final class CreateAddonPlaytest {
    // The line runs along z 5: the belt at y -60, the machines two blocks above.
    private static final int Z = 5;
    private static final int BELT_Y = -60;
    private static final int MACHINE_Y = -58;
    /**
     * The first belt shaft and the feed point; START to END spans x 0 to 6, the seven belt
     * positions that bitsOut and whereItemsAre poll.
     */
    private static final BlockPos START = new BlockPos(0, BELT_Y, Z);

    /** The last belt shaft; the hopper and the chest sit past it. */
    private static final BlockPos END = new BlockPos(6, BELT_Y, Z);

    /**
     * One block past END's x and one below belt level; the script places this hopper facing down
     * onto CHEST, which sits directly beneath it at y -62.
     */
    private static final BlockPos HOPPER = new BlockPos(7, BELT_Y - 1, Z);
    private static final BlockPos CHEST = new BlockPos(7, BELT_Y - 2, Z);

    /**
     * Never instantiated; every member is static and works through the ClientPlaytest passed in.
     */
    private CreateAddonPlaytest() {}

    /**
     * The integrated server of the current world; getSingleplayerServer gives null when the client
     * hosts no local server, so every helper that calls this needs a singleplayer world.
     */
    private static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    /**
     * A stack counts only if it is a PixelItem whose material is exactly stone's default block
     * state; any other material, any other stone state and empty stacks give 0. Block states are
     * shared instances, so == compares the state itself.
     */
    private static int stoneBits(ItemStack stack) {
        return stack.getItem() instanceof PixelItem
                        && PixelItem.material(stack) == Blocks.STONE.defaultBlockState()
                ? stack.getCount()
                : 0;
    }

    /** Every stone bit, wherever it is: belt, hopper, chest, loose items or player inventories. */
    private static int bitsOut() {
        // The whole count runs on the server thread via submit, and join blocks the client thread
        // until the total comes back, so the world is not read while the server is ticking it.
        return server()
                .submit(() -> {
                    var level = server().overworld();
                    var total = 0;
                    // Each belt position from x 0 to x 6 is asked for its item handler from above;
                    // a position without one gives null, which the slot loop's condition skips.
                    for (var x = START.getX(); x <= END.getX(); x++) {
                        var belt = level.getCapability(
                                Capabilities.ItemHandler.BLOCK,
                                new BlockPos(x, BELT_Y, Z),
                                Direction.UP);
                        for (var slot = 0; belt != null && slot < belt.getSlots(); slot++) {
                            total += stoneBits(belt.getStackInSlot(slot));
                        }
                    }
                    // Hopper and chest are read as vanilla Containers; a missing or non-container
                    // block adds nothing.
                    for (var pos : new BlockPos[] {HOPPER, CHEST}) {
                        var blockEntity = level.getBlockEntity(pos);
                        if (blockEntity instanceof Container container) {
                            for (var i = 0; i < container.getContainerSize(); i++) {
                                total += stoneBits(container.getItem(i));
                            }
                        }
                    }
                    // Loose items are searched in END's block box inflated by 16 on every side: x
                    // -10 to 23, y -76 to -43, z -11 to 22, which covers the whole line and the
                    // ground below it.
                    for (var entity : level.getEntitiesOfClass(
                            ItemEntity.class, new AABB(END).inflate(16))) {
                        total += stoneBits(entity.getItem());
                    }
                    // Only each player's main inventory list is read, so bits in armour or offhand
                    // slots are not counted.
                    for (var player : level.players()) {
                        for (var stack : player.getInventory().items) {
                            total += stoneBits(stack);
                        }
                    }
                    return total;
                })
                .join();
    }

    /** speed, running and progress, to describe what a machine is doing. */
    private static String machineState(BlockPos pos) {
        // Saves the block entity at pos to NBT on the server thread and reads three keys from it;
        // CompoundTag getters return 0 or false for an absent key, so a machine that writes none
        // shows 0.0 and false rather than failing.
        return server()
                .submit(() -> {
                    var blockEntity = server().overworld().getBlockEntity(pos);
                    if (blockEntity == null) {
                        return "no block entity";
                    }
                    var tag = blockEntity.saveWithoutMetadata(server().registryAccess());
                    return "speed " + tag.getFloat("Speed")
                            + ", running " + tag.getBoolean("running")
                            + ", progress " + tag.getFloat("progress");
                })
                .join();
    }

    /** An addon piece item carrying the given material. */
    private static ItemStack piece(String id, BlockState material) {
        // Looks the item up by path in the chiseledblocks_create namespace, such as "slice" or
        // "rod", then sets PIXEL_MATERIAL so that the piece is made of the given block, for
        // example oak planks.
        var stack = new ItemStack(BuiltInRegistries.ITEM.get(
                ResourceLocation.fromNamespaceAndPath("chiseledblocks_create", id)));
        stack.set(ChiseledBlocksComponents.PIXEL_MATERIAL.get(), material);
        return stack;
    }

    /** Every item in the bay the script works in, and whether the belt runs. */
    private static String whereItemsAre() {
        // Builds a report on the server thread that lists loose items in the bay (x -4 to 11, y
        // -63 to -56, z 1 to 9), non-empty belt slots by x, and non-empty hopper and chest slots.
        // It also gives the belt speed at START and the stone bits players carry.
        return server()
                .submit(() -> {
                    var level = server().overworld();
                    var out = new StringBuilder();
                    for (var entity : level.getEntitiesOfClass(
                            ItemEntity.class, new AABB(-4, BELT_Y - 3, 1, 11, BELT_Y + 4, 9))) {
                        out.append(entity.getItem())
                                .append(" at ")
                                .append(entity.blockPosition().toShortString())
                                .append("; ");
                    }
                    for (var x = START.getX(); x <= END.getX(); x++) {
                        var pos = new BlockPos(x, BELT_Y, Z);
                        var belt = level.getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
                        for (var slot = 0; belt != null && slot < belt.getSlots(); slot++) {
                            if (!belt.getStackInSlot(slot).isEmpty()) {
                                out.append(belt.getStackInSlot(slot))
                                        .append(" on belt ")
                                        .append(x)
                                        .append("; ");
                            }
                        }
                    }
                    for (var pos : new BlockPos[] {HOPPER, CHEST}) {
                        var blockEntity = level.getBlockEntity(pos);
                        if (blockEntity instanceof Container container) {
                            for (var i = 0; i < container.getContainerSize(); i++) {
                                if (!container.getItem(i).isEmpty()) {
                                    out.append(container.getItem(i))
                                            .append(" in ")
                                            .append(pos.toShortString())
                                            .append("; ");
                                }
                            }
                        }
                    }
                    // Speed comes from the Speed key of the saved NBT of the block entity at
                    // START, the first shaft; an absent key reads as 0.0.
                    var belt = level.getBlockEntity(START);
                    if (belt != null) {
                        out.append("belt speed ")
                                .append(belt.saveWithoutMetadata(server().registryAccess())
                                        .getFloat("Speed"))
                                .append("; ");
                    }
                    // Unlike the other sections, player stacks are not listed one by one but
                    // summed as a count of stone bits.
                    var carried = 0;
                    for (var player : level.players()) {
                        for (var stack : player.getInventory().items) {
                            carried += stoneBits(stack);
                        }
                    }
                    out.append("stone bits on players ").append(carried).append("; ");
                    return out.isEmpty() ? "nothing" : out.toString();
                })
                .join();
    }

    /** Inserts the stack into the item handler at pos, from above. */
    private static void feed(BlockPos pos, ItemStack stack) {
        // execute only schedules the insert on the server thread and returns at once, so the item
        // reaches the handler on a later tick; the feeding steps give 15 or 25 ticks before their
        // checks.
        server().execute(() -> {
            var items = server().overworld()
                    .getCapability(Capabilities.ItemHandler.BLOCK, pos, Direction.UP);
            // If there is no handler at pos, nothing is inserted; the remainder that insertItem
            // returns is not used.
            if (items != null) {
                ItemHandlerHelper.insertItem(items, stack, false);
            }
        });
    }

    /**
     * Reads the client's level, not the server's, so a block set by command shows here only once
     * the server's change has reached the client; the result is a namespace:path id such as
     * create:belt.
     */
    private static String blockAt(BlockPos pos) {
        return BuiltInRegistries.BLOCK
                .getKey(Minecraft.getInstance().level.getBlockState(pos).getBlock())
                .toString();
    }

    /**
     * A white concrete floor checkered with snow blocks, one block below the
     * belt level.
     */
    private static void floor(ClientPlaytest p, int x0, int z0, int size) {
        // y -61 is one block below BELT_Y; both structure exports start their box at this y so the
        // floor is saved with the scene.
        var floorY = -61;
        p.command("fill " + x0 + " " + floorY + " " + z0 + " "
                + (x0 + size - 1) + " " + floorY + " " + (z0 + size - 1)
                + " minecraft:white_concrete");
        // Cells whose offsets add up to an even number become snow, so the origin corner is snow.
        // A 9 by 9 floor gets 41 snow blocks, one setblock command each, and a 5 by 5 floor gets
        // 13.
        for (var x = 0; x < size; x++) {
            for (var z = 0; z < size; z++) {
                if ((x + z) % 2 == 0) {
                    p.command("setblock " + (x0 + x) + " " + floorY
                            + " " + (z0 + z) + " minecraft:snow_block");
                }
            }
        }
    }

    private static String save(BlockPos origin, Vec3i size, String name) {
        // The target directory comes from the chiseledblocks.ponderExport system property; Path.of
        // throws on null, so the property must be set before anything is asked of the server.
        var dir = Path.of(System.getProperty("chiseledblocks.ponderExport"));
        return server()
                .submit(() -> {
                    var template = new StructureTemplate();
                    // Copies the blocks in the box that starts at origin and has the given size,
                    // leaving entities out (false) and skipping no block type (null).
                    template.fillFromWorld(server().overworld(), origin, size, false, null);
                    var file = dir.resolve(name + ".nbt");
                    try {
                        Files.createDirectories(dir);
                        // The template is written as gzip-compressed NBT to name.nbt after the
                        // directory is created; an IOException turns into a "failed: ..." string,
                        // and callers pass only when the result starts with "saved".
                        NbtIo.writeCompressed(template.save(new CompoundTag()), file);
                    } catch (IOException e) {
                        return "failed: " + e.getMessage();
                    }
                    return "saved " + file.getFileName() + " (" + template.getSize().toShortString() + ")";
                })
                .join();
    }

    /** Builds the two Ponder scenes and saves them as structures. */
    static void exportScript(ClientPlaytest p) {
        // The inventory is cleared first, so the belt connector given in the next step goes to
        // slot 0, which hotbar(0) then selects.
        p.step("set up",
                () -> {
                    p.keepFlying = true;
                    p.command("gamemode creative");
                    p.command("clear @s");
                },
                20,
                () -> true);

        // The pixel_line scene sits in a 9 by 9 area from x 100, z 100: shafts at x 101 and 107 on
        // z 104 carry the belt, and a depot at x 108 stands just past its end.
        p.step("the line's floor, shafts and depot",
                () -> {
                    floor(p, 100, 100, 9);
                    p.command("setblock 101 -60 104 create:shaft[axis=z]");
                    p.command("setblock 107 -60 104 create:shaft[axis=z]");
                    p.command("setblock 108 -60 104 create:depot");
                    p.command("give @s create:belt_connector");
                    p.command("tp @s 104.5 -60 102.2 0 20");
                },
                20,
                () -> {
                    p.hotbar(0);
                    return p.at(104.5, -60, 102.2);
                });

        // The belt is laid as a player would lay it, by right clicking one shaft's north face and
        // then the other's with the connector; the second click is checked by finding create:belt
        // midway, at x 104.
        p.step("right click the first shaft",
                () -> {
                    p.lookAtFace(new BlockPos(101, -60, 104), Direction.NORTH);
                    p.use();
                },
                6,
                () -> true);

        p.step("right click the second shaft: the belt is laid",
                () -> {
                    p.lookAtFace(new BlockPos(107, -60, 104), Direction.NORTH);
                    p.use();
                },
                10,
                () -> p.that(
                        "belt at x 104: " + blockAt(new BlockPos(104, -60, 104)),
                        blockAt(new BlockPos(104, -60, 104)).equals("create:belt")));

        // The motor at z 105 faces north into the first shaft under the belt. The motor at y -58
        // faces east into the row that runs slicer, shaft, cutter, shaft, crusher from x 102 to
        // 106.
        p.step("the motors and the machines",
                () -> {
                    p.command("setblock 101 -60 105 create:creative_motor[facing=north]");
                    p.command("setblock 101 -58 104 create:creative_motor[facing=east]");
                    p.command("setblock 102 -58 104 chiseledblocks_create:block_slicer[facing=east]");
                    p.command("setblock 103 -58 104 create:shaft[axis=x]");
                    p.command("setblock 104 -58 104 chiseledblocks_create:slice_cutter[facing=east]");
                    p.command("setblock 105 -58 104 create:shaft[axis=x]");
                    p.command("setblock 106 -58 104 chiseledblocks_create:pixel_crusher[facing=east]");
                },
                20,
                () -> p.that(
                        "crusher placed",
                        blockAt(new BlockPos(106, -58, 104))
                                .equals("chiseledblocks_create:pixel_crusher")));

        p.step("save pixel_line", () -> {}, 1, () -> {
            // The box from (100, -61, 100) with size 9, 4, 9 spans x and z from 100 to 108 and y
            // from -61 to -58, floor to machines.
            var result = save(new BlockPos(100, -61, 100), new Vec3i(9, 4, 9), "pixel_line");
            p.note(result);
            return p.that(result, result.startsWith("saved"));
        });

        // A 5 by 5 floor from x 120, z 100 with one depot at (122, -60, 102), the slicer two
        // blocks above it and a motor on its west side facing east.
        p.step("the depot scene",
                () -> {
                    floor(p, 120, 100, 5);
                    p.command("setblock 122 -60 102 create:depot");
                    p.command("setblock 121 -58 102 create:creative_motor[facing=east]");
                    p.command("setblock 122 -58 102 chiseledblocks_create:block_slicer[facing=east]");
                },
                20,
                () -> p.that(
                        "slicer placed",
                        blockAt(new BlockPos(122, -58, 102))
                                .equals("chiseledblocks_create:block_slicer")));

        p.step("save pixel_depot", () -> {}, 1, () -> {
            // Size 5, 4, 5 from (120, -61, 100) covers x 120 to 124, y -61 to -58 and z 100 to
            // 104.
            var result = save(new BlockPos(120, -61, 100), new Vec3i(5, 4, 5), "pixel_depot");
            p.note(result);
            return p.that(result, result.startsWith("saved"));
        });
    }

    /** Waits until the Ponder scene reaches {@code tick}, then photographs it. */
    private static void ponderShot(ClientPlaytest p, int from, int tick, String name) {
        // The tick count is tick minus from minus 20, never below 0: from 20 to 90 gives 50 and
        // from 290 to 335 gives 25. The check holds only once PonderCheck reports a scene time at
        // or past tick.
        p.step("Ponder at tick " + tick,
                () -> {},
                Math.max(0, tick - from - 20),
                () -> PonderCheck.time() >= tick);
        // The last argument names the screenshot, such as ponder_line_slicer; the action is empty
        // and the check always passes.
        p.shot("Ponder, " + name, () -> {}, 1, () -> true, name);
    }

    static void script(ClientPlaytest p) {
        // The daylight cycle is stopped at noon, so every screenshot of the line has the same
        // light.
        p.step("set up",
                () -> {
                    p.keepFlying = true;
                    p.command("gamerule doDaylightCycle false");
                    p.command("time set noon");
                    p.command("gamemode creative");
                    p.command("clear @s");
                },
                20,
                () -> true);

        p.step("stand by the line",
                () -> p.command("tp @s 3.5 -59 1.5 0 35"),
                20,
                () -> p.at(3.5, -59, 1.5));

        // On the server thread, checks that a recipe exists under chiseledblocks_create with each
        // machine's own name; the loop returns false at the first one missing.
        p.step("the three machines can be crafted",
                () -> {},
                1,
                () -> {
                    var all = server()
                            .submit(() -> {
                                for (var machine : new String[] {"block_slicer", "slice_cutter", "pixel_crusher"}) {
                                    if (server().getRecipeManager()
                                            .byKey(ResourceLocation.fromNamespaceAndPath(
                                                    "chiseledblocks_create", machine))
                                            .isEmpty()) {
                                        return false;
                                    }
                                }
                                return true;
                            })
                            .join();
                    return p.that("crafting recipes for the slicer, the cutter and the crusher", all);
                });

        // The shafts go at START and END, x 0 and x 6 on z 5; the check confirms the held item's
        // path is belt_connector after slot 0 is selected.
        p.step("two shafts for the belt",
                () -> {
                    p.command("setblock 0 -60 5 create:shaft[axis=z]");
                    p.command("setblock 6 -60 5 create:shaft[axis=z]");
                    p.command("give @s create:belt_connector");
                },
                10,
                () -> {
                    p.hotbar(0);
                    return p.that(
                            "belt connector in hand",
                            BuiltInRegistries.ITEM
                                    .getKey(p.held().getItem())
                                    .getPath()
                                    .equals("belt_connector"));
                });

        // Standing at z 3.2 with yaw 0, facing south toward z 5, puts both shafts ahead with their
        // north faces toward the player for lookAtFace.
        p.step("walk up to the shafts", () -> p.command("tp @s 3.5 -60 3.2 0 20"), 10, () -> p.at(3.5, -60, 3.2));

        p.step("right click the first shaft",
                () -> {
                    p.lookAtFace(START, Direction.NORTH);
                    p.use();
                },
                6,
                () -> true);

        p.step("right click the second shaft: the belt is laid",
                () -> {
                    p.lookAtFace(END, Direction.NORTH);
                    p.use();
                },
                10,
                () -> p.that("belt at x 3: " + blockAt(new BlockPos(3, BELT_Y, Z)), blockAt(new BlockPos(3, BELT_Y, Z))
                        .equals("create:belt")));

        // The motor at z 6 faces north into the first shaft at z 5; this step checks nothing.
        p.step("a motor turns the belt",
                () -> p.command("setblock 0 -60 6 create:creative_motor[facing=north]{ScrollValue:64}"),
                10,
                () -> true);

        // The machines stand at MACHINE_Y over belt positions x 1, 3 and 5, with shafts at x 2 and
        // 4 between them and a motor at x 0 facing east into the slicer; the check reads all three
        // blocks back.
        p.step("the slicer, the cutter and the crusher above the belt",
                () -> {
                    p.command("setblock 1 -58 5 chiseledblocks_create:block_slicer[facing=east]");
                    p.command("setblock 2 -58 5 create:shaft[axis=x]");
                    p.command("setblock 3 -58 5 chiseledblocks_create:slice_cutter[facing=east]");
                    p.command("setblock 4 -58 5 create:shaft[axis=x]");
                    p.command("setblock 5 -58 5 chiseledblocks_create:pixel_crusher[facing=east]");
                    p.command("setblock 0 -58 5 create:creative_motor[facing=east]{ScrollValue:64}");
                },
                10,
                () -> p.that(
                        "machines placed",
                        blockAt(new BlockPos(1, MACHINE_Y, Z)).equals("chiseledblocks_create:block_slicer")
                                && blockAt(new BlockPos(3, MACHINE_Y, Z)).equals("chiseledblocks_create:slice_cutter")
                                && blockAt(new BlockPos(5, MACHINE_Y, Z)).equals("chiseledblocks_create:pixel_crusher")));

        // The hopper and chest go exactly at HOPPER and CHEST, the two positions whose containers
        // bitsOut and whereItemsAre read.
        p.step("a hopper and a chest at the end of the belt", () -> {
            p.command("setblock 7 -61 5 minecraft:hopper[facing=down]");
            p.command("setblock 7 -62 5 minecraft:chest");
            // Glass walls around the end of the belt.
            p.command("fill 9 -60 3 9 -58 7 minecraft:glass");
            // Together with the x 9 wall from z 3 to 7, these close the z 3 and z 7 sides over x 7
            // and 8, three blocks high from belt level.
            p.command("fill 7 -60 3 8 -58 3 minecraft:glass");
            p.command("fill 7 -60 7 8 -58 7 minecraft:glass");
        }, 10, () -> true);

        // Both overview shots are taken before any stone is fed: one from the side aimed just
        // above the belt, one from above aimed at the machines.
        p.shot(
                "the line from the side",
                () -> {
                    p.command("tp @s 3.5 -57.5 0.5 0 25");
                    p.look(new Vec3(3.5, BELT_Y + 1.5, Z + 0.5));
                },
                20,
                () -> true,
                "create_line_overview");

        p.shot(
                "the machines from above",
                () -> {
                    p.command("tp @s 1.5 -55.5 3.0 0 60");
                    p.look(new Vec3(3, MACHINE_Y + 0.5, Z + 0.5));
                },
                20,
                () -> true,
                "create_line_top");

        // A single stone block, inserted from above into the belt handler at START.
        p.step("one stone block onto the start of the belt",
                () -> feed(START, new ItemStack(Blocks.STONE)),
                25,
                () -> true);

        // Where the stone sits right after landing: on the belt, or loose.
        p.step("where the items are, just after feeding", () -> p.note("items at start: " + whereItemsAre()), 2, () -> true);

        // The three work shots aim just above belt level under the slicer, cutter and crusher at x
        // 1.5, 3.5 and 5.5, with tick counts of 4, 50 and 50.
        p.shot("the slicer at work", () -> p.look(new Vec3(1.5, BELT_Y + 0.8, Z + 0.5)), 4, () -> true, "create_line_slicer");

        p.shot("the cutter at work", () -> p.look(new Vec3(3.5, BELT_Y + 0.8, Z + 0.5)), 50, () -> true, "create_line_cutter");

        p.shot("the crusher at work", () -> p.look(new Vec3(5.5, BELT_Y + 0.8, Z + 0.5)), 50, () -> true, "create_line_crusher");

        p.step("where the items are, mid run", () -> p.note("items mid run: " + whereItemsAre()), 200, () -> true);

        // Compares bitsOut with PixelGrid.VOLUME, the 4096 of the step name, using a tick count of
        // 1500. bitsOut reads only belts, hopper, chest, loose items and players, so bits held
        // inside a machine are not counted.
        p.step("4096 stone bits come out of the line",
                () -> {},
                1500,
                () -> p.eq("stone bits out", bitsOut(), PixelGrid.VOLUME));

        // The end state, to tell where any missing bits went.
        p.step("where the items are", () -> p.note("items: " + whereItemsAre()), 2, () -> true);

        // The three machines over a bench of depots, each with its own motor.
        p.step("three machines over depots",
                () -> {
                    // Stations stand three blocks apart at x 12, 15 and 18, each with a depot on
                    // belt level, its machine two blocks above and a motor one block west facing
                    // east; only the crusher at x 18 is checked.
                    var stations = new String[] {"block_slicer", "slice_cutter", "pixel_crusher"};
                    for (var j = 0; j < stations.length; j++) {
                        var x = 12 + j * 3;
                        p.command("setblock " + x + " -60 5 create:depot");
                        p.command("setblock " + x + " -58 5 chiseledblocks_create:" + stations[j] + "[facing=east]");
                        p.command("setblock " + (x - 1) + " -58 5 create:creative_motor[facing=east]");
                    }
                    p.command("tp @s 15.5 -59 1.8 0 20");
                },
                20,
                () -> p.that(
                        "bench built",
                        blockAt(new BlockPos(18, MACHINE_Y, Z)).equals("chiseledblocks_create:pixel_crusher")));

        // A plain block for the slicer, a slice for the cutter and a rod for
        // the crusher.
        p.step("a block, a slice and a rod onto the depots",
                () -> {
                    // Each depot gets the input its machine works on: a plain block for the
                    // slicer, a slice for the cutter and a rod for the crusher, all oak.
                    var oak = Blocks.OAK_PLANKS.defaultBlockState();
                    feed(new BlockPos(12, BELT_Y, Z), new ItemStack(Blocks.OAK_PLANKS));
                    feed(new BlockPos(15, BELT_Y, Z), piece("slice", oak));
                    feed(new BlockPos(18, BELT_Y, Z), piece("rod", oak));
                },
                15,
                () -> true);

        p.shot("the tools at the bottom of their stroke",
                () -> p.look(new Vec3(15.5, BELT_Y + 0.8, Z + 0.5)),
                1,
                () -> true,
                "create_bench_midcut");

        p.step("let the first cuts finish", () -> {}, 60, () -> true);

        // Each pass rebuilds one station's depot, feeds it again and shoots the machine mid-cut.
        // stage copies i because lambdas capture only effectively final locals, and x is declared
        // fresh each pass for the same reason.
        var names = new String[] {"slicer", "cutter", "crusher"};
        for (var i = 0; i < names.length; i++) {
            var x = 12 + i * 3;
            final var stage = i;
            // A fresh depot, with the loose items around it cleared.
            p.step("an empty depot under the " + names[i],
                    () -> {
                        // Setting air and then a new depot leaves an empty depot at x, and the
                        // kill removes loose items within 3 blocks of it.
                        p.command("setblock " + x + " -60 5 air");
                        p.command("setblock " + x + " -60 5 create:depot");
                        p.command("kill @e[type=item,x=" + x + ",y=-60,z=5,distance=..3]");
                    },
                    5,
                    () -> true);
            p.step("in front of the " + names[i],
                    () -> {
                        p.command("tp @s " + (x + 0.5) + " -59.4 3.2 0 20");
                        var oak = Blocks.OAK_PLANKS.defaultBlockState();
                        var pos = new BlockPos(x, BELT_Y, Z);
                        // Stage 0, the slicer, gets a whole oak planks block, stage 1 an oak slice
                        // and any later stage an oak rod.
                        var stack = switch (stage) {
                            case 0 -> new ItemStack(Blocks.OAK_PLANKS);
                            case 1 -> piece("slice", oak);
                            default -> piece("rod", oak);
                        };
                        feed(pos, stack);
                    },
                    15,
                    () -> {
                        // Always passes; it only records the machine's speed, running state and
                        // progress from machineState at MACHINE_Y.
                        p.note(names[stage] + " state: " + machineState(new BlockPos(x, MACHINE_Y, Z)));
                        return true;
                    });
            // Two shots of the same view with tick counts 1 and 3, saved as create_<name>_midcut
            // and create_<name>_midcut_later.
            p.shot("the " + names[i] + " mid-cut",
                    () -> p.look(new Vec3(x + 0.5, -59.0, Z + 0.5)),
                    1,
                    () -> true,
                    "create_" + names[i] + "_midcut");

            p.shot("the " + names[i] + " a little later",
                    () -> {},
                    3,
                    () -> true,
                    "create_" + names[i] + "_midcut_later");

            p.step("the " + names[i] + " finishes", () -> {}, 40, () -> true);
        }

        p.shot("the machines as items",
                () -> {
                    p.command("give @s chiseledblocks_create:block_slicer");
                    p.command("give @s chiseledblocks_create:slice_cutter");
                    p.command("give @s chiseledblocks_create:pixel_crusher");
                    // Selects the second hotbar slot for the items shot.
                    p.hotbar(1);
                },
                10,
                () -> true,
                "create_items");

        // Opening Ponder on the block_slicer item has to show the pixel_line scene, checked by its
        // id.
        p.step("Ponder opens on the Block Slicer",
                () -> PonderCheck.open(new ItemStack(BuiltInRegistries.ITEM.get(
                        ResourceLocation.fromNamespaceAndPath("chiseledblocks_create", "block_slicer")))),
                20,
                () -> p.that("scene " + PonderCheck.sceneId(), PonderCheck.sceneId()
                        .equals("chiseledblocks_create:pixel_line")));

        // A title that is blank or still contains the chiseledblocks_create.ponder key has no
        // translation.
        p.step("the scene title is translated", () -> {}, 1, () -> {
            var title = PonderCheck.title();
            return p.that("title \"" + title + "\"",
                    !title.contains("chiseledblocks_create.ponder") && !title.isBlank());
        });

        // Each ponderShot's from is the previous target: 20 is the opening step's tick count, then
        // 90, 245, 290 and 335, so each wait is the gap minus 20.
        ponderShot(p, 20, 90, "ponder_line_placement");
        ponderShot(p, 90, 245, "ponder_line_slicer");
        // Scene position (2, 3, 4) matches the slicer at (102, -58, 104) less the export origin
        // (100, -61, 100), and (1, 1, 4) matches the first belt shaft at (101, -60, 104).
        p.step("the slicer inside Ponder",
                () -> p.note("Ponder slicer: " + PonderCheck.blockEntity(2, 3, 4) + " | belt: "
                        + PonderCheck.blockEntity(1, 1, 4)),
                1,
                () -> true);
        ponderShot(p, 245, 290, "ponder_line_cutter");
        ponderShot(p, 290, 335, "ponder_line_crusher");
        ponderShot(p, 335, 400, "ponder_line_end");

        // PonderCheck::next must move on to the pixel_depot scene; the 30 given here is the from
        // value of the next ponderShot.
        p.step("scroll to the depot scene", PonderCheck::next, 30, () -> p.that(
                "scene " + PonderCheck.sceneId(),
                PonderCheck.sceneId().equals("chiseledblocks_create:pixel_depot")));

        ponderShot(p, 30, 60, "ponder_depot_intro");
        // Waits for scene time 105; the loop below then shoots at ticks 112, 116, 120, 124, 128
        // and 132, six frames, each step with a tick count of 0 and waiting for its own tick.
        p.step("Ponder depot near the cut", () -> {}, 30, () -> PonderCheck.time() >= 105);
        // A shot every four ticks through the depot slicer's stroke.
        for (var tick = 112; tick <= 132; tick += 4) {
            final var at = tick;
            p.step("Ponder depot at tick " + at, () -> {}, 0, () -> PonderCheck.time() >= at);
            p.shot(
                    "Ponder depot slicer at tick " + at,
                    () -> p.note("depot slicer at " + PonderCheck.time() + ": " + PonderCheck.blockEntity(2, 3, 2)),
                    0,
                    () -> true,
                    "ponder_depot_" + at);
        }
        // The loop ended at 132, so this wait is 300 minus 132 minus 20, which is 148.
        ponderShot(p, 132, 300, "ponder_depot_stopped");

        // setScreen(null) closes the Ponder screen and returns to the world.
        p.step("close Ponder", () -> Minecraft.getInstance().setScreen(null), 10, () -> true);

        // JEI has to list the slicer, the cutter and the crusher, and show how
        // an oak slice is made.
        if (ModList.get().isLoaded("jei")) {
            // listsBitLine gives null when the pages for all three machines are present, and
            // otherwise a text naming what is absent, which is added to the message.
            p.step("JEI lists the pixel line", () -> {}, 5, () -> {
                var missing = JeiCheck.listsBitLine();
                return p.that("JEI has the slicer, cutter and crusher pages" + (missing == null ? "" : ": " + missing),
                        missing == null);
            });
            // The check passes when any screen is open after JEI is asked for the recipes of an
            // oak slice.
            p.shot(
                    "how an oak slice is made",
                    () -> JeiCheck.showRecipesFor(
                            piece("slice", Blocks.OAK_PLANKS.defaultBlockState())),
                    20,
                    () -> p.that("a JEI page is open", Minecraft.getInstance().screen != null),
                    "create_jei_slice");
            p.step("close JEI", () -> Minecraft.getInstance().setScreen(null), 5, () -> true);
        }

        // The last shot aims at (7.5, -60.5, 5.5), the upper half of the hopper block just past
        // the belt's end.
        p.shot(
                "the end of the line",
                () -> p.look(new Vec3(7.5, BELT_Y - 0.5, Z + 0.5)),
                10,
                () -> true,
                "create_line_end");
    }
}
