/*
 * Runs in-world game tests of the carving system against an empty structure, mostly around the
 * block at TARGET. Each test sets up blocks, a player and held items, then calls the mod's real
 * entry points: ChiselLogic.chisel, ShapePlacement.place, item useOn, EditHistory undo and redo,
 * and block entity save, load and drops. It then asserts on the resulting grid, the inventory, bag
 * contents or tool damage. The private helpers share the setup: creative and survival build a
 * player standing near TARGET with an iron chisel, placeCarved installs a grid directly, and
 * bitsInInventory, filledAt and bitOf read results or convert coordinates. Checks that must wait
 * for work finished at the end of a tick run inside runAfterDelay(1L, ...), and each test ends
 * with helper.succeed().
 */
package com.drarovo.chiseledblocks.gametest;

import com.mojang.authlib.GameProfile;
import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.block.ChiseledBlock;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.GridNbt;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.compat.cnb.ChiselsAndBitsImport;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.edit.ChiselLogic;
import com.drarovo.chiseledblocks.edit.EditHistory;
import com.drarovo.chiseledblocks.edit.PixelInventory;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.edit.ShapePlacement;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.CreativePixelBagItem;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.network.GridDeltaPayload;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.drarovo.chiseledblocks.registry.ChiseledItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chiseledblocks")
@PrefixGameTestTemplate(false)
public final class CarvingGameTests {
    /**
     * Every test runs in this structure, so only blocks a test sets itself are present; that is
     * why checks such as air at TARGET.above() or TARGET.east(2) hold before anything is placed
     * there.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Relative to the test structure: helper.setBlock, getBlockEntity and the assert calls take it
     * as is, while mod code and world reads get helper.absolutePos(TARGET). The margin of two
     * leaves room for TARGET.above() and TARGET.east(2).
     */
    private static final BlockPos TARGET = new BlockPos(2, 2, 2);

    /**
     * Material id of plain stone as stored in grid cells; grid.get(...) returns such ints, so
     * tests compare against this value rather than a BlockState.
     */
    private static final int STONE = Materials.id(Blocks.STONE.defaultBlockState());

    private CarvingGameTests() {}

    /**
     * Uses the helper's mock server player, which the tests pick where bits are neither paid nor
     * given. For example, a line of 48 bits is placed with only one bit held. The distance goes to
     * equip: 1.5D is within reach and 20.0D is not.
     */
    private static ServerPlayer creative(final GameTestHelper helper, final double distance) {
        final ServerPlayer player = helper.makeMockServerPlayerInLevel();
        equip(helper, player, distance);
        return player;
    }

    /**
     * A FakePlayer with a fresh random UUID on each call, so each test gets its own player
     * identity; it stands 1.5 blocks away, and tests use it where bits are paid, given back and
     * tool durability is worn.
     */
    private static ServerPlayer survival(final GameTestHelper helper) {
        final FakePlayer player =
                new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "chiseledblocks-test"));
        equip(helper, player, 1.5D);
        return player;
    }

    /**
     * Converts TARGET to world coordinates and puts the player at the block's x centre and floor
     * height, distance blocks toward negative z. Example: target (10, 5, 20) with 1.5 gives (10.5,
     * 5.0, 18.5).
     */
    private static void equip(final GameTestHelper helper, final ServerPlayer player, final double distance) {
        final BlockPos target = helper.absolutePos(TARGET);
        player.moveTo(target.getX() + 0.5D, target.getY(), target.getZ() - distance);
        // Replaces whatever the main hand held, so tests that need bits, a pattern, a wrench or a
        // saw set the hand again after creating the player.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
    }

    /**
     * Writes the settings component onto the stack now in the main hand, so it must be called
     * after creative or survival; equip puts a new chisel stack there and would discard earlier
     * settings. For CUBE the size is the cube's edge in bits: 4 removes 4 x 4 x 4 = 64 bits, 2
     * removes 8.
     */
    private static void setMode(final ServerPlayer player, final ChiselMode mode, final int size) {
        player.getMainHandItem()
                .set(ChiseledBlocksComponents.CHISEL_SETTINGS.get(), new ChiselSettings(mode, size));
    }

    /** Places a carved block with @p grid directly, bypassing the chisel. */
    private static ChiseledBlockEntity placeCarved(final GameTestHelper helper, final PixelGrid grid) {
        // The block has to be set first: its block entity is fetched right after and cast, which
        // only works once the carved block is in place.
        helper.setBlock(TARGET, ChiseledBlocksRegistries.CHISELED_BLOCK.get());
        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // Whatever grid the new entity started with is replaced; the entity is returned so callers
        // can edit it or compare grid identity later.
        carved.setGrid(grid);
        return carved;
    }

    /**
     * Sums loose PixelItem stacks of one material over every inventory slot; bits held inside a
     * bag are not counted, which lets tests tell bits routed into a bag from bits dropped loose
     * into the inventory.
     */
    private static int bitsInInventory(final ServerPlayer player, final BlockState material) {
        int total = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            final ItemStack stack = player.getInventory().getItem(slot);
            // Material states are compared by reference, so only the exact BlockState passed in
            // matches; every caller passes a block's default state.
            if (stack.getItem() instanceof PixelItem && PixelItem.material(stack) == material) {
                total += stack.getCount();
            }
        }
        return total;
    }

    @GameTest(template = TEMPLATE)
    public static void chiselConvertsPlainBlock(final GameTestHelper helper) {
        // A vanilla stone block, not a carved one, is the starting point: the stroke must swap it
        // for the carved block before removing anything.
        helper.setBlock(TARGET, Blocks.STONE);
        // The top, far corner voxel; any single voxel would do, as the count check below only
        // needs one bit gone.
        final int voxel = PixelGrid.index(15, 15, 15);
        ChiselLogic.chisel(creative(helper, 1.5D), helper.absolutePos(TARGET), voxel, Face.UP);

        helper.assertBlockPresent(ChiseledBlocksRegistries.CHISELED_BLOCK.get(), TARGET);
        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        helper.assertTrue(carved.getGrid().get(voxel) == PixelGrid.AIR, "chiseled bit should be air");
        // A full grid is 16 x 16 x 16 = 4096 bits, so 4095 means the conversion filled every cell
        // with stone and removed exactly the one hit bit.
        helper.assertTrue(carved.getGrid().filledCount() == 4095, "exactly one bit removed");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void editsApplyOncePerTickWithinBudget(final GameTestHelper helper) {
        // All six strokes hit the top layer of the same block, at x 0 to 5 with z 0, so they never
        // overlap and each would remove a different bit.
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = creative(helper, 1.5D);
        final BlockPos target = helper.absolutePos(TARGET);

        // Six strokes in one tick: the per-tick budget caps how many are applied.
        for (int x = 0; x < 6; x++) {
            ChiselLogic.chisel(player, target, PixelGrid.index(x, 15, 0), Face.UP);
        }

        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // Right after the loop only one bit is gone: the first stroke, which converts the block,
        // shows at once, and the rest are not yet in the grid.
        helper.assertTrue(carved.getGrid().filledCount() == 4095, "only the conversion is visible before the tick ends");

        // One tick later 4096 - 4092 = 4 bits are gone, counting the converting stroke, so two of
        // the six strokes have not been applied by then; the message reports the removed count
        // from VOLUME.
        helper.runAfterDelay(1L, () -> {
            helper.assertTrue(
                    carved.getGrid().filledCount() == 4092,
                    "expected 4 bits removed, got " + (PixelGrid.VOLUME - carved.getGrid().filledCount()));
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void cubeModeRemovesAlignedCube(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = creative(helper, 1.5D);
        setMode(player, ChiselMode.CUBE, 4);
        // The hit voxel (5, 13, 6) is not a cube corner: rounding 5, 13 and 6 down to multiples of
        // 4 gives the corner (4, 12, 4) that the checks below rely on.
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(5, 13, 6), Face.UP);

        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // 4 x 4 x 4 = 64 bits must go, no more and no fewer.
        helper.assertTrue(carved.getGrid().filledCount() == PixelGrid.VOLUME - 64, "a 4x4x4 cube is removed");
        // Aligned to the size grid: x 4-7, z 4-7, y 12-15 - whatever was hit.
        helper.assertTrue(carved.getGrid().get(4, 12, 4) == PixelGrid.AIR, "cube is aligned on the size grid");
        // x 8 is the first voxel past the cube's x range 4 to 7, so it must still be stone.
        helper.assertTrue(carved.getGrid().get(8, 12, 4) == STONE, "cube does not overflow");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void playerOutOfReachIsRefused(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        // At 20 blocks the player is out of reach, so the stroke is refused before any conversion
        // and the block is still plain stone; voxel 0 and the face do not matter here.
        ChiselLogic.chisel(creative(helper, 20.0D), helper.absolutePos(TARGET), 0, Face.UP);
        helper.assertBlockPresent(Blocks.STONE, TARGET);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void refusedStrokeOfAFakePlayerDoesNotThrow(final GameTestHelper helper) {
        // A stroke must be safe for any ServerPlayer, and a refusal must leave
        // the grid untouched.
        placeCarved(helper, STONE_SLAB);
        // A FakePlayer that equip never moved: it is placed by hand 30 blocks east of TARGET, far
        // outside reach, but holds an iron chisel like the other players.
        final FakePlayer machine = new FakePlayer(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "chiseledblocks-machine"));
        machine.moveTo(helper.absolutePos(TARGET).getX() + 30,
                helper.absolutePos(TARGET).getY(),
                helper.absolutePos(TARGET).getZ());
        machine.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));

        // A stroke at voxel 0 of the carved slab; the bottom layer is stone there, so a stroke
        // that went through would change the grid.
        ChiselLogic.chisel(machine, helper.absolutePos(TARGET), 0, Face.UP);

        // STONE_SLAB is a static field further down, built at class initialisation, so it exists
        // before any test runs; equals compares content.
        helper.assertTrue(((ChiseledBlockEntity) helper.getBlockEntity(TARGET)).getGrid().equals(STONE_SLAB),
                "the stroke was refused");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void ironChiselCannotCutObsidian(final GameTestHelper helper) {
        // Obsidian is placed as a plain block, so any accepted stroke would have turned it into a
        // carved block.
        helper.setBlock(TARGET, Blocks.OBSIDIAN);
        // A survival player with the iron chisel: the stroke is refused and the block stays plain
        // obsidian.
        ChiselLogic.chisel(survival(helper), helper.absolutePos(TARGET), 0, Face.UP);
        helper.assertBlockPresent(Blocks.OBSIDIAN, TARGET);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void survivalChiselGivesBitsAndWearsTheTool(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // CUBE size 2 at the corner (0, 15, 0) covers x 0 to 1, y 14 to 15 and z 0 to 1: 8 bits.
        setMode(player, ChiselMode.CUBE, 2);
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(0, 15, 0), Face.UP);

        final BlockState stone = Blocks.STONE.defaultBlockState();
        // The 8 removed bits end up as loose stone bits, since this player has no bag.
        helper.assertTrue(bitsInInventory(player, stone) == 8, "8 stone bits given");
        // Damage 1 after a stroke that removed 8 bits: wear counts strokes, not bits.
        helper.assertTrue(player.getMainHandItem().getDamageValue() == 1, "one use of durability per stroke");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void bitBagCollectsChiseledBits(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        final ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        // The bag sits in slot 5 so the chisel stays in the main hand; the removed bits must be
        // routed into it.
        player.getInventory().setItem(5, bag);
        setMode(player, ChiselMode.CUBE, 4);

        // CUBE size 4 at (0, 15, 0) removes the 4 x 4 x 4 = 64 bits at x 0 to 3, y 12 to 15 and z
        // 0 to 3.
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(0, 15, 0), Face.UP);

        // The bag's contents are read from the same stack object that was put into slot 5.
        helper.assertTrue(PixelBagItem.contents(bag).count(Blocks.STONE.defaultBlockState()) == 64, "64 bits in the bag");
        helper.assertTrue(bitsInInventory(player, Blocks.STONE.defaultBlockState()) == 0, "nothing loose in the inventory");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void creativeBagSwallowsChiseledBitsAndRemembersTheMaterial(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // A creative bag in the inventory, not in the hand, the same way as the normal bag test
        // above.
        final ItemStack bag = new ItemStack(ChiseledBlocksRegistries.CREATIVE_PIXEL_BAG.get());
        player.getInventory().setItem(5, bag);
        setMode(player, ChiselMode.CUBE, 4);

        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(0, 15, 0), Face.UP);

        helper.assertTrue(bitsInInventory(player, Blocks.STONE.defaultBlockState()) == 0, "the chiseled bits are swallowed");
        // Only checks that stone is now listed in the bag, not how many bits were added.
        helper.assertTrue(PixelBagItem.contents(bag).count(Blocks.STONE.defaultBlockState()) > 0, "stone is now in its list");

        // It pays for any material - a whole block's worth at once.
        helper.assertTrue(PixelInventory.count(player, Blocks.DIAMOND_BLOCK.defaultBlockState()) >= CreativePixelBagItem.INFINITE,
                "it pays for any material");
        // take returns how many bits it actually took; asking for a whole grid of 4096 must return
        // all of them.
        helper.assertTrue(PixelInventory.take(player, Blocks.DIAMOND_BLOCK.defaultBlockState(), PixelGrid.VOLUME) == PixelGrid.VOLUME,
                "a whole block of diamond can be taken");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void creativeBagPlacesWithoutRunningOut(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        final ItemStack bag = new ItemStack(ChiseledBlocksRegistries.CREATIVE_PIXEL_BAG.get());
        // pick sets gold as the material this bag places; the bag is then held and used like a
        // stack of bits.
        CreativePixelBagItem.pick(bag, Blocks.GOLD_BLOCK.defaultBlockState());
        player.setItemInHand(InteractionHand.MAIN_HAND, bag);
        // Snapshot of the contents after picking gold; compared with equals at the end, so any
        // change to counts or listed materials fails.
        final BagContents before = PixelBagItem.contents(bag);

        final BlockPos target = helper.absolutePos(TARGET);
        for (int i = 0; i < 3; i++) {
            // Clicks on the stone's top face at x 0.1, 0.4 and 0.7 of the block; at 16 bits per
            // block, 0.4 x 16 = 6.4 gives bit column 6, so the three clicks land on three
            // different bits in the block above.
            final Vec3 click = new Vec3(target.getX() + 0.1D + i * 0.3D, target.getY() + 1.0D, target.getZ() + 0.5D);
            player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                    new BlockHitResult(click, Direction.UP, target, false)));
        }

        // The placed grid is checked one tick after the clicks.
        helper.runAfterDelay(1L, () -> {
            final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET.above());
            helper.assertTrue(carved.getGrid().filledCount() == 3, "three gold bits placed in survival: " + carved.getGrid().filledCount());
            // Placing three bits must leave the bag equal to the snapshot: nothing is taken from
            // it.
            helper.assertTrue(PixelBagItem.contents(bag).equals(before), "the bag is unchanged");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void creativeBagHasNoRecipe(final GameTestHelper helper) {
        // Scans every loaded recipe's result; getResultItem needs registry access to build the
        // result stack.
        final boolean craftable = helper.getLevel().getRecipeManager().getRecipes().stream()
                .anyMatch(recipe -> recipe.value().getResultItem(helper.getLevel().registryAccess())
                        .is(ChiseledBlocksRegistries.CREATIVE_PIXEL_BAG.get()));
        helper.assertFalse(craftable, "no recipe makes the creative bit bag");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void chiseledblocksAloneCannotMassProduceBits(final GameTestHelper helper) {
        // Only guards Chiseled Blocks' own content, not that of other mods.
        final List<String> machines = BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals("chiseledblocks")
                        && id.getPath().contains("mill"))
                .map(Object::toString)
                .toList();
        // The list of matches must be empty.
        helper.assertTrue(machines.isEmpty(), "no bit machine in Chiseled Blocks itself: " + machines);

        // Only recipes whose own id is in the chiseledblocks namespace are checked; any such
        // recipe whose result is a PixelItem fails the test.
        final boolean bitRecipe = helper.getLevel().getRecipeManager().getRecipes().stream()
                .filter(recipe -> recipe.id().getNamespace().equals("chiseledblocks"))
                .anyMatch(recipe -> recipe.value().getResultItem(helper.getLevel().registryAccess())
                        .getItem() instanceof PixelItem);
        helper.assertFalse(bitRecipe, "no Chiseled Blocks recipe makes bits: they come from the chisel");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void bitsGoBackIntoTheBag(final GameTestHelper helper) {
        final ServerPlayer player = survival(helper);
        final BlockState stone = Blocks.STONE.defaultBlockState();
        final ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        // Two slots give the click handlers real Slot objects to work on: slot 0 holds the bag,
        // slot 1 a stack of 40 stone bits.
        final net.minecraft.world.SimpleContainer container = new net.minecraft.world.SimpleContainer(2);
        container.setItem(0, bag);
        container.setItem(1, PixelItem.of(stone, 40));
        // The bag's item is needed to call its click handlers directly, as the inventory screen
        // would.
        final PixelBagItem bagItem = (PixelBagItem) bag.getItem();

        // Right click on the bag with a loose stack: the whole stack goes in.
        final ItemStack cursor = PixelItem.of(stone, 24);
        // Bag in a slot, 24 bits on the cursor, right click (SECONDARY); the cursor stack is
        // passed as is, and SlotAccess.NULL gives no other cursor access.
        bagItem.overrideOtherStackedOnMe(bag, cursor,
                new net.minecraft.world.inventory.Slot(container, 0, 0, 0),
                net.minecraft.world.inventory.ClickAction.SECONDARY, player,
                net.minecraft.world.entity.SlotAccess.NULL);
        // cursor.isEmpty() shows the handler shrank the passed stack itself, and all 24 bits are
        // now in the bag.
        helper.assertTrue(cursor.isEmpty() && PixelBagItem.contents(bag).count(stone) == 24, "24 bits put in from the cursor");

        // Right click a slot with the bag: the whole stack in that slot goes in.
        bagItem.overrideStackedOnOther(bag,
                new net.minecraft.world.inventory.Slot(container, 1, 0, 0),
                net.minecraft.world.inventory.ClickAction.SECONDARY, player);
        // 24 from the cursor plus the 40 in slot 1 makes 64, and slot 1 is emptied.
        helper.assertTrue(container.getItem(1).isEmpty() && PixelBagItem.contents(bag).count(stone) == 64,
                "the stack of 40 taken in");

        // Picking the bits up takes them in automatically.
        player.getInventory().setItem(5, bag);
        // The bag is now in the player's slot 5, and 16 more loose bits are dropped at the
        // player's feet.
        final net.minecraft.world.entity.item.ItemEntity loose = new net.minecraft.world.entity.item.ItemEntity(
                helper.getLevel(), player.getX(), player.getY(), player.getZ(), PixelItem.of(stone, 16));
        // Without clearing the pickup delay a fresh item entity cannot be picked up, and
        // playerTouch would do nothing.
        loose.setNoPickUpDelay();
        helper.getLevel().addFreshEntity(loose);
        // playerTouch is called directly instead of waiting for the entity to tick and touch the
        // player.
        loose.playerTouch(player);

        // 64 + 16 = 80: the picked-up bits went into the bag.
        helper.assertTrue(PixelBagItem.contents(bag).count(stone) == 80, "picked up into the bag: " + PixelBagItem.contents(bag).count(stone));
        helper.assertTrue(bitsInInventory(player, stone) == 0, "nothing loose in the inventory");
        helper.succeed();
    }

    /** The absolute bit position @p x,@p y,@p z of the block @p relative. */
    private static int[] bitOf(final GameTestHelper helper, final BlockPos relative, final int x, final int y, final int z) {
        // ShapePlacement takes absolute bit coordinates, so a shape can span several blocks.
        final BlockPos pos = helper.absolutePos(relative);
        // Block coordinate times 16 plus the in-block offset: block x 5 with bit x 3 gives 5 x 16
        // + 3 = 83.
        return new int[]{pos.getX() * 16 + x, pos.getY() * 16 + y, pos.getZ() * 16 + z};
    }

    private static int filledAt(final GameTestHelper helper, final BlockPos relative) {
        // Reads the world at the absolute position; anything that is not a carved block, such as
        // air, counts as 0, so sums over untouched blocks stay right.
        return helper.getLevel().getBlockEntity(helper.absolutePos(relative)) instanceof ChiseledBlockEntity carved
                ? carved.getGrid().filledCount() : 0;
    }

    @GameTest(template = TEMPLATE)
    public static void lineCrossesBlocksAndUndoesAsOne(final GameTestHelper helper) {
        final ServerPlayer player = creative(helper, 1.5D);
        // A creative player holding a single stone bit; the 48-bit line below still completes.
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(Blocks.STONE.defaultBlockState(), 1));

        // From bit x 0 of TARGET to bit x 15 of TARGET.east(2), both at y 3 and z 8: a straight
        // row through three blocks of 16 bits each.
        ShapePlacement.place(player, PlacementMode.LINE,
                bitOf(helper, TARGET, 0, 3, 8), bitOf(helper, TARGET.east(2), 15, 3, 8), 1);

        // Three blocks, 48 pixels - and one undo reverses all of it.
        final int total = filledAt(helper, TARGET) + filledAt(helper, TARGET.east())
                + filledAt(helper, TARGET.east(2));
        // 3 x 16 = 48, counted across the three blocks with filledAt.
        helper.assertTrue(total == 48, "a 48 pixel line over three blocks: " + total);
        // The changes to all three blocks form a single history entry.
        helper.assertTrue(EditHistory.of(player).undoSize() == 1, "one action for the three blocks");

        // The three blocks held nothing before the line, so the one undo must leave all three as
        // air.
        EditHistory.undo(player);
        helper.assertBlockPresent(Blocks.AIR, TARGET);
        helper.assertBlockPresent(Blocks.AIR, TARGET.east());
        helper.assertBlockPresent(Blocks.AIR, TARGET.east(2));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void planeStaysOnTheFirstLayer(final GameTestHelper helper) {
        final ServerPlayer player = creative(helper, 1.5D);
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(Blocks.OAK_PLANKS.defaultBlockState(), 1));

        // From (0, 0, 0) to (15, 9, 15) in the same block: PLANE keeps the first corner's y layer
        // and does not rise to y 9, giving 16 x 16 = 256 bits at y 0.
        ShapePlacement.place(player, PlacementMode.PLANE,
                bitOf(helper, TARGET, 0, 0, 0), bitOf(helper, TARGET, 15, 9, 15), 1);

        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // Exactly one layer: 256 bits.
        helper.assertTrue(carved.getGrid().filledCount() == 256, "a full 16 x 16 layer: " + carved.getGrid().filledCount());
        // Set at y 0 and empty at y 1 in the same column shows the plane did not grow upward.
        helper.assertTrue(carved.getGrid().get(4, 0, 4) != PixelGrid.AIR && carved.getGrid().get(4, 1, 4) == PixelGrid.AIR, "only the bottom layer");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void survivalBoxNeedsEnoughBits(final GameTestHelper helper) {
        final ServerPlayer player = survival(helper);
        final BlockState stone = Blocks.STONE.defaultBlockState();
        // 20 stone bits in hand, fewer than the 3 x 3 x 3 = 27 the box needs.
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(stone, 20));
        final int[] from = bitOf(helper, TARGET, 0, 0, 0);
        final int[] to = bitOf(helper, TARGET, 2, 2, 2);

        // A 3 x 3 x 3 box is 27 bits - with 20 in hand it does not start.
        ShapePlacement.place(player, PlacementMode.BOX, from, to, 1);
        // Nothing is placed and nothing is taken: the whole cost of 27 is checked before any bit
        // is set.
        helper.assertBlockPresent(Blocks.AIR, TARGET);
        helper.assertTrue(bitsInInventory(player, stone) == 20, "nothing spent when 27 bits are needed and 20 held");

        // A fresh stack of 64 replaces the 20 in hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(stone, 64));
        // The second attempt runs one tick later, with the same corners.
        helper.runAfterDelay(1L, () -> {
            ShapePlacement.place(player, PlacementMode.BOX, from, to, 1);
            // The box is complete at 27 bits, and 64 - 27 = 37 bits are left.
            helper.assertTrue(filledAt(helper, TARGET) == 27, "a 3 x 3 x 3 box placed");
            helper.assertTrue(bitsInInventory(player, stone) == 64 - 27, "27 bits spent");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void bitBagHoldsSixtyFourMaterials(final GameTestHelper helper) {
        // add returns a new BagContents, so the loop reassigns contents on each material added.
        BagContents contents = BagContents.EMPTY;
        int added = 0;
        // Walks the block registry in order and uses each block's default state as a material.
        for (final net.minecraft.world.level.block.Block block :
                net.minecraft.core.registries.BuiltInRegistries.BLOCK) {
            final BlockState state = block.defaultBlockState();
            // Once MAX_TYPES materials are held, the next block is probed: a new material must get
            // room 0, and only a state already held may have room. If the registry runs out first,
            // this probe never runs and the size check below fails.
            if (added == BagContents.MAX_TYPES) {
                helper.assertTrue(contents.room(state, 10) == 0 || contents.count(state) > 0,
                        "no room for a 65th material");
                break;
            }
            // Blocks that are not valid materials, or whose state is already held, are skipped
            // without counting.
            if (Materials.isValidMaterial(state) && contents.count(state) == 0) {
                // 10 bits per material is enough to list it.
                contents = contents.add(state, 10);
                added++;
            }
        }
        // The bag must end up with exactly MAX_TYPES distinct materials.
        helper.assertTrue(contents.entries().size() == BagContents.MAX_TYPES, "64 materials held: " + contents.entries().size());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void bitPlacedOnBlockTopCreatesCarvedBlock(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // Three planks bits in hand; one is expected to be used.
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(Blocks.OAK_PLANKS.defaultBlockState(), 3));

        final BlockPos target = helper.absolutePos(TARGET);
        // Click at the centre of the stone's top face: x and z at 0.5 of the block map to bit 8,
        // and the top face places into the block above at y 0.
        final Vec3 click = new Vec3(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(click, Direction.UP, target, false)));

        final BlockPos above = TARGET.above();
        // The stone is untouched; a new carved block appears above it.
        helper.assertBlockPresent(ChiseledBlocksRegistries.CHISELED_BLOCK.get(), above);
        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(above);
        // Bit (8, 0, 8) is the bottom-centre bit of the new block, right over the click.
        helper.assertTrue(carved.getGrid().get(8, 0, 8) == Materials.id(Blocks.OAK_PLANKS.defaultBlockState()),
                "the bit sits on the clicked face");
        helper.assertTrue(carved.getGrid().filledCount() == 1, "exactly one bit placed");
        // 3 - 1 = 2 bits left in hand.
        helper.assertTrue(player.getMainHandItem().getCount() == 2, "one bit consumed");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void undoAndRedoAChiselStroke(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = creative(helper, 1.5D);

        // Removes bit (1, 15, 1) from the top layer, converting the stone as in the first test.
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(1, 15, 1), Face.UP);
        helper.assertBlockPresent(ChiseledBlocksRegistries.CHISELED_BLOCK.get(), TARGET);

        // Undo restores the original plain stone block, not a full carved grid.
        EditHistory.undo(player);
        helper.assertBlockPresent(Blocks.STONE, TARGET);

        // Redo converts the block again and repeats the same removal.
        EditHistory.redo(player);
        helper.assertBlockPresent(ChiseledBlocksRegistries.CHISELED_BLOCK.get(), TARGET);
        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // 4095 again: only the same one bit is gone.
        helper.assertTrue(carved.getGrid().filledCount() == 4095, "redo removes the same bit again");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void survivalUndoTakesTheBitsBack(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // CUBE size 2 at (0, 15, 0) removes 8 bits, given to this survival player.
        setMode(player, ChiselMode.CUBE, 2);

        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(0, 15, 0), Face.UP);
        final net.minecraft.world.level.block.state.BlockState stone = Blocks.STONE.defaultBlockState();
        helper.assertTrue(bitsInInventory(player, stone) == 8, "8 bits gained");

        // Undo puts the 8 bits back into the block, takes them from the inventory, and returns the
        // block to plain stone.
        EditHistory.undo(player);
        helper.assertBlockPresent(Blocks.STONE, TARGET);
        // No stone bits remain loose in the inventory.
        helper.assertTrue(bitsInInventory(player, stone) == 0, "the 8 bits went back into the block");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void survivalUndoNeedsTheBits(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        setMode(player, ChiselMode.CUBE, 2);
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(0, 15, 0), Face.UP);

        // The bits are gone meanwhile: the undo must not be free.
        PixelInventory.take(player, Blocks.STONE.defaultBlockState(), 8);
        // The player cannot pay the 8 bits back, so the undo is refused and the block stays
        // carved.
        EditHistory.undo(player);
        helper.assertBlockPresent(ChiseledBlocksRegistries.CHISELED_BLOCK.get(), TARGET);
        // A refused undo keeps its entry (still 1), unlike an outdated one, which is dropped in
        // the next test.
        helper.assertTrue(EditHistory.of(player).undoSize() == 1, "the step stays available");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void undoNeverOverwritesALaterChange(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = creative(helper, 1.5D);
        // Voxel 0 is the bottom corner; the stroke converts the stone into a carved block.
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), 0, Face.UP);

        // Someone else changed the block: undoing now would destroy their work.
        helper.setBlock(TARGET, Blocks.DIRT);
        // The block at TARGET is now dirt and no longer matches the recorded step; the undo leaves
        // the dirt as it is.
        EditHistory.undo(player);
        helper.assertBlockPresent(Blocks.DIRT, TARGET);
        // The outdated entry is removed (size 0), not kept as after a refused undo.
        helper.assertTrue(EditHistory.of(player).undoSize() == 0, "the outdated step is dropped");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void undoingAPlacementGivesTheBitBack(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // Three planks bits, the same setup as bitPlacedOnBlockTopCreatesCarvedBlock.
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(Blocks.OAK_PLANKS.defaultBlockState(), 3));

        final BlockPos target = helper.absolutePos(TARGET);
        final Vec3 click = new Vec3(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D);
        // Places one bit at (8, 0, 8) in the block above, leaving 2 in hand.
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(click, Direction.UP, target, false)));

        // Undo removes the placed bit, and the block above becomes air again.
        EditHistory.undo(player);
        helper.assertBlockPresent(Blocks.AIR, TARGET.above());
        // The undo returns the bit, so the player is back to 3.
        helper.assertTrue(bitsInInventory(player, Blocks.OAK_PLANKS.defaultBlockState()) == 3, "the bit is back");
        helper.succeed();
    }

    /**
     * fill takes exclusive end coordinates: x 0 to 15, y 0 to 7 and z 0 to 15, 16 x 8 x 16 = 2048
     * stone bits, leaving the upper half air. Several tests share it and compare against it with
     * equals.
     */
    private static final PixelGrid STONE_SLAB =
            new PixelGridBuilder().fill(0, 0, 0, 16, 8, 16, STONE).build();

    /** Uses the item in the main hand on the top of the block at @p relative. */
    private static void useOnTop(final ServerPlayer player, final GameTestHelper helper, final BlockPos relative) {
        // Clicks the centre of the top face of the block at relative, as in the placement tests
        // above.
        final BlockPos target = helper.absolutePos(relative);
        // y + 1.0 lies on the top face; the false flag marks the hit as not inside the block.
        final Vec3 click = new Vec3(target.getX() + 0.5D, target.getY() + 1.0D, target.getZ() + 0.5D);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(click, Direction.UP, target, false)));
    }

    @GameTest(template = TEMPLATE)
    public static void blankPatternCopiesACarving(final GameTestHelper helper) {
        // The slab is put in place as a carved block directly, without using a chisel.
        placeCarved(helper, STONE_SLAB);
        final ServerPlayer player = survival(helper);
        // A blank pattern in the main hand of a survival player.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ChiseledBlocksRegistries.BLANK_PATTERN.get()));

        useOnTop(player, helper, TARGET);

        // The hand is read again after use, since the blank pattern is swapped for a new pattern
        // stack.
        final ItemStack held = player.getMainHandItem();
        // The held item is now a pattern.
        helper.assertTrue(held.getItem() instanceof PatternItem, "the blank pattern became a pattern");
        helper.assertTrue(STONE_SLAB.equals(PatternItem.grid(held)), "the pattern holds the carving");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void positivePatternPrintsNextToTheClickedFace(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.DIRT);
        final ServerPlayer player = creative(helper, 1.5D);
        // A positive pattern of the slab, held by a creative player.
        player.setItemInHand(InteractionHand.MAIN_HAND, PatternItem.of(STONE_SLAB, PatternMode.POSITIVE));

        // Clicking the dirt's top face prints into the block above it.
        useOnTop(player, helper, TARGET);

        // The print lands in the neighbour across the clicked face, TARGET.above(), with the
        // slab's grid unchanged.
        final ChiseledBlockEntity printed = (ChiseledBlockEntity) helper.getBlockEntity(TARGET.above());
        helper.assertTrue(printed.getGrid().equals(STONE_SLAB), "the carving is printed above the clicked block");
        // The clicked dirt itself is not altered.
        helper.assertBlockPresent(Blocks.DIRT, TARGET);

        // One undo reverses the whole print.
        EditHistory.undo(player);
        // After the one undo the print's block is air again.
        helper.assertBlockPresent(Blocks.AIR, TARGET.above());
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void survivalPrintConsumesBitsOrRefuses(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.DIRT);
        final ServerPlayer player = survival(helper);
        player.setItemInHand(InteractionHand.MAIN_HAND, PatternItem.of(STONE_SLAB, PatternMode.POSITIVE));

        // 2048 stone bits needed, none held: nothing happens.
        useOnTop(player, helper, TARGET);
        // Without bits the print is refused as a whole: the block above stays air.
        helper.assertBlockPresent(Blocks.AIR, TARGET.above());

        // With a bag of stone in the inventory the print goes through.
        final ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        // 2048 + 10 leaves exactly 10 after a correct payment, so the check below proves the cost
        // is the slab's 2048 filled bits.
        PixelBagItem.setContents(bag, BagContents.EMPTY.add(Blocks.STONE.defaultBlockState(), 2048 + 10));
        player.getInventory().setItem(5, bag);
        // The same click again, now with the bag in slot 5.
        useOnTop(player, helper, TARGET);
        helper.assertBlockPresent(ChiseledBlocksRegistries.CHISELED_BLOCK.get(), TARGET.above());
        // 2058 - 2048 = 10 bits left in the bag.
        helper.assertTrue(PixelBagItem.contents(bag).count(Blocks.STONE.defaultBlockState()) == 10, "2048 bits used");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void negativePatternCarvesItsShape(final GameTestHelper helper) {
        // The lower half of the pattern is stone, the upper half air: carving
        // with it removes the lower half of the clicked block, and the removed
        // bits go into the bag.
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // The slab pattern in NEGATIVE mode; its filled cells mark which bits are cut.
        player.setItemInHand(InteractionHand.MAIN_HAND, PatternItem.of(STONE_SLAB, PatternMode.NEGATIVE));
        final ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        player.getInventory().setItem(5, bag);

        // Clicks the top face of the stone block, which is the block that gets carved.
        useOnTop(player, helper, TARGET);

        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // (0, 0, 0) lies in the lower half, so it is carved out.
        helper.assertTrue(carved.getGrid().get(0, 0, 0) == PixelGrid.AIR, "the bottom half is carved out");
        // y 8 is the first layer of the upper half, so it stays stone.
        helper.assertTrue(carved.getGrid().get(0, 8, 0) == STONE, "the top half stays");
        // 16 x 16 x 8 = 2048 removed bits end up in the bag.
        helper.assertTrue(PixelBagItem.contents(bag).count(Blocks.STONE.defaultBlockState()) == 16 * 16 * 8,
                "the carved bits are given");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void mirrorRepeatsAChiselStroke(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = creative(helper, 1.5D);
        // Sets X symmetry for this player on the server, before the stroke.
        PlayerSymmetry.setOnServer(player, Symmetry.X);

        // Removes (2, 15, 3) on the top layer.
        ChiselLogic.chisel(player, helper.absolutePos(TARGET), PixelGrid.index(2, 15, 3), Face.UP);

        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        helper.assertTrue(carved.getGrid().get(2, 15, 3) == PixelGrid.AIR, "the clicked bit is removed");
        // The X mirror maps x to 15 - x and keeps y and z: 15 - 2 = 13.
        helper.assertTrue(carved.getGrid().get(13, 15, 3) == PixelGrid.AIR, "its mirror image is removed too");
        // VOLUME - 2: only the clicked bit and its mirror image are removed.
        helper.assertTrue(carved.getGrid().filledCount() == PixelGrid.VOLUME - 2, "nothing else is touched");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void mirrorRepeatsAPlacementWithinTheBits(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        // XZ symmetry mirrors across both x and z, so one click gives up to four bits.
        PlayerSymmetry.setOnServer(player, Symmetry.XZ);
        player.setItemInHand(InteractionHand.MAIN_HAND, PixelItem.of(Blocks.OAK_PLANKS.defaultBlockState(), 3));

        final BlockPos target = helper.absolutePos(TARGET);
        // 0.1 of a block maps to bit 1 on x and z, so the bits are (1, 0, 1), (14, 0, 1), (1, 0,
        // 14) and (14, 0, 14), one more than the 3 held.
        final Vec3 click = new Vec3(target.getX() + 0.1D, target.getY() + 1.0D, target.getZ() + 0.1D);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(click, Direction.UP, target, false)));

        // The bits land in the block above the clicked stone.
        final ChiseledBlockEntity placed = (ChiseledBlockEntity) helper.getBlockEntity(TARGET.above());
        // Only the 3 held bits are placed, not all four positions.
        helper.assertTrue(placed.getGrid().filledCount() == 3, "only as many bits as held are placed");
        // The clicked bit takes one of the three bits, ahead of its mirror images.
        helper.assertTrue(placed.getGrid().get(1, 0, 1) != PixelGrid.AIR, "the clicked bit is placed first");
        helper.assertTrue(player.getMainHandItem().isEmpty(), "the 3 bits are used");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void wrenchTurnsACarving(final GameTestHelper helper) {
        // A planks bit at the north wall: one quarter turn moves it to the
        // east wall.
        final int planks = Materials.id(Blocks.OAK_PLANKS.defaultBlockState());
        // A stone floor at y 0 and one planks bit at (8, 3, 0), on the z = 0 wall.
        placeCarved(helper, new PixelGridBuilder()
                .fill(0, 0, 0, 16, 1, 16, STONE)
                .set(8, 3, 0, planks)
                .build());
        final ServerPlayer player = survival(helper);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ChiseledBlocksRegistries.WRENCH.get()));

        // A click on top without sneaking turns the carving.
        useOnTop(player, helper, TARGET);

        // The turned grid is checked one tick later.
        helper.runAfterDelay(1L, () -> {
            final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
            // A quarter turn maps (x, y, z) to (15 - z, y, x): (8, 3, 0) becomes (15, 3, 8); the
            // stone floor maps onto itself.
            helper.assertTrue(carved.getGrid().get(15, 3, 8) == planks, "a quarter turn moves north to east");
            helper.assertTrue(carved.getGrid().get(8, 3, 0) == PixelGrid.AIR, "the old place is empty");
            // One use of the wrench costs one durability point.
            helper.assertTrue(player.getMainHandItem().getDamageValue() == 1, "the wrench wears");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void sneakingWrenchMirrorsACarving(final GameTestHelper helper) {
        // Sneaking mirrors across the clicked face's axis: clicked on top, the
        // bottom layers flip to the top.
        placeCarved(helper, new PixelGridBuilder().fill(0, 0, 0, 16, 4, 16, STONE).build());
        // The grid placed above is stone at y 0 to 3.
        final ServerPlayer player = survival(helper);
        // Holding sneak makes the wrench mirror instead of turning.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ChiseledBlocksRegistries.WRENCH.get()));

        // A click on top, so the mirror works along the y axis.
        useOnTop(player, helper, TARGET);

        helper.runAfterDelay(1L, () -> {
            final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
            // The flip maps y to 15 - y: layers 0 to 3 become 12 to 15, so (0, 15, 0) is stone and
            // (0, 0, 0) is air.
            helper.assertTrue(carved.getGrid().get(0, 15, 0) == STONE
                    && carved.getGrid().get(0, 0, 0) == PixelGrid.AIR,
                    "mirrored upside down across the clicked face's axis");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void sawCutsASliceIntoAnItem(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = survival(helper);
        final ItemStack saw = new ItemStack(ChiseledBlocksRegistries.SAW.get());
        // The saw's thickness component set to 4 bits.
        saw.set(ChiseledBlocksComponents.SAW_THICKNESS.get(), 4);
        player.setItemInHand(InteractionHand.MAIN_HAND, saw);

        // A click on top cuts from the top face downward.
        useOnTop(player, helper, TARGET);

        final ChiseledBlockEntity carved = (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // 4 layers of 16 x 16 = 1024 bits are removed.
        helper.assertTrue(carved.getGrid().filledCount() == PixelGrid.VOLUME - 1024, "a 4 bit slice is cut from the top");
        // Layers y 12 to 15 are gone, and y 11 is now the highest stone.
        helper.assertTrue(carved.getGrid().get(0, 11, 0) == STONE && carved.getGrid().get(0, 12, 0) == PixelGrid.AIR,
                "the cut is at y 12");

        // The slice is given as a carved stone item that holds its grid.
        final ItemStack piece = player.getInventory().items.stream()
                .filter(stack -> stack.is(carvedStone())).findFirst().orElse(ItemStack.EMPTY);
        // If no carved stone item was found, piece is ItemStack.EMPTY and the grid reads as null,
        // which the check below covers.
        final PixelGrid sliceGrid = piece.get(ChiseledBlocksComponents.GRID.get());
        // The slice's own grid holds the same 1024 bits that were cut.
        helper.assertTrue(sliceGrid != null && sliceGrid.filledCount() == 1024, "the slice is given as a carved block");
        helper.succeed();
    }

    /**
     * Looks up the item at chiseled/stone in the mod's namespace; the same as carved("stone").
     */
    private static net.minecraft.world.item.Item carvedStone() {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                ChiseledBlocks.id("chiseled/stone"));
    }

    /**
     * Builds the item id chiseled/<path> in the mod's namespace, as used for each material's item.
     */
    private static net.minecraft.world.item.Item carved(final String path) {
        return net.minecraft.core.registries.BuiltInRegistries.ITEM.get(
                ChiseledBlocks.id("chiseled/" + path));
    }

    @GameTest(template = TEMPLATE)
    public static void carvableMaterialsHaveTheirOwnItem(final GameTestHelper helper) {
        // One item per carvable material.
        for (final String path : java.util.List.of(
                "stone", "oak_planks", "glass", "oak_log", "white_wool")) {
            // Each listed material must have a registered chiseled/<path> item.
            helper.assertTrue(net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(
                    ChiseledBlocks.id("chiseled/" + path)),
                    "chiseledblocks:chiseled/" + path + " exists");
        }
        // Chests and slabs are not carvable: no item.
        helper.assertFalse(net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(
                ChiseledBlocks.id("chiseled/chest")), "no item for chests");
        // Slabs, like chests, get no chiseled/ item.
        helper.assertFalse(net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(
                ChiseledBlocks.id("chiseled/oak_slab")), "no item for slabs");

        // The carved block itself keeps the generic item.
        helper.assertTrue(ChiseledBlocksRegistries.CHISELED_BLOCK.get().asItem()
                        == ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.get(),
                "the carved block's own item stays the generic one");

        // And the catalogue holds hundreds of materials.
        helper.assertTrue(ChiseledItems.all().size() > 300, "hundreds of materials: " + ChiseledItems.all().size());
        // More than 300 entries in ChiseledItems.all(); the actual count is in the message.
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void mainMaterialPicksTheItem(final GameTestHelper helper) {
        // Ten layers of planks under six of stone: the material with the most
        // bits picks the item.
        final int oak = Materials.id(Blocks.OAK_PLANKS.defaultBlockState());
        // 16 x 16 x 10 = 2560 oak bits against 16 x 16 x 6 = 1536 stone bits, so oak is the
        // material with the most bits.
        final PixelGrid grid = new PixelGridBuilder()
                .fill(0, 0, 0, 16, 10, 16, oak)
                .fill(0, 10, 0, 16, 16, 16, STONE)
                .build();
        placeCarved(helper, grid);

        // Pick block with the placed block.
        final BlockPos pos = helper.absolutePos(TARGET);
        // getCloneItemStack is called with a hit at the block centre on its top face and a null
        // player.
        final ItemStack picked = helper.getLevel().getBlockState(pos).getCloneItemStack(new BlockHitResult(
                pos.getCenter(), Direction.UP, pos, false), helper.getLevel(), pos, null);
        // The picked item is the oak planks item, not the stone one and not the generic carved
        // item.
        helper.assertTrue(picked.is(carved("oak_planks")),
                "pick block gives chiseledblocks:chiseled/oak_planks, got " + picked);
        // The picked stack carries a grid equal to the placed one.
        helper.assertTrue(grid.equals(picked.get(ChiseledBlocksComponents.GRID.get())), "with the carving");

        // And the rule itself: the dominant material decides.
        helper.assertTrue(ChiseledItems.itemFor(PixelGrid.filled(STONE).toBuilder().set(0, PixelGrid.AIR).build())
                == carved("stone"), "a stone carving is chiseledblocks:chiseled/stone");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void carvedItemTagHoldsEveryCarvedItem(final GameTestHelper helper) {
        // Tag key chiseledblocks:chiseled_blocks in the item registry.
        final net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag =
                net.minecraft.tags.TagKey.create(net.minecraft.core.registries.Registries.ITEM,
                        ChiseledBlocks.id("chiseled_blocks"));
        // Both the specific items and the generic one carry the tag.
        helper.assertTrue(new ItemStack(carved("stone")).is(tag), "carved stone is in #chiseledblocks:chiseled_blocks");
        // A second material's item carries the tag too.
        helper.assertTrue(new ItemStack(carved("glass")).is(tag), "carved glass is in #chiseledblocks:chiseled_blocks");
        // The generic carved item is also in the tag.
        helper.assertTrue(new ItemStack(ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.get()).is(tag),
                "the generic item is in the tag");
        // Plain blocks are not in it.
        helper.assertFalse(new ItemStack(Blocks.STONE).is(tag), "plain stone is not");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void materialItemWithoutCarvingPlacesItsExample(final GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        final ServerPlayer player = creative(helper, 1.5D);
        // A material item with no grid component, held by a creative player.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(carved("oak_planks")));

        // A click on top of the stone places into the block above.
        useOnTop(player, helper, TARGET);

        // The example step lands in the clicked face's neighbour cell.
        final ChiseledBlockEntity placed = (ChiseledBlockEntity) helper.getBlockEntity(TARGET.above());
        // 16 x 16 x 12 = 3072 bits land in the neighbour block.
        helper.assertTrue(placed.getGrid().filledCount() == 16 * 16 * 12,
                "the example step is placed: " + placed.getGrid().filledCount());
        // The placed bits use the item's material, oak planks.
        helper.assertTrue(placed.getGrid().contains(Materials.id(Blocks.OAK_PLANKS.defaultBlockState())),
                "in oak planks");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void genericCarvingInInventoryBecomesMaterialItem(final GameTestHelper helper) {
        final ServerPlayer player = survival(helper);
        // A generic carving in the inventory is turned into its material item.
        final ItemStack generic = new ItemStack(ChiseledBlocksRegistries.CHISELED_BLOCK_ITEM.get(), 3);
        // A full stone grid with voxel 0 emptied, so stone is the dominant material.
        final PixelGrid grid = PixelGrid.filled(STONE).toBuilder().set(0, PixelGrid.AIR).build();
        // The grid goes on a generic carved item stack of 3.
        generic.set(ChiseledBlocksComponents.GRID.get(), grid);
        // Written straight into the item list at slot 5.
        player.getInventory().items.set(5, generic);

        // One inventory tick runs the conversion; the world does not need to tick.
        player.getInventory().tick();

        final ItemStack after = player.getInventory().items.get(5);
        // The stack becomes carved stone, keeps its count of 3, and keeps a grid equal to the
        // original.
        helper.assertTrue(after.is(carvedStone()) && after.getCount() == 3
                        && grid.equals(after.get(ChiseledBlocksComponents.GRID.get())),
                "converted to 3 chiseledblocks:chiseled/stone with the same carving, got " + after);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void singleBitEditFitsInASmallPacket(final GameTestHelper helper) {
        // A delta for one bit: one index (3, 4, 5), one material id and a final int that is
        // encoded along with them; only the byte size is checked.
        final GridDeltaPayload delta =
                new GridDeltaPayload(helper.absolutePos(TARGET), new int[]{PixelGrid.index(3, 4, 5)},
                        new int[]{STONE}, 123_456_789);
        // An unpooled Netty buffer wrapped with registry access, as the codec needs.
        final net.minecraft.network.RegistryFriendlyByteBuf buffer = new net.minecraft.network.RegistryFriendlyByteBuf(
                io.netty.buffer.Unpooled.buffer(), helper.getLevel().registryAccess());
        // Encodes only the payload; packet headers are added on top below.
        GridDeltaPayload.CODEC.encode(buffer, delta);
        // The buffer holds the payload only: the channel id is counted as
        // framing on top of it.
        final int payloadBytes = buffer.readableBytes();
        // Framing counted as 2 plus the character count of the payload type id string.
        final int framing = 2 + GridDeltaPayload.TYPE.id().toString().length();
        final int total = payloadBytes + framing;
        // Logs the byte split so the size can be seen even when the test passes.
        ChiseledBlocks.LOGGER.info("[gametest] single bit edit: {} payload bytes + {} framing = {} bytes", payloadBytes, framing, total);
        // Payload plus framing must stay under 128 bytes.
        helper.assertTrue(total < 128, "a single bit edit takes " + total
                + " bytes, goal under 128");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void readsARealChiselsAndBitsBlock(final GameTestHelper helper) throws Exception {
        // A Chisels & Bits block of planks with a stone bit: line 1 is the
        // SNBT, line 2 the expected values, whose fifth field holds the
        // occupied bits as a hex BitSet.
        final java.util.List<String> fixture;
        // The fixture is read from the test resources; try-with-resources closes the stream after
        // reading.
        try (java.io.InputStream in = CarvingGameTests.class
                .getResourceAsStream("/chiseledblocks_test/cnb_planks_with_stone_bit.txt")) {
            // Decoded as UTF-8 and split into lines: index 0 and index 1 are used.
            fixture = new String(in.readAllBytes(),
                    java.nio.charset.StandardCharsets.UTF_8).lines().toList();
        }
        final net.minecraft.nbt.CompoundTag tag =
                net.minecraft.nbt.TagParser.parseTag(fixture.get(0));
        final String[] expected = fixture.get(1).split(" ");

        // Reads the tag into a PixelGrid using the level's registries; the result is checked for
        // null before any other assertion.
        final PixelGrid grid = ChiselsAndBitsImport.read(tag, helper.getLevel().registryAccess());
        helper.assertTrue(grid != null, "the data is read");
        // VOLUME - 3: exactly three bits are empty.
        helper.assertTrue(grid.filledCount() == PixelGrid.VOLUME - 3, "3 bits carved out");
        helper.assertTrue(grid.contains(Materials.id(Blocks.OAK_PLANKS.defaultBlockState())), "planks");
        helper.assertTrue(grid.contains(STONE), "the stone bit");
        // HexFormat turns the field into bytes, and BitSet.valueOf reads them little-endian: bit i
        // of the set is bit i % 8 of byte i / 8, matched against voxel index i.
        final java.util.BitSet occupied = java.util.BitSet.valueOf(
                java.util.HexFormat.of().parseHex(expected[4]));
        // Every voxel index is compared, in PixelGrid's own index order.
        for (int i = 0; i < PixelGrid.VOLUME; i++) {
            // A voxel's bit must be set exactly when the imported grid is filled there.
            helper.assertTrue(occupied.get(i) == (grid.get(i) != PixelGrid.AIR), "voxel " + i + " matches Chisels & Bits");
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void turnedBlockStateTurnsTheCarving(final GameTestHelper helper) {
        // Saved facing north, loaded facing east: the carving turns with the
        // block state.
        final PixelGrid north = new PixelGridBuilder()
                .fill(0, 0, 0, 16, 1, 16, STONE)
                .set(8, 3, 0, STONE)
                .build();
        // Placed with the block's default state; the tag is saved from that entity.
        final ChiseledBlockEntity original = placeCarved(helper, north);
        // Saves the entity's data without position or type metadata.
        final CompoundTag tag = original.saveWithoutMetadata(helper.getLevel().registryAccess());

        // The same block with FACING set to EAST.
        final BlockState east = ChiseledBlocksRegistries.CHISELED_BLOCK.get().defaultBlockState()
                .setValue(ChiseledBlock.FACING, Direction.EAST);
        // A new entity built only in memory with the east-facing state, not placed in the world.
        final ChiseledBlockEntity turned = new ChiseledBlockEntity(helper.absolutePos(TARGET), east);
        // Loading into the east-facing entity turns the grid to match its state.
        turned.loadWithComponents(tag, helper.getLevel().registryAccess());

        // The same quarter-turn mapping as the wrench: (8, 3, 0) becomes (15, 3, 8).
        helper.assertTrue(turned.getGrid().get(15, 3, 8) == STONE, "the carving turned with the block");
        // The old spot (8, 3, 0) is empty after the turn.
        helper.assertTrue(turned.getGrid().get(8, 3, 0) == PixelGrid.AIR, "nothing left at the old place");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void emptiedBlockBecomesAir(final GameTestHelper helper) {
        // A grid with only this one bit filled.
        final int voxel = PixelGrid.index(4, 4, 4);
        // Installed directly, so the carved block holds a single stone bit.
        final ChiseledBlockEntity carved = placeCarved(helper, new PixelGridBuilder().set(voxel, STONE).build());

        // Clears the last filled bit through the entity's edit call.
        carved.edit(editor -> editor.set(voxel, PixelGrid.AIR));

        // The block becomes air one tick later.
        helper.runAfterDelay(1L, () -> {
            // After one tick the carved block is gone and the position is air.
            helper.assertBlockPresent(Blocks.AIR, TARGET);
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void uniformBlockRevertsToPlainBlock(final GameTestHelper helper) {
        // A single gap in an otherwise stone grid.
        final int voxel = PixelGrid.index(7, 7, 7);
        // The grid is full of stone except voxel (7, 7, 7).
        final ChiseledBlockEntity carved = placeCarved(helper,
                PixelGrid.filled(STONE).toBuilder().set(voxel, PixelGrid.AIR).build());

        // Filling the gap makes every bit stone.
        carved.edit(editor -> editor.set(voxel, STONE));

        helper.runAfterDelay(1L, () -> {
            // A tick later the block is plain stone again.
            helper.assertBlockPresent(Blocks.STONE, TARGET);
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void brokenCarvedBlockDropsItsCarving(final GameTestHelper helper) {
        // The lower half filled with stone, the same shape as STONE_SLAB.
        final PixelGrid slab = new PixelGridBuilder().fill(0, 0, 0, 16, 8, 16, STONE).build();
        // The entity is kept so its grid can be compared by identity below.
        final ChiseledBlockEntity carved = placeCarved(helper, slab);
        final BlockPos pos = helper.absolutePos(TARGET);

        // Passing the block entity lets the drop carry the grid.
        final List<ItemStack> drops =
                Block.getDrops(helper.getLevel().getBlockState(pos), helper.getLevel(), pos, carved);
        // Exactly one stack is dropped.
        helper.assertTrue(drops.size() == 1, "one item dropped");

        // The drop is the item of the carving's material: carved stone.
        final ItemStack drop = drops.get(0);
        // The drop is the carved stone item, since stone fills the whole grid.
        helper.assertTrue(drop.is(carvedStone()), "the drop is the carved stone item");
        // The drop's grid component equals the placed grid.
        helper.assertTrue(slab.equals(drop.get(ChiseledBlocksComponents.GRID.get())), "the drop keeps the carving");

        // Placing the drop gives back the same grid.
        final ChiseledBlockEntity placed = new ChiseledBlockEntity(pos,
                ChiseledBlocksRegistries.CHISELED_BLOCK.get().defaultBlockState());
        // Applying the drop's components loads its grid into a new entity.
        placed.applyComponentsFromItemStack(drop);
        // == rather than equals: grids with the same content are expected to be the same shared
        // instance, as gridSurvivesSaveAndLoad also checks.
        helper.assertTrue(placed.getGrid() == carved.getGrid(), "placing the item restores the same grid");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void gridSurvivesSaveAndLoad(final GameTestHelper helper) {
        // Stone in the lower half and glass in x 0 to 7 of the upper half: two materials.
        final PixelGrid grid = new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, STONE)
                .fill(0, 8, 0, 8, 16, 16, Materials.id(Blocks.GLASS.defaultBlockState()))
                .build();
        final ChiseledBlockEntity carved = placeCarved(helper, grid);

        // Saves the entity's data without position or type metadata.
        final CompoundTag tag = carved.saveWithoutMetadata(helper.getLevel().registryAccess());
        // Fresh state, as on a chunk reload.
        final BlockState state = ChiseledBlocksRegistries.CHISELED_BLOCK.get().defaultBlockState();
        // A new entity built with the default state, so nothing carries over except the tag.
        final ChiseledBlockEntity loaded = new ChiseledBlockEntity(helper.absolutePos(TARGET), state);
        // Loads the saved tag with the level's registries.
        loaded.loadWithComponents(tag, helper.getLevel().registryAccess());

        // The loaded grid equals the saved one.
        helper.assertTrue(loaded.getGrid().equals(grid), "grid content survives a save");
        // The same object as the placed entity's grid, not a copy.
        helper.assertTrue(loaded.getGrid() == carved.getGrid(), "identical grids are shared after load");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void savedGridsAreDecodedOnce(final GameTestHelper helper) {
        // Registry access used when reading grids back.
        final RegistryAccess registries = helper.getLevel().registryAccess();
        // Half and quarter slabs share their material but differ in shape.
        final PixelGrid half = new PixelGridBuilder().fill(0, 0, 0, 16, 8, 16, STONE).build();
        final PixelGrid quarter = new PixelGridBuilder().fill(0, 0, 0, 16, 4, 16, STONE).build();

        // Reading the same saved NBT twice must give the same instance.
        final PixelGrid first = GridNbt.read(GridNbt.write(half), registries);
        // A second write and read of the same grid.
        final PixelGrid second = GridNbt.read(GridNbt.write(half), registries);
        // Another grid of the same material must not reuse the interned one.
        final PixelGrid other = GridNbt.read(GridNbt.write(quarter), registries);

        helper.assertTrue(first.equals(half), "the grid reads back unchanged");
        // Identity: the second read returns the instance made by the first.
        helper.assertTrue(first == second, "the same saved grid gives the same instance");
        // The quarter slab reads as its own grid and as a different instance from the half slab.
        helper.assertTrue(other.equals(quarter) && other != first,
                "a different grid of the same material reads as itself");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void shapeFollowsGrid(final GameTestHelper helper) {
        // Carve the block down to a half slab.
        final PixelGrid slab = new PixelGridBuilder().fill(0, 0, 0, 16, 8, 16, STONE).build();
        placeCarved(helper, slab);
        final BlockPos pos = helper.absolutePos(TARGET);
        final BlockState state = helper.getLevel().getBlockState(pos);

        // The outline shape of the carved block in the world.
        final VoxelShape shape = state.getShape(helper.getLevel(), pos);
        // The collision shape, with an empty collision context.
        final VoxelShape collision = state.getCollisionShape(helper.getLevel(), pos, net.minecraft.world.phys.shapes.CollisionContext.empty());
        // 8 of 16 bit layers is a height of 0.5; the 1.0e-9 margin allows for double rounding.
        helper.assertTrue(Math.abs(shape.max(Direction.Axis.Y) - 0.5D) < 1.0e-9, "outline is a half slab");
        helper.assertTrue(Math.abs(collision.max(Direction.Axis.Y) - 0.5D) < 1.0e-9, "collision is a half slab");
        // A second call returns the same shape object, so the shape is not built again.
        helper.assertTrue(shape == state.getShape(helper.getLevel(), pos), "shape is cached, not rebuilt");
        helper.succeed();
    }
}
