package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.client.PlacementControl;
import com.drarovo.chiseledblocks.client.RadialMenuScreen;
import com.drarovo.chiseledblocks.client.admin.AdminClient;
import com.drarovo.chiseledblocks.client.admin.AdminScreen;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.CreativePixelBagItem;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.network.AdminPayloads;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** The admin and debug UI slice of the client playtest: the admin screen end to end (search,
 * suggestions, TP, chunk map), the performance monitor over a real measured window, item
 * tooltips, the pre-cut material items, the creative bag and the placement modes. It drives
 * the real client and its waits, nothing headless. */
final class AdminPlaytest {
    /** Four carved blocks: two near spawn, two farther out. */
    private static final BlockPos AMETHYST = new BlockPos(0, -60, 3);
    private static final BlockPos STONE = new BlockPos(2, -60, 3);
    /**
     * PLANKS lies in chunk (40 >> 4, 40 >> 4) = (2, 2), the cell clicked on the chunk map.
     */
    private static final BlockPos PLANKS = new BlockPos(40, -60, 40);
    /**
     * DIAMOND is the only carving beyond 64 blocks of spawn, since PLANKS is about 57 away. That
     * makes the search 3 in range and 4 over all loaded chunks.
     */
    private static final BlockPos DIAMOND = new BlockPos(100, -60, 100);

    private AdminPlaytest() {
    }

    private static MinecraftServer server() {
        return Minecraft.getInstance().getSingleplayerServer();
    }

    /** Registers the whole slice. */
    static void script(ClientPlaytest p) {
        p.step("set up", () -> {
            p.keepFlying = true;
            p.command("gamerule doDaylightCycle false");
            p.command("gamerule doMobSpawning false");
            p.command("time set noon");
            p.command("gamemode creative");
            p.command("tp @s 0.5 -60 0.5 0 30");
            p.command("clear @s");
            p.command("item replace entity @s hotbar.0 with chiseledblocks:iron_chisel");
        }, 30, () -> p.at(0.5, -60, 0.5));

        // The carvings are set straight on the server, not through the chisel.
        p.step("four carved blocks in three places", () -> server().submit(() -> {
            // Runs on the server thread, and join blocks until the carvings exist, so the check
            // starts after they are placed.
            ServerLevel level = server().overworld();
            carve(level, AMETHYST, Blocks.AMETHYST_BLOCK, Blocks.STONE);
            carve(level, STONE, Blocks.STONE, null);
            carve(level, PLANKS, Blocks.OAK_PLANKS, null);
            carve(level, DIAMOND, Blocks.DIAMOND_BLOCK, Blocks.GOLD_BLOCK);
        }).join(), 10, () -> p.that("client sees the near carvings",
                p.gridAt(AMETHYST) != null && p.gridAt(STONE) != null));

        adminScreenScript(p);
        // The admin screen's last TP leaves the player near PLANKS, so this brings the player back
        // before the strokes.
        p.step("back to the near blocks", () -> p.command("tp @s 0.5 -60 0.5 0 30"), 20,
                () -> p.at(0.5, -60, 0.5));
        p.step("hold the chisel", () -> p.hotbar(0), 2, () -> true);
        // These strokes land before any measurement is started, so none of them count in the
        // performance window.
        for (int i = 0; i < 8; i++) {
            p.step("warm up stroke " + (i + 1), () -> {
                // Aims 0.02 into the block's low-z face at a quarter height, inside the bottom
                // half that carve fills across the whole footprint.
                p.look(new Vec3(AMETHYST.getX() + 0.5, AMETHYST.getY() + 0.25, AMETHYST.getZ() + 0.02));
                p.attack();
            }, 4, () -> true);
        }
        adminPerfScript(p);
        itemScript(p);
        materialItemScript(p);
        creativeBagScript(p);
        placementScript(p);
    }

    private static RadialMenuScreen radial() {
        // Yields null when any other screen, or none, is open.
        return Minecraft.getInstance().screen instanceof RadialMenuScreen screen ? screen : null;
    }

    /** Clicks slice {@code id} of the open tool menu: moves the cursor onto the slice and
     * presses the button. */
    private static boolean clickRadial(ClientPlaytest p, String id) {
        RadialMenuScreen screen = radial();
        // A closed menu or an unknown id both leave point null and fail the step through p.that.
        int[] point = screen == null ? null : screen.locate(id);
        if (point == null) {
            return p.that(id + " not in the tool menu", false);
        }
        p.cursorAt(point[0], point[1]);
        p.mouseClick();
        return true;
    }

    private static int filledRow(ClientPlaytest p, int fromX, int toX, int y, int z) {
        int total = 0;
        for (int x = fromX; x <= toX; x++) {
            // A negative result from filled counts as zero, so a position without a count cannot
            // lower the total.
            total += Math.max(0, p.filled(new BlockPos(x, y, z)));
        }
        return total;
    }

    /** The placement modes playing: the radial menu's mode row, a line, a box, a continuous
     * draw held open, and a creative bit bag as the source with its material chosen through
     * the same menu. */
    private static void placementScript(ClientPlaytest p) {
        p.step("stand next to an empty strip of grass", () -> {
            p.command("tp @s -2.5 -60 2.5 0 50");
            p.hotbar(0);
        }, 20, () -> p.at(-2.5, -60, 2.5));

        // The tool menu: hold the key, click the mode, release. Every later mode is picked
        // the same way.
        p.step("open the tool menu", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, true), 8,
                () -> p.that("open", radial() != null));
        p.shot("click Line in the row of placement modes",
                () -> clickRadial(p, "place.line"), 6,
                () -> p.that("mode " + PlacementControl.mode(),
                        PlacementControl.mode() == PlacementMode.LINE), "radial_placement_modes");
        p.step("release the menu key", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, false), 5,
                () -> p.that("closed", radial() == null));

        // A line: two right clicks.
        p.step("right click sets the start", () -> {
            p.lookAtFace(new BlockPos(-4, -61, 4), Direction.UP);
            p.use();
        }, 5, () -> p.that("start set", PlacementControl.start() != null));
        // The live preview: with the start set, the outline follows the crosshair to the end.
        p.shot("the outline follows to the end", () -> p.lookAtFace(new BlockPos(-2, -61, 4), Direction.UP),
                5, () -> true, "placement_line_preview");
        p.step("right click places the line", p::use, 10, () -> {
            int bits = filledRow(p, -4, -2, -60, 4);
            // A range rather than one exact count is accepted for the three-block line.
            return p.that("bits in the line " + bits, bits >= 33 && bits <= 35);
        });
        // Undo takes it back through the menu's own undo button.
        p.step("tool menu", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, true), 8,
                () -> p.that("open", radial() != null));
        p.step("the undo button takes the whole line back",
                () -> clickRadial(p, "undo"), 10,
                () -> p.eq("bits left", filledRow(p, -4, -2, -60, 4), 0));
        p.step("close", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, false), 5, () -> radial() == null);

        // A box: the same two corner clicks fill the whole box.
        p.step("tool menu: Box", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, true), 8,
                () -> p.that("open", radial() != null));
        p.step("click Box", () -> clickRadial(p, "place.box"), 5,
                () -> p.that("mode " + PlacementControl.mode(), PlacementControl.mode() == PlacementMode.BOX));
        p.step("close", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, false), 5, () -> radial() == null);
        p.step("first corner", () -> {
            p.lookAtFace(new BlockPos(-4, -61, 5), Direction.UP);
            p.use();
        }, 5, () -> p.that("start set", PlacementControl.start() != null));
        p.step("second corner", () -> {
            p.lookAtFace(new BlockPos(-3, -61, 6), Direction.UP);
            p.use();
        }, 10, () -> p.eq("bits in the box",
                filledRow(p, -4, -3, -60, 5) + filledRow(p, -4, -3, -60, 6), 289));
        p.shot("the box on the grass", () -> p.look(new Vec3(-3.5, -60, 5.5)), 6, () -> true, "placement_box");

        // Draw: switch the mode through the menu, sweep the mouse across the row with the use
        // key held the whole time.
        p.step("tool menu: Draw", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, true), 8,
                () -> p.that("open", radial() != null));
        p.step("click Draw", () -> clickRadial(p, "place.draw"), 5,
                () -> p.that("mode " + PlacementControl.mode(), PlacementControl.mode() == PlacementMode.DRAW));
        p.step("close", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, false), 5, () -> radial() == null);
        p.step("closer to the row to draw on", () -> p.command("tp @s -1.5 -60 4.5 0 50"), 20,
                () -> p.at(-1.5, -60, 4.5));
        // The use key stays held across all the sweep steps until the release step below. Without
        // that release, every later step would keep placing.
        p.step("press and hold the use key on the grass", () -> {
            p.look(new Vec3(-2.45, -61, 6.5));
            KeyMapping.set(Minecraft.getInstance().options.keyUse.getKey(), true);
            p.use();
        }, 3, () -> true);
        // Steps of 0.2 move the aim from x = -2.25 to -0.45, across blocks -3 to -1. The checked
        // row runs from -3 to 0, so it covers the whole sweep.
        for (int i = 1; i <= 10; i++) {
            double x = -2.45 + i * 0.2;
            p.step("sweep " + i, () -> p.look(new Vec3(x, -61, 6.5)), 2, () -> true);
        }
        // The drawn count is only a lower bound, since each sweep step sets the look but its
        // timing is not fixed.
        p.step("release the use key", () ->
                KeyMapping.set(Minecraft.getInstance().options.keyUse.getKey(), false), 10,
                () -> p.that("bits drawn " + filledRow(p, -3, 0, -60, 6),
                        filledRow(p, -3, 0, -60, 6) >= 20));

        // Set directly rather than through the menu, so later placement starts from single bits.
        p.step("back to single bits", () -> PlacementControl.set(PlacementMode.SINGLE), 2, () -> true);

        // The bag source with its menu: clicking a slice on the second page selects that
        // material.
        p.step("a creative bag with twenty materials", () -> server().submit(() -> {
            // Index 0 is the only player, the client's own, in the singleplayer server.
            ServerPlayer player = server().getPlayerList().getPlayers().get(0);
            ItemStack bag = new ItemStack(ChiseledBlocksRegistries.CREATIVE_PIXEL_BAG.get());
            int added = 0;
            // The whole registry is walked, but only the first 20 blocks that are valid materials
            // and have an item are added.
            for (Block block : BuiltInRegistries.BLOCK) {
                if (added < 20 && Materials.isValidMaterial(block.defaultBlockState())
                        && block.asItem() != Items.AIR) {
                    CreativePixelBagItem.remember(bag, block.defaultBlockState());
                    added++;
                }
            }
            // Slot 0 replaces the chisel. The hotbar was set to slot 0 before, so the bag is what
            // p.held() reads.
            player.getInventory().setItem(0, bag);
        }).join(), 10, () -> p.eq("materials", PixelBagItem.contents(p.held()).entries().size(), 20));
        p.step("open the bag's menu", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, true), 8,
                () -> p.that("page 1", radial() != null && radial().page() == 0));
        p.shot("next page", () -> clickRadial(p, "page.next"), 6,
                () -> p.that("page " + (radial() == null ? -1 : radial().page() + 1),
                        radial() != null && radial().page() == 1), "radial_bag_page2");
        p.step("click the first material of page 2", () -> clickRadial(p, "option.0"), 10, () -> {
            int selected = PixelBagItem.contents(p.held()).selected();
            // Index 12 as the first option of page 2 means page 1 holds indices 0 to 11. Twenty
            // materials is more than one page, so a second page exists.
            return p.eq("selected material", selected, 12);
        });
        p.step("close", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, false), 5, () -> radial() == null);
    }

    /** Holding a creative bit bag in survival: sneak right click on a block picks that
     * material, plain right click places bits, and the bag never empties. */
    private static void creativeBagScript(ClientPlaytest p) {
        BlockPos gold = new BlockPos(-1, -60, 2);
        BlockPos ground = new BlockPos(1, -61, 1);

        p.step("a creative bit bag, in survival", () -> {
            p.command("clear @s");
            p.command("setblock " + gold.getX() + " " + gold.getY() + " " + gold.getZ() + " minecraft:gold_block");
            p.command("give @s chiseledblocks:creative_pixel_bag");
            // Survival: the mode in which the bag must not drain.
            p.command("gamemode survival");
        }, 20, () -> {
            p.hotbar(0);
            return p.that("holding " + heldId(p), heldId(p).equals("chiseledblocks:creative_pixel_bag"));
        });

        p.step("sneak", () -> p.key(GLFW.GLFW_KEY_LEFT_SHIFT, true), 4, () -> true);
        // Only the sneaking click selects a material, so shift is pressed before it and released
        // after.
        p.step("sneak and right click the gold block", () -> {
            p.lookAtFace(gold, Direction.UP);
            p.use();
        }, 10, () -> {
            BagContents.Entry selected = PixelBagItem.contents(p.held()).selectedEntry();
            return p.that("selected " + (selected == null ? "nothing" : selected.material()),
                    selected != null && selected.material().is(Blocks.GOLD_BLOCK));
        });
        p.step("stand up", () -> p.key(GLFW.GLFW_KEY_LEFT_SHIFT, false), 4, () -> true);

        for (int i = 0; i < 3; i++) {
            p.step("place a gold bit " + (i + 1), () -> {
                p.lookAtFace(ground, Direction.UP);
                p.use();
            }, 6, () -> true);
        }
        p.step("bits placed, the bag never empties", () -> {}, 10, () -> {
            BagContents.Entry selected = PixelBagItem.contents(p.held()).selectedEntry();
            // The bag must still select gold after three placements, which shows the source did
            // not run out.
            return p.that("bits " + p.filled(ground.above()), p.filled(ground.above()) >= 1)
                    && p.that("still gold", selected != null && selected.material().is(Blocks.GOLD_BLOCK));
        });
        // The menu of a creative bag, in survival.
        p.shot("hold the menu key: the radial menu in the panel style",
                () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, true), 10,
                () -> p.that("radial menu open",
                        Minecraft.getInstance().screen instanceof RadialMenuScreen), "radial_creative_bag");
        p.step("release the menu key", () -> p.key(GLFW.GLFW_KEY_LEFT_ALT, false), 5,
                () -> p.that("closed", Minecraft.getInstance().screen == null));
        p.step("back to creative", () -> p.command("gamemode creative"), 5, () -> true);
    }

    private static String heldId(ClientPlaytest p) {
        return BuiltInRegistries.ITEM.getKey(p.held().getItem()).toString();
    }

    /** The pre-cut material items end to end: granted with /give, named from their block,
     * placed in the world, picked from a carving, and cleared through the carved blocks tag. */
    private static void materialItemScript(ClientPlaytest p) {
        BlockPos ground = new BlockPos(-2, -61, 1);
        p.step("/give chiseledblocks:chiseled/oak_planks", () -> {
            p.command("tp @s 0.5 -60 0.5 0 30");
            p.command("clear @s");
            p.command("give @s chiseledblocks:chiseled/oak_planks");
        }, 10, () -> {
            p.hotbar(0);
            return p.that("held " + heldId(p) + " named " + p.held().getHoverName().getString(),
                    heldId(p).equals("chiseledblocks:chiseled/oak_planks")
                            && p.held().getHoverName().getString().equals("Chiseled Oak Planks"));
        });

        // Placing: a real click on the grass.
        p.shot("place it on the grass", () -> {
            p.lookAtFace(ground, Direction.UP);
            p.use();
        }, 10, () -> p.eq("bits of the placed example", p.filled(ground.above()), 16 * 8 * 24),
                "material_item_placed");

        // Pick block on the amethyst carving gives its pre-cut item, carrying the carving's grid.
        p.step("pick block on the amethyst carving", () -> {
            // Clearing first keeps earlier items out of the hand, so the pick lands in hotbar slot
            // 0.
            p.command("clear @s");
            p.hotbar(0);
            p.look(new Vec3(AMETHYST.getX() + 0.5, AMETHYST.getY() + 0.25, AMETHYST.getZ() + 0.02));
            KeyMapping.click(Minecraft.getInstance().options.keyPickItem.getKey());
        }, 10, () -> p.that("picked " + heldId(p),
                heldId(p).equals("chiseledblocks:chiseled/amethyst_block")
                        && p.gridAt(AMETHYST) != null
                        && p.gridAt(AMETHYST).equals(p.held().get(ChiseledBlocksComponents.GRID.get()))));
        p.step("/clear by the carved blocks tag", () -> p.command("clear @s #chiseledblocks:chiseled_blocks"), 10,
                () -> p.that("no carved block left, holding " + heldId(p), p.held().isEmpty()));
    }

    /** A carved block item in the hotbar: its name, and its tooltip hovered in the inventory. */
    private static void itemScript(ClientPlaytest p) {
        p.step("a carved block item in the hotbar", () -> {
            // Survival for the tooltip check; the close step below switches back to creative.
            p.command("gamemode survival");
            server().submit(() -> {
                ServerPlayer player = server().getPlayerList().getPlayers().get(0);
                ItemStack stack = new ItemStack(ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.get());
                stack.set(ChiseledBlocksComponents.GRID.get(), new PixelGridBuilder()
                        .fill(0, 0, 0, 16, 8, 16, Materials.id(Blocks.AMETHYST_BLOCK.defaultBlockState()))
                        .fill(4, 8, 4, 12, 16, 12, Materials.id(Blocks.STONE.defaultBlockState()))
                        .build());
                player.getInventory().setItem(1, stack);
            }).join();
            p.hotbar(1);
        }, 10, () -> p.that("held item named " + p.held().getHoverName().getString(),
                p.held().getHoverName().getString().equals("Chiseled Block of Amethyst +1")));
        // E is the default inventory key.
        p.step("open the inventory", () -> p.tap(GLFW.GLFW_KEY_E), 10,
                () -> p.that("inventory open", Minecraft.getInstance().screen instanceof InventoryScreen));
        p.shot("hover the carved block", () -> {
            if (Minecraft.getInstance().screen instanceof InventoryScreen inventory) {
                // The menu's hotbar starts at slot 36, and slot 37 matches setItem(1, ...) above.
                Slot slot = inventory.getMenu().slots.get(37); // hotbar slot 1
                // Adding 8 puts the cursor in the middle of the 16-pixel slot.
                p.cursorAt(inventory.getGuiLeft() + slot.x + 8, inventory.getGuiTop() + slot.y + 8);
            }
        }, 10, () -> {
            List<Component> lines = p.held().getTooltipLines(Item.TooltipContext.EMPTY,
                    Minecraft.getInstance().player, TooltipFlag.NORMAL);
            p.note("tooltip: " + lines.stream().map(Component::getString).toList());
            // Line 0 is the name, so the main material is on line 1. The amethyst half is 2048 of
            // 4096 pixels, which is the 50 % shown.
            return p.eq("tooltip lines", lines.size(), 4)
                    && p.that("main material first", lines.get(1).getString()
                    .contains("Block of Amethyst, 50 % (2048 pixels)"));
        }, "item_tooltip");
        p.step("close the inventory", () -> {
            p.tap(GLFW.GLFW_KEY_ESCAPE);
            p.command("gamemode creative");
        }, 10, () -> p.that("closed", Minecraft.getInstance().screen == null));
    }

    private static boolean onScreen() {
        return Minecraft.getInstance().screen instanceof AdminScreen;
    }

    /** Clicks the admin screen element with the given id (the screen publishes its centres
     * from its own layout). */
    private static boolean click(ClientPlaytest p, String id) {
        // The screen places its own elements, so clicks go to the centres it reports rather than
        // to fixed coordinates.
        if (Minecraft.getInstance().screen instanceof AdminScreen screen) {
            int[] point = screen.locate(id);
            if (point == null) {
                return p.that(id + " not on screen", false);
            }
            p.cursorAt(point[0], point[1]);
            p.mouseClick();
            return true;
        }
        return p.that("admin screen not open", false);
    }

    private static int searchTotal() {
        AdminPayloads.FindResult result = AdminClient.lastSearch();
        // A missing result or an unknown material gives -1, so the count checks fail with a
        // visible number instead of a null.
        return result == null || result.unknownMaterial() ? -1 : result.total();
    }

    /** The admin screen end to end through real clicks, keys and screenshots: open via
     * the command, search tab with a suggestion picked from the field, TP through the row,
     * chunk map tab and the list by clicking the chunk. */
    private static void adminScreenScript(ClientPlaytest p) {
        p.shot("/chiseledblocks opens the admin screen on the search tab",
                () -> p.command("chiseledblocks"), 10,
                () -> p.that("admin screen open", onScreen()) && p.eq("blocks within 64 blocks", searchTotal(), 3),
                "ui_search");

        // Scope: the whole loaded world widens the same query.
        p.step("click All loaded chunks", () -> click(p, "segment.2"), 5,
                () -> p.eq("blocks in the loaded chunks", searchTotal(), 4));

        // Suggestions: typing part of a name, Enter picks the suggestion and searches with it.
        p.step("click the material field", () -> click(p, "material"), 3, () -> true);
        p.shot("type part of a material name", () -> p.type("diamond_bl"), 5, () -> true, "ui_suggestions");
        p.shot("Enter picks the suggestion and searches", () -> p.tap(GLFW.GLFW_KEY_ENTER), 5,
                () -> p.eq("diamond carvings", searchTotal(), 1), "ui_filtered");

        // TP through the row of the one match.
        p.step("click TP on the diamond carving", () -> click(p, "tp.search.0"), 20,
                () -> p.at(100.5, -59, 100.5) && p.that("screen closed", !onScreen()));

        // Chunk map: reopen on the tab; the oak carving's chunk is (2, 2), and clicking it
        // asks for its list.
        p.step("reopen and go to the chunk map", () -> p.command("chiseledblocks"), 10,
                () -> p.that("open", onScreen()));
        p.shot("click the Chunk map tab", () -> click(p, "tab.map"), 10, () -> {
            AdminPayloads.MapResult map = AdminClient.lastMap();
            int total = 0;
            if (map != null) {
                // The map's counts are summed over all cells, which must equal the four carvings.
                for (int count : map.counts()) {
                    total += count;
                }
            }
            return p.eq("carved blocks on the map", total, 4);
        }, "ui_map");
        p.shot("click the oak carving's chunk", () -> click(p, "cell.2.2"), 10, () -> {
            AdminPayloads.FindResult listed = AdminClient.lastChunk();
            // The oak carving is the only carving in chunk (2, 2), so its list must hold exactly
            // one block.
            return p.eq("blocks listed for the chunk", listed == null ? -1 : listed.total(), 1);
        }, "ui_map_chunk");
        p.step("click TP in the chunk list", () -> click(p, "tp.chunk.0"), 20, () -> p.at(40.5, -59, 40.5));
    }

    /** The performance monitor end to end through real UI: open on the performance tab,
     * start a measured window, close the screen to play (carves land inside the window),
     * wait for the end, reopen and read the report — the block under work first — and TP
     * from the top-cost list. */
    private static void adminPerfScript(ClientPlaytest p) {
        p.step("back to the near blocks for a measurement", () -> p.command("tp @s 0.5 -60 0.5 0 30"), 20,
                () -> p.at(0.5, -60, 0.5));
        p.step("open the admin screen", () -> p.command("chiseledblocks"), 10, () -> p.that("open", onScreen()));
        p.step("click the Performance tab", () -> click(p, "tab.perf"), 5, () -> true);
        p.shot("click Start measuring", () -> click(p, "perf.toggle"), 10,
                () -> p.that("measurement running", AdminClient.perfRunning()), "ui_perf_running");

        // Work during the window: chisel strokes on the stone carving.
        p.step("close the screen to play", () -> p.tap(GLFW.GLFW_KEY_ESCAPE), 5, () -> p.that("closed", !onScreen()));
        // The strokes aim at STONE, which is why the report's first row must be STONE with at
        // least one stroke.
        for (int i = 0; i < 8; i++) {
            p.step("carve during the measurement " + (i + 1), () -> {
                p.look(new Vec3(STONE.getX() + 0.5, STONE.getY() + 0.25, STONE.getZ() + 0.02));
                p.attack();
            }, 4, () -> true);
        }
        // Wait out the measured window and check it really ended.
        p.step("the measurement ends", () -> {}, 200, () -> p.that("finished", !AdminClient.perfRunning()));

        p.shot("reopen: the report is in the Performance tab", () -> p.command("chiseledblocks"), 10, () -> {
            AdminPayloads.PerfReport report = AdminClient.lastPerfReport();
            if (report == null || report.rows().isEmpty()) {
                return p.that("no report", false);
            }
            AdminPayloads.PerfRow top = report.rows().get(0);
            p.note(String.format(Locale.ROOT,
                    "ui perf: %d ticks, %.1f us/t total, top block %s at %.1f us/t, %d chisel strokes",
                    report.ticks(), report.perTick(report.totalNanos()), top.pos().toShortString(),
                    report.perTick(top.totalNanos()), top.calls()[0]));
            // calls()[0] is read as the chisel stroke count, the same index the note above prints.
            return p.that("screen open", onScreen()) && p.eq("window ticks", report.ticks(), 200)
                    && p.that("the carved block is first, with its strokes",
                            top.pos().equals(STONE) && top.calls()[0] > 0L);
        }, "ui_perf");
        // The top-cost row TPs like the search rows and the chunk rows.
        p.step("click TP on the costliest block", () -> click(p, "tp.perf.0"), 20,
                () -> p.at(STONE.getX() + 0.5, STONE.getY() + 1, STONE.getZ() + 0.5));
    }

    private static void carve(ServerLevel level, BlockPos pos, Block bottom, @Nullable Block top) {
        // The bottom fill covers 16 × 8 × 16 = 2048 pixels, half of the 4096 in a block. The
        // optional top is an 8 × 8 × 8 = 512 pixel cube centred on it, so a two-material carving
        // holds 2560 pixels.
        PixelGridBuilder builder = new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, Materials.id(bottom.defaultBlockState()));
        if (top != null) {
            builder.fill(4, 8, 4, 12, 16, 12, Materials.id(top.defaultBlockState()));
        }
        PixelGrid grid = builder.build();
        level.setBlockAndUpdate(pos, ChiseledBlocksRegistries.CHISELED_BLOCK.get().defaultBlockState());
        if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity be) {
            be.setGrid(grid);
            // setBlockAndUpdate sends the new state before the grid is set, so this second update
            // (neighbours plus clients) is what carries the grid to the client.
            level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), Block.UPDATE_ALL);
        }
    }
}
