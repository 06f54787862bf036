/*
 * Runs a scripted playtest inside a live game client: once the title screen appears it creates a
 * fresh flat world, or opens a saved one, and then advances through a queued list of steps on each
 * client tick. Each step performs an action through real key, mouse or command input, waits a
 * fixed number of ticks, and then polls a check within a grace period. A step may also grab a
 * screenshot. The constructor fills the step list from a script chosen by a system property, and
 * the other scripts receive this instance to queue their own steps. Check helpers record what they
 * saw in `observed`, and those notes go into a report written to playtest-report.txt before the
 * client stops. A tick-count watchdog ends runs that hang, and frame times can be sampled between
 * startFrames and stopFrames.
 */
package com.drarovo.chiseledblocks.client.playtest;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.client.ChiseledBlocksKeys;
import com.drarovo.chiseledblocks.client.RadialMenuScreen;
import com.drarovo.chiseledblocks.client.TapeMeasureClient;
import com.drarovo.chiseledblocks.compat.jade.ChiseledBlocksJadePlugin;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.GridTransforms;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.ChiseledBlockItem;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.item.SawItem;
import com.drarovo.chiseledblocks.item.WrenchItem;
import com.drarovo.chiseledblocks.network.PredictionTracker;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import com.drarovo.chiseledblocks.registry.ChiseledItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.IntUnaryOperator;
import java.util.stream.Stream;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.lwjgl.glfw.GLFW;

/**
 * Drives a real client through its own UI in a disposable superflat world, taking a
 * screenshot at named moments.
 */
public final class ClientPlaytest {

    /**
     * Which script to run, from {@code -Dchiseledblocks.playtest}. The default is the main
     * script of this class; the others live beside this file.
     */
    private static final String MODE = System.getProperty("chiseledblocks.playtest", "main");

    /**
     * The world to play in. The CnB variants share the saved world "cnb-source"; everything
     * else uses a superflat world of its own, created afresh each run.
     */
    private static final String WORLD = MODE.startsWith("cnb")
            ? ChiselsAndBitsPlaytest.WORLD
            : "chiseledblocks-" + MODE;

    /** Time for a brand new world to load chunks before the script starts. */
    private static final int WORLD_SETTLE_TICKS = 60;
    /** The whole run's watchdog, sized per script. */
    private static final int TIMEOUT_TICKS = 20 * switch (MODE) {
        // The switch yields seconds, and the leading 20 converts them to client ticks. Soak with
        // the default 10 minutes gives 300 + 750 = 1050 s, or 21,000 ticks; any unlisted mode gets
        // 360 s, or 7,200 ticks.
        case "bench" -> 900;
        case "stress" -> 1_800;
        case "soak" -> 300 + 75 * Integer.getInteger("chiseledblocks.soak.minutes", 10);
        case "create" -> 600;
        default -> 360;
    };
    /** How long a step is allowed to wait for its condition before failing. */
    private static final int GRACE_TICKS = 40;

    /** One scripted step: act, then wait, verify and photograph. */
    private record Step(
            String name,
            Runnable action,
            int waitTicks,
            BooleanSupplier check,
            String screenshot,
            int graceTicks
    ) {
    }

    /**
     * Steps are queued by the constructor and consumed in order by the tick handler; the report
     * collects PASS/FAIL lines for the final file.
     */
    private final Minecraft mc = Minecraft.getInstance();
    private final List<Step> steps = new ArrayList<>();
    private final List<String> report = new ArrayList<>();

    /**
     * Set once the first title screen is handled; it also gates the tick handler, so no tick is
     * counted before a world has been requested.
     */
    private boolean worldRequested;
    /** Ticks to wait before the first step, so the world's chunks exist. */
    private int settled;
    /**
     * Index of the current step; it moves on only after the step's result is recorded or its
     * action throws.
     */
    private int index;
    /**
     * Ticks still to wait after an action before its check is first polled.
     */
    private int waitLeft;
    /**
     * False while the current step's action has yet to run; reset after the result is recorded so
     * the next step starts with its action.
     */
    private boolean actionDone;
    /** Ticks a failing check may still wait for its condition to become true. */
    private int graceLeft;
    /**
     * Counts every tick since the world was requested, including loading and settling, and is
     * compared against TIMEOUT_TICKS.
     */
    private int ticks;
    private int failures;
    /**
     * Once true, the tick handler does nothing beyond the flying upkeep.
     */
    private boolean finished;
    /**
     * Detail text set by the check helpers; cleared before each check and put in the FAIL line
     * when a check fails.
     */
    private String observed;
    /**
     * Snapshots taken in one step's action and compared in a later check: the grid before the
     * wrench, the bit count before the saw, and the carving before the piston moves it.
     */
    private PixelGrid beforeWrench;
    private int sawBefore;
    private PixelGrid movedGrid;
    /**
     * Lowest main-hand height seen while polling, starting from 1.
     */
    private float handLowest;
    /**
     * State for the adventure-mode steps: the count before the click, the lowest count seen
     * afterwards, whether a prediction appeared, and whether one was already recent before the
     * click.
     */
    private int adventureBefore;
    private int adventureLowest;
    private boolean adventurePredicted;
    private boolean adventureStale;
    /**
     * Shared poll counter for the steps whose checks sample something on each tick.
     */
    private int pollTicks;

    /** Pinned coordinates of the staged row at z = 3, south of the player's start. */
    private static final BlockPos PLAYER = new BlockPos(0, -60, 0);
    /**
     * A, B, C, E and F all lie on the stone strip that the setup command fills from x -2 to 2 at y
     * -60, z 3.
     */
    private static final BlockPos A = new BlockPos(0, -60, 3); // first carving
    private static final BlockPos B = new BlockPos(1, -60, 3); // cube, second remover
    private static final BlockPos C = new BlockPos(-1, -60, 3); // saw target
    private static final BlockPos E = new BlockPos(-2, -60, 3); // pattern print target
    private static final BlockPos F = new BlockPos(2, -60, 3); // mirror target
    /**
     * One level below the row, so the carving sits inside the flat terrain rather than on top of
     * it.
     */
    private static final BlockPos PIT = new BlockPos(5, -61, 4); // tunnel into the terrain
    private static final BlockPos PISTON = new BlockPos(10, -60, -14); // the Create piston
    /**
     * Directly east of where the mechanical piston is placed at x 10, so the piston pushes this
     * block east.
     */
    private static final BlockPos MOVED = new BlockPos(11, -60, -14); // the block the piston moves

    /**
     * Runs while the instance is built, so every step is queued before the first tick; any
     * unlisted mode, including "main", runs this class's own script.
     */
    public ClientPlaytest() {
        switch (MODE) {
            case "cnbSource" -> ChiselsAndBitsPlaytest.sourceScript(this);
            case "cnbMigrate" -> ChiselsAndBitsPlaytest.migrateScript(this);
            case "bench" -> BenchPlaytest.script(this);
            case "stress" -> StressPlaytest.script(this);
            case "soak" -> SoakPlaytest.script(this);
            case "admin" -> AdminPlaytest.script(this);
            case "perms" -> PermsPlaytest.script(this);
            case "create" -> CreateAddonPlaytest.script(this);
            case "createPonderExport" -> CreateAddonPlaytest.exportScript(this);
            default -> script();
        }
    }

    // Input --------------------------------------------------------------------------------

    private long window() {
        // The window handle is passed to the input handlers so the synthetic events take the same
        // path as real window callbacks.
        return mc.getWindow().getWindow();
    }

    void key(int glfwKey, boolean press) {
        // Action 1 is a press and 0 a release, with no modifiers; the scancode is looked up so
        // that handlers matching on scancodes see a real value.
        mc.keyboardHandler.keyPress(window(), glfwKey, GLFW.glfwGetKeyScancode(glfwKey), press ? 1 : 0, 0);
    }

    void tap(int glfwKey) {
        // Press and release happen in the same call, within one tick.
        key(glfwKey, true);
        key(glfwKey, false);
    }

    /** Selects a hotbar slot by pressing its number key. */
    void hotbar(int slot) {
        // GLFW number-key codes are consecutive, so slot 0 maps to key 1 and slot 8 to key 9; the
        // caller must pass 0 to 8.
        tap(GLFW.GLFW_KEY_1 + slot);
    }

    /** Clicks the attack binding once. */
    void attack() {
        // Adds one click to whichever mapping is bound to that key; the client acts on it when it
        // next processes key bindings.
        KeyMapping.click(mc.options.keyAttack.getKey());
    }

    /** Clicks the use binding once. */
    void use() {
        KeyMapping.click(mc.options.keyUse.getKey());
    }

    /** Moves the cursor to a GUI-scaled offset from the centre of the screen. */
    private void cursorFromCentre(double guiX, double guiY) {
        // Converts GUI units to window pixels. At GUI scale 2 with a scaled width of 480, guiX =
        // 10 gives (240 + 10) × 2 = 500.
        double scale = mc.getWindow().getGuiScale();
        double x = (mc.getWindow().getGuiScaledWidth() / 2.0 + guiX) * scale;
        double y = (mc.getWindow().getGuiScaledHeight() / 2.0 + guiY) * scale;
        mc.mouseHandler.onMove(window(), x, y);
    }

    /** Points the cursor at one slot of a ring of as many slots, at the given radius. */
    private void cursorOnRing(int slot, int slots, double radius) {
        // Starts straight up at -π/2 (screen y grows downward) and runs clockwise; the +0.5 aims
        // at the middle of a slot. Slot 0 of 4 gives -π/2 + π/4 = -π/4, up and to the right.
        double angle = -Math.PI / 2 + (slot + 0.5) * 2 * Math.PI / slots;
        cursorFromCentre(Math.cos(angle) * radius, Math.sin(angle) * radius);
    }

    /** Presses and releases the left mouse button at whatever the cursor sits on. */
    void mouseClick() {
        // Button 0 is the left button; the press and the release are both sent before returning.
        mc.mouseHandler.onPress(window(), 0, 1, 0);
        mc.mouseHandler.onPress(window(), 0, 0, 0);
    }

    /** Sends a command as the local player, the way the chat screen does. */
    void command(String command) {
        // sendCommand takes the text without the chat slash, so a leading slash given here becomes
        // part of the command itself.
        mc.player.connection.sendCommand(command);
    }

    /** Types text into the open screen one character at a time. */
    void type(String text) {
        // Delivers each Unicode code point separately, so characters outside the BMP arrive whole
        // rather than as surrogate halves.
        text.codePoints().forEach(codePoint -> mc.keyboardHandler.charTyped(window(), codePoint, 0));
    }

    /** Moves the cursor to a GUI-scaled position. */
    void cursorAt(double guiX, double guiY) {
        double scale = mc.getWindow().getGuiScale();
        // Absolute GUI coordinates, unlike cursorFromCentre, which offsets from the middle of the
        // screen.
        mc.mouseHandler.onMove(window(), guiX * scale, guiY * scale);
    }

    /** Turns the local player's head towards a point, eyes anchored. */
    void look(Vec3 point) {
        mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, point);
    }

    /** Looks squarely at one face of a block, from outside. */
    void lookAtFace(BlockPos pos, Direction face) {
        // Aims at the centre of the face: the block centre plus half the face normal. NORTH on A
        // gives (0.5, -59.5, 3.5) + (0, 0, -0.5) = (0.5, -59.5, 3.0).
        look(pos.getCenter().add(Vec3.atLowerCornerOf(face.getNormal()).scale(0.5)));
    }

    /** The carved contents of a position, or null when there is no carved block there. */
    PixelGrid gridAt(BlockPos pos) {
        // Reads the client level's block entity, so it shows the state the client currently holds
        // for that position.
        return mc.level.getBlockEntity(pos) instanceof ChiseledBlockEntity carved ? carved.getGrid() : null;
    }

    /** The number of filled bits in a carved block, -1 when it is not carved. */
    int filled(BlockPos pos) {
        PixelGrid grid = gridAt(pos);
        // -1 keeps "not a carved block" apart from a carved block whose grid is empty (0).
        return grid == null ? -1 : grid.filledCount();
    }

    ItemStack held() {
        return mc.player.getMainHandItem();
    }

    /** The loose bits of one material sitting in the local inventory. */
    private int looseBits(BlockState material) {
        // Scans only the main inventory list and compares materials by identity, which works
        // because block states are shared instances.
        int total = 0;
        for (ItemStack stack : mc.player.getInventory().items) {
            if (stack.getItem() instanceof PixelItem && PixelItem.material(stack) == material) {
                total += stack.getCount();
            }
        }
        return total;
    }

    /**
     * Returns the first hotbar slot (0 to 8) whose item is an instance of the class, or -1 when
     * none is.
     */
    private int hotbarSlotOf(Class<?> itemClass) {
        for (int slot = 0; slot < 9; slot++) {
            if (itemClass.isInstance(mc.player.getInventory().getItem(slot).getItem())) {
                return slot;
            }
        }
        return -1;
    }

    // Checks -------------------------------------------------------------------------------

    boolean eq(String what, int actual, int expected) {
        // Every check helper writes `observed` even when it passes; the tick handler reads it only
        // on failure.
        observed = what + " = " + actual + ", expected " + expected;
        return actual == expected;
    }

    private boolean between(String what, int actual, int min, int max) {
        observed = what + " = " + actual + ", expected " + min + " to " + max;
        return actual >= min && actual <= max;
    }

    boolean at(double x, double y, double z) {
        Vec3 position = mc.player.position();
        observed = "player at " + position + ", expected " + x + " " + y + " " + z;
        // A squared distance below 0.01 means within 0.1 blocks of the target.
        return position.distanceToSqr(x, y, z) < 0.01;
    }

    boolean that(String what, boolean condition) {
        observed = what;
        return condition;
    }

    private String describeHit() {
        if (mc.hitResult instanceof BlockHitResult hit) {
            return hit.getType() + " " + hit.getBlockPos() + " " + hit.getDirection() + " " + hit.getLocation();
        }
        return String.valueOf(mc.hitResult);
    }

    // Script -------------------------------------------------------------------------------

    void step(String name, Runnable action, int wait, BooleanSupplier check) {
        // A fixed wait followed by the check, which may keep failing for up to GRACE_TICKS more
        // ticks before the step is recorded as failed.
        steps.add(new Step(name, action, wait, check, null, GRACE_TICKS));
    }

    /** A step that waits for its condition instead of assuming a timed outcome. */
    void until(String name, Runnable action, int maxTicks, BooleanSupplier check) {
        // With no fixed wait, the check runs on every tick until it returns true or maxTicks
        // retries are used up; checks with side effects, such as polling samplers, rely on this
        // per-tick call.
        steps.add(new Step(name, action, 0, check, null, maxTicks));
    }

    void shot(String name, Runnable action, int wait, BooleanSupplier check, String screenshot) {
        steps.add(new Step(name, action, wait, check, screenshot, GRACE_TICKS));
    }

    private void script() {
        // Creative, day, the staged row, a plain iron chisel -----------------------------
        step("set up the test area", () -> {
            // Freezes the time at noon with clear weather so screenshots are lit alike on every
            // run; the final item command puts the chisel in hotbar slot 0.
            command("gamerule doDaylightCycle false");
            command("time set noon");
            command("weather clear");
            command("gamemode creative");
            command("tp @s 0.5 -60 0.5 0 0");
            command("fill -2 -60 3 2 -60 3 minecraft:stone");
            command("clear @s");
            // Puts the chisel on hotbar slot 0.
            command("item replace entity @s hotbar.0 with chiseledblocks:iron_chisel");
        }, 30, () -> mc.level.getBlockState(A).is(Blocks.STONE)
                && (held().getItem() instanceof ChiselItem));

        // One actual click, as a player makes it ----------------------------------------
        shot("left click carves one bit", () -> {
            // A null screenshot and an always-true check make this step only aim the view.
            hotbar(0);
            lookAtFace(A, Direction.NORTH);
        }, 5, () -> true, null);

        // A full block holds 16 × 16 × 16 = 4096 bits, so one single-bit click leaves 4095.
        shot("one bit removed", () -> attack(), 8, () -> eq("bits in A", filled(A), 4095),
                "01_single_bit");

        // Four more single clicks, each logged before it is made.
        for (int i = 0; i < 4; i++) {
            // Each click logs the hit result, the open screen and the count first, so a click that
            // misses can be traced in the log.
            step("repeated click " + (i + 1), () -> {
                ChiseledBlocks.LOGGER.info("[playtest] before click: hit={} screen={} bits={}",
                        describeHit(), mc.screen, filled(A));
                attack();
            }, 5, () -> true);
        }
        // Four more clicks from 4095 would reach 4091 if each landed; the range passes as long as
        // at least one of them lands.
        step("repeated clicks keep carving", () -> {
        }, 6, () -> between("bits in A", filled(A), 4091, 4094));

        // Adventure means "do not modify": a click must neither predict a cut nor remove a bit.
        step("adventure mode", () -> command("gamemode adventure"), 6, () -> !mc.player.mayBuild());
        step("click in adventure mode", () -> {
            adventureBefore = filled(A);
            adventureLowest = adventureBefore;
            adventurePredicted = false;
            // A prediction still recent from earlier strokes would make the watching below meaningless.
            adventureStale = PredictionTracker.isRecent(A, mc.level.getGameTime());
            pollTicks = 0;
            attack();
        }, 0, () -> that("no stroke predicted on A before the click", !adventureStale));
        // The check runs every tick, recording the lowest bit count and any recent prediction, and
        // returns true on its 20th call, well within the 30-tick allowance.
        until("watch the carving for a moment", () -> {
        }, 30, () -> {
            adventureLowest = Math.min(adventureLowest, filled(A));
            adventurePredicted |= PredictionTracker.isRecent(A, mc.level.getGameTime());
            return ++pollTicks >= 20;
        });
        // Passes only if the count never dropped below its starting value and no prediction
        // appeared during the watch.
        step("a click in adventure never showed a cut", () -> {
        }, 1, () -> that("bits in A: " + adventureBefore + " before the click, at least "
                + adventureLowest + " after; predicted " + adventurePredicted,
                adventureLowest == adventureBefore && !adventurePredicted));
        step("back to creative", () -> command("gamemode creative"), 6,
                () -> mc.player.getAbilities().instabuild);

        // The radial menu -----------------------------------------------------------------
        step("V switches the mode to cube", () -> tap(ChiseledBlocksKeys.MODE.getKey().getValue()), 6,
                () -> that("mode " + ChiselItem.settings(held()).mode(),
                        ChiselItem.settings(held()).mode() == ChiselMode.CUBE));

        // Two presses of the size key are expected to leave the chisel at size 4, from the state
        // the earlier steps left.
        step("B twice sets the size to 4", () -> {
            tap(ChiseledBlocksKeys.SIZE.getKey().getValue());
            tap(ChiseledBlocksKeys.SIZE.getKey().getValue());
        }, 6, () -> eq("size", ChiselItem.settings(held()).size(), 4));

        // Holding the radial key opens the ring, releasing it picks the hovered tool ----------
        step("holding Left Alt opens the tool menu", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), true), 4,
                () -> mc.screen instanceof RadialMenuScreen);

        // Aims at slot index 4 of a ring with one slot per ChiselMode, 43 GUI units from the
        // centre.
        shot("pointing at Sphere highlights it", () -> cursorOnRing(4, ChiselMode.values().length, 43), 4,
                () -> mc.screen instanceof RadialMenuScreen, "02_radial_chisel");

        // The ring opened only while the key is held; releasing it selects whatever the cursor was
        // over and closes the screen.
        step("releasing Left Alt picks Sphere", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), false), 6,
                () -> that("screen " + mc.screen + ", mode " + ChiselItem.settings(held()).mode(),
                        mc.screen == null && ChiselItem.settings(held()).mode() == ChiselMode.SPHERE));

        step("tool menu again, pick Cube", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), true), 4,
                () -> mc.screen instanceof RadialMenuScreen);
        step("release on Cube", () -> {
            // The cursor is moved before the release in the same action, so the release picks the
            // newly hovered slot.
            cursorOnRing(1, ChiselMode.values().length, 43);
            key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), false);
        }, 6, () -> that("mode " + ChiselItem.settings(held()).mode(),
                ChiselItem.settings(held()).mode() == ChiselMode.CUBE));

        // The pit: a buried carving, so its inner faces must be lit ----------------------
        step("walk to the grass", () -> command("tp @s 5.5 -60 1.5 0 30"), 10,
                () -> at(5.5, -60, 1.5));

        // Four aim points on the top face (y + 1.0) at the quarter positions. With the chisel at
        // cube size 4, each stroke removes a separate 4×4×4 cube.
        double[][] pitPoints = {{0.3, 0.3}, {0.7, 0.3}, {0.3, 0.7}, {0.7, 0.7}};
        for (double[] p : pitPoints) {
            step("dig into the grass", () -> look(new Vec3(
                    PIT.getX() + p[0], PIT.getY() + 1.0, PIT.getZ() + p[1])), 3, () -> true);
            step("cube stroke", () -> attack(), 5, () -> true);
        }
        // 4096 - 4 × 64 = 3840 once all four cube strokes have landed.
        step("the pit is carved", () -> {
        }, 6, () -> eq("bits in the grass block", filled(PIT), 3840));

        // Stands above and north of the pit and pitches down 55 degrees, so the carved inner faces
        // are in view.
        shot("look into the pit", () -> command("tp @s 5.5 -58.4 2.6 0 55"), 15, () -> true, null);
        shot("inner faces are lit", () -> look(new Vec3(
                PIT.getX() + 0.5, PIT.getY() + 0.8, PIT.getZ() + 0.5)), 10, () -> true,
                "03_pit_lighting");

        // Bits back to the inventory, and back into a block --------------------------------
        step("survival, back to the row", () -> {
            // In survival the removed bits go into the inventory instead of vanishing, which the
            // next steps count.
            command("gamemode survival");
            command("tp @s 0.5 -60 0.5 0 0");
        }, 15, () -> at(0.5, -60, 0.5));

        // A size-4 cube stroke removes 4 × 4 × 4 = 64 bits from B.
        step("survival cube stroke gives 64 bits", () -> {
            hotbar(0);
            lookAtFace(B, Direction.NORTH);
        }, 4, () -> true);
        step("bits arrive in the inventory", () -> attack(), 10,
                () -> eq("loose stone bits", looseBits(Blocks.STONE.defaultBlockState()), 64));

        // Loose bits, as the inventory shows them, and a right click that actually
        // places one in front of the block it clicked.
        shot("open the inventory", () -> tap(mc.options.keyInventory.getKey().getValue()), 8,
                () -> mc.screen != null, "04_inventory_bits");
        // Escape closes the inventory screen so the following world clicks reach the game.
        step("close the inventory", () -> tap(GLFW.GLFW_KEY_ESCAPE), 5, () -> mc.screen == null);

        step("place a bit with right click", () -> {
            // Selects whichever hotbar slot the loose bits landed in.
            hotbar(hotbarSlotOf(PixelItem.class));
            lookAtFace(C, Direction.NORTH);
        }, 4, () -> held().getItem() instanceof PixelItem);
        // The bit goes into the air block north of C, which becomes a carved block with 1 bit,
        // leaving 64 - 1 = 63 loose.
        step("the bit is placed in front of the block", () -> use(), 8,
                () -> eq("bits placed", filled(C.north()), 1)
                        && eq("loose stone bits", looseBits(Blocks.STONE.defaultBlockState()), 63));

        // Undo from the radial menu, the menu itself being the click surface -------------
        step("undo from the tool menu", () -> {
            hotbar(0);
            key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), true);
        }, 4, () -> mc.screen instanceof RadialMenuScreen);
        step("click the undo button", () -> {
            // locate returns the button's GUI position as {x, y}, which cursorAt turns into window
            // pixels.
            int[] undo = ((RadialMenuScreen) mc.screen).locate("undo");
            cursorAt(undo[0], undo[1]);
            // Undo must clear the placed bit and give it back, restoring the loose count to 64.
            mouseClick();
        }, 8, () -> that("block after undo " + mc.level.getBlockState(C.north()),
                mc.level.getBlockState(C.north()).isAir())
                && eq("loose stone bits", looseBits(Blocks.STONE.defaultBlockState()), 64));

        step("close the tool menu", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), false), 4,
                () -> mc.screen == null);

        // A pixel bag collecting the drop ---------------------------------------------------
        step("a bag collects the chiseled bits", () -> {
            // The bag goes into slot 2 while the chisel stays selected in slot 0, so the next
            // stroke's drop should be collected by the bag.
            command("item replace entity @s hotbar.2 with chiseledblocks:pixel_bag");
            hotbar(0);
            lookAtFace(C, Direction.NORTH);
        }, 8, () -> mc.player.getInventory().getItem(2).getItem() instanceof PixelBagItem);
        // All 64 bits of the stroke on C are expected in the bag, counted from its stored
        // contents.
        step("64 bits go into the bag", () -> attack(), 10,
                () -> eq("stone bits in the bag",
                        PixelBagItem.contents(mc.player.getInventory().getItem(2))
                                .count(Blocks.STONE.defaultBlockState()), 64));

        // The hand stays up through a run of strokes ------------------------------------------
        // Observed through the renderer's hand height, while the chisel takes damage.
        step("aim at B for a run of strokes", () -> {
            // Resets the sampler before the polling step; handLowest starts at 1, the highest hand
            // height.
            hotbar(0);
            lookAtFace(B, Direction.NORTH);
            handLowest = 1f;
            pollTicks = 0;
        }, 4, () -> true);
        until("the hand stays up while chiseling", () -> {
        }, 40, () -> {
            // Attacks on polls 0, 3, …, 21 (eight strokes), keeps sampling up to poll 30, and
            // records the lowest rendered main-hand height.
            if (pollTicks % 3 == 0 && pollTicks < 24) {
                attack();
            }
            pollTicks++;
            handLowest = Math.min(handLowest, mc.gameRenderer.itemInHandRenderer.mainHandHeight);
            return pollTicks >= 30;
        });
        // Chisel damage above 0 shows the strokes really landed, so a high hand height is
        // meaningful.
        step("the hand never dipped", () -> {
        }, 1, () -> that("lowest hand height " + handLowest + ", chisel damage "
                + held().getDamageValue(), handLowest > 0.9f && held().getDamageValue() > 0));

        // The blank pattern copies its target ---------------------------------------------
        step("blank pattern copies the carved block", () -> {
            // Back in creative; the blank pattern goes into slot 3 and is selected.
            command("gamemode creative");
            command("item replace entity @s hotbar.3 with chiseledblocks:blank_pattern");
            hotbar(3);
            lookAtFace(A, Direction.NORTH);
        }, 8, () -> true);
        // Using the blank on A must turn it into a pattern item whose stored grid equals A's
        // carving.
        step("right click records the carving", () -> use(), 8,
                () -> held().getItem() instanceof PatternItem
                        && gridAt(A) != null
                        && gridAt(A).equals(PatternItem.grid(held())));

        // The ghost: the print spot drawn before committing --------------------------------
        shot("the preview shows where it prints", () -> lookAtFace(E, Direction.NORTH), 6,
                () -> true, "05_pattern_preview");

        // The copy lands in the air block north of E and must match A bit for bit.
        shot("right click prints the copy", () -> use(), 10,
                () -> gridAt(E.north()) != null && gridAt(E.north()).equals(gridAt(A)),
                "06_pattern_printed");

        shot("pattern tool menu", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), true), 5,
                () -> mc.screen instanceof RadialMenuScreen, "07_radial_pattern");
        step("close the pattern menu", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), false), 4,
                () -> mc.screen == null);

        // The mirror, as a player would actually reach it -----------------------------------
        step("N turns the mirror on (X)", () -> {
            // One press of the symmetry key is expected to move the mirror from off to X.
            hotbar(0);
            tap(ChiseledBlocksKeys.SYMMETRY.getKey().getValue());
        }, 4, () -> that("mirror " + PlayerSymmetry.client(), PlayerSymmetry.client() == Symmetry.X));
        // Aims at the left part of F's north face, off the centre, so the stroke and its mirror
        // image do not overlap.
        shot("the outline shows the mirrored stroke", () -> look(new Vec3(
                F.getX() + 0.2, F.getY() + 0.6, F.getZ())), 6, () -> true, "09_mirror_preview");
        // Two 64-bit cubes, the stroke and its X mirror, give 4096 - 128 = 3968.
        step("a mirrored cube stroke", () -> attack(), 8, () -> eq("bits in F", filled(F), 3968));
        step("mirror back off", () -> {
            // The check expects four further presses to bring the mirror setting back to NONE.
            for (int i = 0; i < 4; i++) {
                tap(ChiseledBlocksKeys.SYMMETRY.getKey().getValue());
            }
        }, 4, () -> that("mirror " + PlayerSymmetry.client(), PlayerSymmetry.client() == Symmetry.NONE));

        // The wrench rotates the grid image, not the block ---------------------------------
        step("take the wrench", () -> command("item replace entity @s hotbar.4 with chiseledblocks:wrench"),
                6, () -> true);
        step("aim at the top of the mirrored block", () -> {
            // The snapshot is taken in the action, before the click, so the check can compare it
            // with the grid after the click.
            hotbar(4);
            lookAtFace(F, Direction.UP);
            beforeWrench = gridAt(F);
        }, 4, () -> that("wrench in hand", held().getItem() instanceof WrenchItem));
        // The expected result is the old grid rotated by one quarter turn, with the identity
        // operator passed as the third argument.
        step("right click turns it a quarter turn", () -> use(), 8,
                () -> that("grid turned", beforeWrench != null
                        && GridTransforms.rotate(beforeWrench, 1, IntUnaryOperator.identity()).equals(gridAt(F))));

        // The saw: a directional slice lands in the inventory as a carved item ------------
        step("take the saw", () -> command("item replace entity @s hotbar.5 with chiseledblocks:saw"),
                6, () -> true);
        // Confirms the saw is in hand before its size key is pressed.
        step("select the saw", () -> hotbar(5), 4, () -> that("saw in hand", held().getItem() instanceof SawItem));
        // One press of the size key is expected to set the saw's thickness to 2.
        step("B sets the saw to 2 bits", () -> tap(ChiseledBlocksKeys.SIZE.getKey().getValue()), 6,
                () -> eq("saw thickness", SawItem.thickness(held()), 2));
        shot("the outline shows the slice", () -> lookAtFace(C, Direction.UP), 6, () -> true,
                "10_saw_preview");
        // A full 16 × 16 layer two bits thick is 512 bits; the check also expects the cut slice as
        // a carved item somewhere in the inventory.
        step("right click cuts the slice off", () -> {
            sawBefore = filled(C);
            use();
        }, 8, () -> eq("bits cut from C", sawBefore - filled(C), 512)
                && that("slice in the inventory", mc.player.getInventory().items.stream()
                .anyMatch(stack -> stack.getItem() instanceof ChiseledBlockItem)));
        shot("saw tool menu", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), true), 5,
                () -> mc.screen instanceof RadialMenuScreen, "11_radial_saw");
        step("close the saw menu", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), false), 4,
                () -> mc.screen == null);

        // The tape measure, from A to F -----------------------------------------------------
        step("take the tape measure", () -> command("item replace entity @s hotbar.6 with chiseledblocks:tape_measure"),
                6, () -> true);
        step("first point on A", () -> {
            // The tape measure's two points are set by two uses on different blocks; the
            // client-side state exposes each one once it is set.
            hotbar(6);
            lookAtFace(A, Direction.NORTH);
        }, 4, () -> true);
        step("right click sets the first point", () -> use(), 4,
                () -> that("first point", TapeMeasureClient.first() != null));
        step("aim at F", () -> look(new Vec3(F.getX() + 0.9, F.getY() + 0.1, F.getZ())), 4, () -> true);
        shot("right click sets the second point", () -> use(), 6,
                () -> that("second point", TapeMeasureClient.second() != null), "12_tape_measure");

        // Mod compatibility checks, only with -Dchiseledblocks.compatTest.
        if (Boolean.getBoolean("chiseledblocks.compatTest")) {
            // Runs only when the system property is exactly "true", and is queued in the middle of
            // the main script.
            compatScript();
        }

        // The chisel menu at GUI scale four ------------------------------------------------
        step("large GUI scale", () -> {
            // resizeDisplay applies the new scale at once. The effective scale is capped by the
            // window size, so 3 is also accepted.
            hotbar(0);
            mc.options.guiScale().set(4);
            mc.resizeDisplay();
        }, 4, () -> between("gui scale", (int) mc.getWindow().getGuiScale(), 3, 4));

        shot("the chisel menu still fits", () -> key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), true), 5,
                () -> mc.screen instanceof RadialMenuScreen, "13_radial_gui_scale_4");
        // Restores scale 2 in the same action that closes the menu, so later screenshots use the
        // usual layout.
        step("close and restore the GUI scale", () -> {
            key(ChiseledBlocksKeys.RADIAL.getKey().getValue(), false);
            mc.options.guiScale().set(2);
            mc.resizeDisplay();
        }, 4, () -> mc.screen == null);

        // The overview of the whole session ----------------------------------------------
        shot("overview", () -> command("tp @s 0.5 -58.6 -1.5 0 20"), 15, () -> true, null);
        // Aims at the middle of the row from behind and above for the closing picture.
        shot("overview of the row", () -> look(new Vec3(0.5, -59.5, 3.5)), 8, () -> true,
                "08_overview");
    }

    /** A stack of carved blocks, loose bits and a filled bag, for the storage checks. */
    private List<ItemStack> storedSamples() {
        // The lower half is stone and the upper half is split so that one quarter is planks and
        // the rest stays empty, giving a carving with two materials and a gap.
        BlockState stone = Blocks.STONE.defaultBlockState();
        BlockState planks = Blocks.OAK_PLANKS.defaultBlockState();
        PixelGrid twoMaterials = new PixelGridBuilder()
                .fill(0, 0, 0, 16, 8, 16, Materials.id(stone))
                .fill(0, 8, 0, 8, 16, 16, Materials.id(planks))
                .build();
        // Five carved items, a stack of 64 loose stone bits, and a bag holding 1000 stone and 20
        // gold bits.
        ItemStack carved = ChiseledItems.stackFor(twoMaterials);
        carved.setCount(5);
        ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        PixelBagItem.setContents(bag, BagContents.EMPTY
                .add(Blocks.STONE.defaultBlockState(), 1_000)
                .add(Blocks.GOLD_BLOCK.defaultBlockState(), 20));
        return List.of(carved, PixelItem.of(Blocks.STONE.defaultBlockState(), 64), bag);
    }

    private void storageAndViewersScript() {
        // AE2 keeps carvings, bits and bag contents through its storage
        if (ModList.get().isLoaded("ae2")) {
            // Each sample goes through the storage on the integrated server thread; join blocks
            // until that returns, and the first non-null problem fails the step.
            step("AE2 cells keep carvings, bits and bag contents", () -> {
            }, 1, () -> {
                for (ItemStack sample : storedSamples()) {
                    String problem = mc.getSingleplayerServer()
                            .submit(() -> StorageCompat.throughAe2(sample))
                            .join();
                    if (problem != null) {
                        return that(sample.getHoverName().getString() + ": " + problem, false);
                    }
                }
                return true;
            });
        }

        // Refined Storage, the same samples
        if (ModList.get().isLoaded("refinedstorage")) {
            step("Refined Storage keeps carvings, bits and bag contents", () -> {
            }, 1, () -> {
                // Uses the integrated server's frozen registries, which the storage round trip
                // needs for serialising the stack.
                RegistryAccess.Frozen registries = mc.getSingleplayerServer().registryAccess();
                for (ItemStack sample : storedSamples()) {
                    String problem = mc.getSingleplayerServer()
                            .submit(() -> StorageCompat.throughRefinedStorage(sample, registries))
                            .join();
                    if (problem != null) {
                        return that(sample.getHoverName().getString() + ": " + problem, false);
                    }
                }
                return true;
            });
        }

        // Jade: the tooltip of a carved block lists its materials, and the plugin must
        // have been asked for it.
        if (ModList.get().isLoaded("jade")) {
            // Aims at the carved block's lower front; the teleport that follows resets the
            // rotation, and the Jade plugin's counter is then checked after 30 ticks.
            step("Jade on a carved block", () -> look(new Vec3(A.getX() + 0.5, A.getY() + 0.3, A.getZ())),
                    1, () -> true);
            step("look at it", () -> command("tp @s 0.5 -60 0.5 0 30"), 30,
                    () -> that("Jade asked Chiseled Blocks " + ChiseledBlocksJadePlugin.carvedTooltips
                            + " times", ChiseledBlocksJadePlugin.carvedTooltips > 0));
            // Looks at A again after the teleport so the tooltip is on screen for the picture.
            shot("Jade shows the materials", () -> look(new Vec3(A.getX() + 0.5, A.getY() + 0.3, A.getZ())),
                    15, () -> true, "19_jade_carved");
        }

        // JEI lists every carved item, and a bit shows what it is made of ----------------
        if (ModList.get().isLoaded("jei")) {
            step("JEI lists the carved items", () -> {
            }, 20, () -> {
                // The check gives null when all carved items are listed, otherwise a description
                // of the problem.
                String problem = JeiCheck.listsChiseledBlocks();
                return that(problem == null ? "listed" : problem, problem == null);
            });
            // The JEI helper is passed directly as the action; the check only needs some screen to
            // have opened.
            shot("JEI: what stone bits are", JeiCheck::showStoneBits, 15,
                    () -> that("recipe screen " + mc.screen, mc.screen != null),
                    "21_jei_bits");
            step("close JEI", () -> tap(GLFW.GLFW_KEY_ESCAPE), 5, () -> mc.screen == null);
        }
    }

    private void compatScript() {
        // What the pack's KubeJS recipes reduced to, read from the synced recipe map ----------
        step("KubeJS recipes use Chiseled Blocks items", () -> {
        }, 1, () -> {
            // Reads the recipes the client received, so the check covers what was synced and not
            // just what the server loaded.
            RecipeManager recipes = mc.getConnection().getRecipeManager();
            Optional<RecipeHolder<?>> chisel = recipes.byKey(
                    ResourceLocation.fromNamespaceAndPath("chiseledblocks_compat", "chisel_from_dirt"));
            Optional<RecipeHolder<?>> bits = recipes.byKey(
                    ResourceLocation.fromNamespaceAndPath("chiseledblocks_compat", "stone_bits"));
            // A missing recipe maps to the empty stack, whose count of 0 fails the count check
            // below.
            ItemStack result = bits.map(r -> r.value().getResultItem(mc.level.registryAccess())).orElse(ItemStack.EMPTY);
            return that("chisel recipe " + chisel.isPresent(), chisel.isPresent())
                    && that("bit recipe result " + result, result.getCount() == 16
                    && PixelItem.material(result) == Blocks.STONE.defaultBlockState());
        });

        // The KubeJS error logs must stay clean ----------------------------------------------
        step("KubeJS loads its scripts without errors", () -> {
        }, 1, () -> {
            // Takes at most two "[ERROR]" lines from each KubeJS log and skips missing files; a
            // file that cannot be read counts as an error.
            StringBuilder errors = new StringBuilder();
            for (String log : new String[] {"startup.log", "server.log", "client.log"}) {
                Path file = mc.gameDirectory.toPath().resolve("logs/kubejs").resolve(log);
                try {
                    if (Files.exists(file)) {
                        Files.readAllLines(file).stream()
                                .filter(line -> line.contains("[ERROR]"))
                                .limit(2)
                                .forEach(line -> errors.append(log).append(": ").append(line.strip()).append(' '));
                    }
                } catch (IOException e) {
                    errors.append(log).append(": unreadable ");
                }
            }
            return that("KubeJS errors: " + (errors.isEmpty() ? "none" : errors.toString().trim()), errors.isEmpty());
        });

        step("WorldEdit copies the carved row", () -> {
            command("gamemode creative");
            command("tp @s 0.5 -60 0.5 0 0");
            // command() drops the chat slash, so "/pos1" here is sent as the WorldEdit command
            // typed in chat as //pos1; the same holds for //copy, //paste, //rotate and //set.
            command("/pos1 -2,-60,3");
            command("/pos2 2,-60,3");
            command("/copy");
        }, 15, () -> true);

        // The paste is placed relative to the player, who stands 10 blocks further north than at
        // the copy, so A and F should reappear at z - 10.
        step("and pastes it ten blocks north", () -> {
            command("tp @s 0.5 -60 -9.5 0 0");
            command("/paste");
        }, 30, () -> that("pasted A equals A", gridAt(A) != null
                && gridAt(A).equals(gridAt(A.offset(0, 0, -10))))
                && that("pasted F equals F", gridAt(F) != null
                && gridAt(F).equals(gridAt(F.offset(0, 0, -10)))));

        // The clipboard turns about the copy position, so the rotated paste lands near rather than
        // exactly at z -20.
        step("WorldEdit //rotate then paste", () -> {
            command("/rotate 90");
            command("tp @s 0.5 -60 -19.5 0 0");
            command("/paste");
        }, 30, () -> {
            // The rotated copy lands somewhere around the paste point; find it and check
            // that its carving really turned.
            PixelGrid original = gridAt(A);
            // Scans a 9 × 9 area around x 0, z -20. The first grid with A's bit count decides the
            // result: it passes only if that grid differs from A, meaning the carving turned.
            for (int dz = -4; dz <= 4; dz++) {
                for (int dx = -4; dx <= 4; dx++) {
                    PixelGrid pasted = gridAt(new BlockPos(dx, -60, -20 + dz));
                    if (pasted != null && pasted.filledCount() == original.filledCount()) {
                        boolean turned = !pasted.equals(original);
                        return that("rotated paste found at " + dx + "," + (-20 + dz)
                                + ", carving turned " + turned, turned);
                    }
                }
            }
            return that("no rotated paste found", false);
        });

        // //set of a bare carved block must not leave an empty ghost block behind -----------
        step("WorldEdit //set of an empty carved block leaves no ghost", () -> {
            // Selects a single block and sets it to the bare carved block; the check expects air
            // afterwards.
            command("/pos1 4,-60,-12");
            command("/pos2 4,-60,-12");
            command("/set chiseledblocks:chiseled_block");
        }, 15, () -> that("block after //set " + mc.level.getBlockState(new BlockPos(4, -60, -12)),
                mc.level.getBlockState(new BlockPos(4, -60, -12)).isAir()));

        shot("look at the pasted row", () -> command("tp @s 0.5 -58.6 -11.5 0 20"), 15, () -> true, null);
        shot("pasted row", () -> look(new Vec3(0.5, -59.5, -6.5)), 8, () -> true, "14_worldedit_paste");

        // One stroke on the block, then a powered Create piston behind it ------------------
        step("carve the block Create will move", () -> {
            // The player stands north of the stone at z -16.5, so its north face points at them.
            command("setblock 11 -60 -14 minecraft:stone");
            command("tp @s 11.5 -60 -16.5 0 0");
            hotbar(0);
        }, 10, () -> at(11.5, -60, -16.5));

        step("one stroke", () -> lookAtFace(MOVED, Direction.NORTH), 4, () -> true);
        // The check stores the carving it finds so the later search can compare against exactly
        // this grid.
        step("the block is carved", () -> attack(), 8, () -> {
            movedGrid = gridAt(MOVED);
            return that("carved before moving", movedGrid != null);
        });

        step("build a powered Create piston behind it", () -> {
            // A piston facing east with two extension poles behind it and two creative motors, one
            // below and one on its north side.
            command("setblock 10 -60 -14 create:mechanical_piston[facing=east]");
            command("setblock 9 -60 -14 create:piston_extension_pole[facing=east]");
            command("setblock 8 -60 -14 create:piston_extension_pole[facing=east]");
            command("setblock 10 -61 -14 create:creative_motor[facing=up]{ScrollValue:-16}");
            command("setblock 10 -60 -15 create:creative_motor[facing=south]{ScrollValue:-16}");
            command("tp @s 11.5 -58 -19.5 0 25");
        }, 12, () -> true);
        step("give the piston time to assemble", () -> look(new Vec3(12, -59.5, -14)), 30, () -> true);
        // The piston's data goes to the log, for diagnosing a failed run.
        step("read the piston state for the log", () -> command("data get block 10 -60 -14"), 2, () -> true);
        // Passes when at least one Create entity is being rendered.
        shot("the carved block rides the contraption", () -> {
        }, 2, () -> that("contraption entities " + contraptions(), contraptions() > 0),
                "15_create_contraption");
        step("stop the motors", () -> {
            // Replacing both motors takes away the piston's power; the 60-tick wait lets the
            // contraption come to rest.
            command("setblock 10 -61 -14 minecraft:dirt");
            command("setblock 10 -60 -15 minecraft:air");
        }, 60, () -> true);

        shot("the carving survives the trip", () -> {
        }, 10, () -> {
            // The block may stop anywhere from x 11 to 14; the first grid equal to the carving
            // taken before the move passes.
            for (int x = 11; x <= 14; x++) {
                PixelGrid grid = gridAt(new BlockPos(x, -60, -14));
                if (grid != null && grid.equals(movedGrid)) {
                    return that("found at x " + x, true);
                }
            }
            return that("carving not found at x 11 to 14, contraptions " + contraptions(), false);
        }, "16_create_after");

        storageAndViewersScript();

        // The row again, under the shader pack.
        shot("shaders view", () -> command("tp @s 0.5 -58.6 -1.5 0 20"), 20, () -> true, null);
        shot("carved blocks under the shader pack", () -> look(new Vec3(0.5, -59.5, 3.5)), 10, () -> true,
                "17_shaders");
    }

    /**
     * Counts every rendered entity whose type id has the "create" namespace.
     */
    private long contraptions() {
        long count = 0;
        for (Entity entity : mc.level.entitiesForRendering()) {
            if (BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())
                    .getNamespace().equals("create")) {
                count++;
            }
        }
        return count;
    }

    // Performance measurement ---------------------------------------------------------------

    /** Frame-time summary: the average, the 1% low and the worst frame. */
    record FrameStats(int frames, double averageFps, double onePercentLowFps, double worstFrameMs) {
        @Override
        public String toString() {
            // Locale.ROOT keeps a dot as the decimal separator whatever the system locale is.
            return String.format(Locale.ROOT,
                    "%.0f fps average, %.0f fps 1%% low, worst frame %.1f ms (%d frames)",
                    averageFps, onePercentLowFps, worstFrameMs, frames);
        }
    }

    /**
     * Intervals between consecutive frame ends, in nanoseconds; lastFrame stays 0 until the first
     * frame.
     */
    private final List<Long> frameNanos = new ArrayList<>();
    private long lastFrame;
    private boolean recordingFrames;

    @SubscribeEvent
    public void onFrame(RenderFrameEvent.Post event) {
        // lastFrame advances on every frame even while not recording, so the first interval
        // recorded after startFrames is a real frame interval.
        long now = System.nanoTime();
        if (recordingFrames && lastFrame != 0) {
            frameNanos.add(now - lastFrame);
        }
        lastFrame = now;
    }

    /** Starts sampling frame times. */
    void startFrames() {
        // Clears earlier samples so each measurement stands alone.
        frameNanos.clear();
        recordingFrames = true;
    }

    /**
     * Average fps is frames divided by total seconds. The 1% low is the mean of the slowest 1% of
     * intervals (at least one), converted to fps. For 500 frames over 5 s, the average is 100 fps;
     * if the 5 slowest total 100 ms, their mean of 20 ms gives 50 fps.
     */
    FrameStats stopFrames() {
        recordingFrames = false;
        if (frameNanos.isEmpty()) {
            return new FrameStats(0, 0, 0, 0);
        }
        long total = 0;
        for (long nanos : frameNanos) {
            total += nanos;
        }
        List<Long> sorted = new ArrayList<>(frameNanos);
        sorted.sort(Comparator.reverseOrder());
        int worstCount = Math.max(1, sorted.size() / 100);
        long worstTotal = 0;
        for (int i = 0; i < worstCount; i++) {
            worstTotal += sorted.get(i);
        }
        double averageFps = frameNanos.size() / (total / 1_000_000_000.0);
        double lowFps = 1_000_000_000.0 / ((double) worstTotal / worstCount);
        return new FrameStats(frameNanos.size(), averageFps, lowFps, sorted.get(0) / 1_000_000.0);
    }

    /** A line for the run's report, and for the application log. */
    void note(String line) {
        // Lines added here go into the report file with no PASS or FAIL prefix and do not affect
        // the result.
        report.add(line);
        ChiseledBlocks.LOGGER.info("[playtest] {}", line);
    }

    @SubscribeEvent
    public void onScreenInit(ScreenEvent.Init.Post event) {
        // Only the first title screen counts; later returns to it, for example after leaving the
        // world, are ignored.
        if (worldRequested || !(event.getScreen() instanceof TitleScreen title)) {
            return;
        }
        worldRequested = true;

        // The permission script joins on its own instead of creating a world here.
        if (MODE.equals("perms")) {
            PermsPlaytest.joinWhenReady(title);
            return;
        }

        // The migration script opens the saved Chisels & Bits world instead of creating one.
        if (MODE.equals("cnbMigrate")) {
            // The callback runs only if the world cannot be opened, and it ends the run with a
            // failure.
            mc.createWorldOpenFlows().openWorld(WORLD, () -> {
                report.add("FAIL could not open the saved Chisels & Bits world");
                failures++;
                finish();
            });
            return;
        }
        // Every other run starts from a fresh flat world.
        deleteOldWorld();
        // Creative, not hardcore, peaceful, commands allowed, default rules, seed 42, no
        // structures, no bonus chest, and the flat preset; fixed settings keep the pinned
        // coordinates valid on every run.
        mc.createWorldOpenFlows().createFreshLevel(
                WORLD,
                new LevelSettings(
                        "Chiseled Blocks playtest",
                        GameType.CREATIVE,
                        false,
                        Difficulty.PEACEFUL,
                        true,
                        new GameRules(),
                        WorldDataConfiguration.DEFAULT),
                new WorldOptions(42, false, false),
                registries -> registries.registryOrThrow(Registries.WORLD_PRESET)
                        .getHolderOrThrow(WorldPresets.FLAT).value().createWorldDimensions(),
                title
        );
    }

    /**
     * Deletes deepest paths first, because a directory can only be removed once it is empty. Files
     * that cannot be deleted are skipped without notice.
     */
    private void deleteOldWorld() {
        Path world = mc.gameDirectory.toPath().resolve("saves").resolve(WORLD);
        if (!Files.exists(world)) {
            return;
        }
        try (Stream<Path> files = Files.walk(world)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            ChiseledBlocks.LOGGER.warn("Playtest could not delete the previous world", e);
        }
    }

    /** The flag that keeps the client flying. */
    boolean keepFlying;

    @SubscribeEvent
    public void onClientTick(ClientTickEvent.Post event) {
        // Runs before the finished check on every tick, putting the player back in flight whenever
        // flight is allowed but has stopped.
        if (keepFlying && mc.player != null && !mc.player.getAbilities().flying && mc.player.getAbilities().mayfly) {
            mc.player.getAbilities().flying = true;
            mc.player.onUpdateAbilities();
        }
        if (finished || !worldRequested) {
            return;
        }
        // The timeout screenshot is taken before finish stops the client.
        if (++ticks > TIMEOUT_TICKS) {
            report.add("TIMEOUT at step " + index + ", screen " + mc.screen);
            failures++;
            Screenshot.grab(mc.gameDirectory, "playtest_timeout.png", mc.getMainRenderTarget(), message -> {
            });
            finish();
            return;
        }

        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return;
        }
        // Settling counts only ticks with no screen open, so loading screens do not use up the
        // settling time.
        if (settled < WORLD_SETTLE_TICKS) {
            if (mc.screen == null) {
                settled++;
            }
            return;
        }
        if (waitLeft > 0) {
            waitLeft--;
            return;
        }
        // Every step has been recorded, so the run ends and the report is written.
        if (index >= steps.size()) {
            finish();
            return;
        }

        Step step = steps.get(index);
        // The action runs once, then waitTicks ticks pass, and the check is first polled on the
        // tick after that. With a wait of 5, an action on tick T is first checked on tick T + 6.
        if (!actionDone) {
            try {
                step.action().run();
            } catch (RuntimeException e) {
                // A throwing action fails its step without running the check; actionDone stays
                // false, so the next step's action runs on the next tick.
                record(step, false, "action threw " + e);
                index++;
                return;
            }
            actionDone = true;
            waitLeft = step.waitTicks();
            graceLeft = step.graceTicks();
            return;
        }

        // Cleared first so a FAIL line never carries detail left over from an earlier check.
        observed = null;
        boolean ok;
        try {
            ok = step.check().getAsBoolean();
        } catch (RuntimeException e) {
            // A throwing check counts as false, so it is retried within the grace like any other
            // failure; the exception is the detail reported.
            ok = false;
            observed = "check threw " + e;
        }
        // The condition may reference chunks or screens that are not there yet.
        if (!ok && graceLeft > 0) {
            graceLeft--;
            return;
        }
        graceLeft = GRACE_TICKS;
        record(step, ok, ok ? null : observed);

        // The screenshot is taken after recording whether the step passed or failed, so failures
        // are pictured too.
        if (step.screenshot() != null) {
            Screenshot.grab(mc.gameDirectory, "playtest_" + step.screenshot() + ".png",
                    mc.getMainRenderTarget(), message -> {
                    });
        }
        actionDone = false;
        index++;
    }

    private void record(Step step, boolean ok, String detail) {
        if (!ok) {
            failures++;
        }
        String line = (ok ? "PASS " : "FAIL ") + step.name() + (detail != null ? " (" + detail + ")" : "");
        report.add(line);
        ChiseledBlocks.LOGGER.info("[playtest] {}", line);
    }

    private void finish() {
        // Set before writing so any tick arriving during shutdown does nothing; the report is
        // written before the client is asked to stop.
        finished = true;
        report.add(failures == 0 ? "RESULT: all steps passed" : "RESULT: " + failures + " step(s) failed");
        try {
            Files.write(mc.gameDirectory.toPath().resolve("playtest-report.txt"), report);
        } catch (IOException e) {
            ChiseledBlocks.LOGGER.error("Playtest could not write its report", e);
        }
        mc.stop();
    }
}
