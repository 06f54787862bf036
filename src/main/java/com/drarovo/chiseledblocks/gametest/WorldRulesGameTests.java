/*
 * Game tests checking that chiseling obeys world rules: block support for a torch, protection mods
 * that cancel block events, pickaxe breaking speed and explosion resistance. Each test sets blocks
 * at the relative TARGET in an empty structure. It converts TARGET with helper.absolutePos before
 * calling ChiselLogic or ShapePlacement or reading level state. It then asserts either at once or
 * a few ticks later through runAfterDelay. The two protection tests share the static PROTECTED set
 * and one set of bus listeners; each adds its absolute target just before the edit and removes it
 * in a finally block.
 */
package com.drarovo.chiseledblocks.gametest;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.edit.ChiselLogic;
import com.drarovo.chiseledblocks.edit.ShapePlacement;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("chiseledblocks")
@PrefixGameTestTemplate(false)
public final class WorldRulesGameTests {
    private static final String TEMPLATE = "empty";
    /**
     * Relative to the test structure; helper calls take it directly, while world-level calls need
     * helper.absolutePos(TARGET).
     */
    private static final BlockPos TARGET = new BlockPos(2, 2, 2);

    /** Positions the pretend protection mod has declared off limits. */
    private static final Set<BlockPos> PROTECTED = ConcurrentHashMap.newKeySet();
    /**
     * Set once the listeners are on the global NeoForge bus, where they stay, so later tests don't
     * add a second copy.
     */
    private static boolean protectionListening;

    private WorldRulesGameTests() {}

    /** Registers the pretend protection mod exactly once. */
    private static void listenAsProtectionMod() {
        if (protectionListening) return;
        protectionListening = true;
        // protectedBlockCannotBeChiseled expects that cancelling this break event stops the carve,
        // so the stone stays whole.
        NeoForge.EVENT_BUS.addListener((BlockEvent.BreakEvent event) -> {
            if (PROTECTED.contains(event.getPos())) event.setCanceled(true);
        });
        // protectedBlockCannotReceivePixels expects that cancelling this place event stops pixel
        // placement at the protected position.
        NeoForge.EVENT_BUS.addListener((BlockEvent.EntityPlaceEvent event) -> {
            if (PROTECTED.contains(event.getPos())) event.setCanceled(true);
        });
    }

    /**
     * Mock server player in the chosen game mode, holding an iron chisel; callers replace the held
     * item when a test needs something else.
     */
    private static ServerPlayer player(GameTestHelper helper, GameType mode) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(mode);
        BlockPos target = helper.absolutePos(TARGET);
        // Puts the player at the block's centre on x, at its y, and 1.5 blocks toward negative z;
        // an absolute target of (10, 64, 20) gives (10.5, 64, 18.5).
        player.moveTo(target.getX() + 0.5D, target.getY(), target.getZ() - 1.5D);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        return player;
    }

    // --- Block support --------------------------------------------------

    /**
     * Carving a single pixel out of the block must not knock off the torch
     * standing on it.
     */
    @GameTest(template = TEMPLATE)
    public static void torchStaysWhenItsSupportIsKept(GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        helper.setBlock(TARGET.above(), Blocks.TORCH);

        // Only the one pixel at grid index (0, 0, 0) is carved, a corner of the block, so the
        // torch still has its support.
        ChiselLogic.chisel(player(helper, GameType.CREATIVE), helper.absolutePos(TARGET),
                PixelGrid.index(0, 0, 0), Face.NORTH);

        // The two-tick wait gives neighbour updates time to remove an unsupported torch before the
        // check.
        helper.runAfterDelay(2, () -> {
            helper.assertBlockPresent(Blocks.TORCH, TARGET.above());
            helper.succeed();
        });
    }

    /**
     * But carve away the whole surface the torch sits on and the torch falls,
     * exactly as vanilla rules demand.
     */
    @GameTest(template = TEMPLATE)
    public static void torchDropsWhenItsSupportIsCarvedAway(GameTestHelper helper) {
        helper.setBlock(TARGET, Blocks.STONE);
        helper.setBlock(TARGET.above(), Blocks.TORCH);
        ServerPlayer player = player(helper, GameType.CREATIVE);
        // Cube mode at size 8 makes each chisel call below cut a larger region instead of a single
        // pixel.
        player.getMainHandItem().set(ChiseledBlocksComponents.CHISEL_SETTINGS.get(),
                new ChiselSettings(ChiselMode.CUBE, 8));

        BlockPos target = helper.absolutePos(TARGET);
        // Origins 0 and 8 on x and z split the 16-wide top into four quarters, and y 12 lies in
        // the upper half; the test expects these four cuts to clear the surface the torch stands
        // on.
        for (int[] column : new int[][] {{0, 0}, {8, 0}, {0, 8}, {8, 8}}) {
            ChiselLogic.chisel(player, target, PixelGrid.index(column[0], 12, column[1]), Face.UP);
        }

        helper.runAfterDelay(3, () -> {
            helper.assertBlockNotPresent(Blocks.TORCH, TARGET.above());
            helper.succeed();
        });
    }

    // --- Protection plugins ---------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void protectedBlockCannotBeChiseled(GameTestHelper helper) {
        // The listeners must be on the bus before the protected edit is tried.
        listenAsProtectionMod();
        helper.setBlock(TARGET, Blocks.STONE);
        BlockPos target = helper.absolutePos(TARGET);
        PROTECTED.add(target);
        // The finally block clears the shared set even if the chisel call throws, so no protection
        // carries over to a later test at the same absolute position.
        try {
            ChiselLogic.chisel(player(helper, GameType.SURVIVAL), target,
                    PixelGrid.index(8, 15, 8), Face.UP);
        } finally {
            PROTECTED.remove(target);
        }

        // Checked straight away, with no delay: a cancelled break leaves the stone in place.
        helper.assertBlockPresent(Blocks.STONE, TARGET);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void protectedBlockCannotReceivePixels(GameTestHelper helper) {
        listenAsProtectionMod();
        BlockPos target = helper.absolutePos(TARGET);
        PROTECTED.add(target);
        ServerPlayer player = player(helper, GameType.CREATIVE);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                PixelItem.of(Blocks.STONE.defaultBlockState(), 64));

        // Turns the block position into pixel coordinates at the block's minimum corner; with a
        // grid size of 16, block x 10 becomes pixel 160.
        int[] a = {target.getX() * PixelGrid.SIZE, target.getY() * PixelGrid.SIZE,
                target.getZ() * PixelGrid.SIZE};
        // Three pixels further along x, so the line runs from a to b inside the same block.
        int[] b = {a[0] + 3, a[1], a[2]};
        try {
            ShapePlacement.place(player, PlacementMode.LINE, a, b, 0);
        } finally {
            PROTECTED.remove(target);
        }

        helper.runAfterDelay(1, () -> {
            // The target started as air, so air after one tick means nothing was placed.
            helper.assertBlockPresent(Blocks.AIR, TARGET);
            helper.succeed();
        });
    }

    // --- Tool tiers -----------------------------------------------------

    @GameTest(template = TEMPLATE)
    public static void pickaxeBreaksChiseledStoneFaster(GameTestHelper helper) {
        int stone = Materials.id(Blocks.STONE.defaultBlockState());
        helper.setBlock(TARGET, ChiseledBlocksRegistries.CHISELED_BLOCK.get());
        ChiseledBlockEntity carved =
                (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        // Fills the lower half of the grid (y 0 to 8, all of x and z) with stone, so the block's
        // hardness and required tool come from stone.
        carved.setGrid(new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, stone)
                .build());

        BlockPos target = helper.absolutePos(TARGET);
        BlockState state = helper.getLevel().getBlockState(target);

        ServerPlayer player = player(helper, GameType.SURVIVAL);
        // An empty hand gives the baseline speed to compare against the pickaxe.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // getDestroyProgress is the share of the block broken per tick, so a larger value means
        // faster breaking.
        float hand = state.getDestroyProgress(player, helper.getLevel(), target);

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        float pickaxe = state.getDestroyProgress(player, helper.getLevel(), target);

        // Requires the pickaxe to be more than four times faster than a bare hand, not just
        // slightly faster.
        helper.assertTrue(pickaxe > hand * 4,
                "a pickaxe should break chiseled stone much faster than a hand: hand "
                        + hand + ", pickaxe " + pickaxe);
        helper.succeed();
    }

    // --- Explosions -----------------------------------------------------

    /** Chiseled glass must resist like glass, not like stone. */
    @GameTest(template = TEMPLATE)
    public static void explosionResistanceFollowsTheMaterial(GameTestHelper helper) {
        int glass = Materials.id(Blocks.GLASS.defaultBlockState());
        helper.setBlock(TARGET, ChiseledBlocksRegistries.CHISELED_BLOCK.get());
        ChiseledBlockEntity carved =
                (ChiseledBlockEntity) helper.getBlockEntity(TARGET);
        carved.setGrid(new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, glass)
                .build());

        BlockPos target = helper.absolutePos(TARGET);
        // A null explosion is passed because only the block's own resistance is wanted.
        float resistance = helper.getLevel().getBlockState(target)
                .getExplosionResistance(helper.getLevel(), target, null);

        // Compared with exact float equality, so the value must equal glass's resistance exactly.
        helper.assertTrue(resistance == Blocks.GLASS.getExplosionResistance(),
                "chiseled glass should resist like glass ("
                        + Blocks.GLASS.getExplosionResistance() + "), not " + resistance);
        helper.succeed();
    }
}
