package com.drarovo.chiseledblocks.client;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import java.io.File;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;

/**
 * The client of a client test class, joined to its integrated server, and the player's input driven
 * through it: keys, mouse buttons, the cursor, where the player stands and looks. The client-side
 * counterpart of {@link com.drarovo.chiseledblocks.LoadedMod}; each test class starts it in its own
 * game directory (a fresh JVM per class).
 */
public final class JoinedClient {
    public static Minecraft mc;
    /** The server the client has joined; a test that leaves its world and opens a new one sets it again. */
    public static IntegratedServer integrated;

    private JoinedClient() {}

    /** Starts the client with the given game directory and joins it to a new integrated server with a flat level. */
    public static void startAndJoin(String gameDirectory) {
        mc = Main.start(new File(gameDirectory));
        integrated = IntegratedServer.startAndJoin(mc);
    }

    /** Lets the given number of ticks pass on the client and the server. */
    public static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) integrated.tick(mc);
    }

    /** Puts the stack in the server player's selected hotbar slot and lets a tick pass, so the client has it too. */
    public static void hold(ItemStack stack) {
        integrated.serverPlayer.getInventory().setItem(integrated.serverPlayer.getInventory().selected, stack);
        tick(1);
    }

    /** Presses and releases a key, then lets the given number of ticks pass. */
    public static void pressKey(int glfwKey, int ticksAfter) {
        pressKey(glfwKey, 0, ticksAfter);
    }

    /** Presses and releases a key with Left Control held down around it, then lets the given number of ticks pass. */
    public static void pressKeyWithControl(int glfwKey, int ticksAfter) {
        pressKey(glfwKey, GLFW.GLFW_MOD_CONTROL, ticksAfter);
    }

    private static void pressKey(int glfwKey, int modifiers, int ticksAfter) {
        long window = mc.getWindow().getWindow();
        if (modifiers != 0) mc.keyboardHandler.keyPress(window, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_PRESS, modifiers);
        mc.keyboardHandler.keyPress(window, glfwKey, 0, GLFW.GLFW_PRESS, modifiers);
        mc.keyboardHandler.keyPress(window, glfwKey, 0, GLFW.GLFW_RELEASE, modifiers);
        if (modifiers != 0) mc.keyboardHandler.keyPress(window, GLFW.GLFW_KEY_LEFT_CONTROL, 0, GLFW.GLFW_RELEASE, 0);
        tick(ticksAfter);
    }

    /** Presses and at once releases a mouse button, with no tick in between or after. */
    public static void clickMouse(int button) {
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, GLFW.GLFW_PRESS, 0);
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, GLFW.GLFW_RELEASE, 0);
    }

    /** Presses a mouse button, lets a tick pass with it held, releases it and lets two more ticks pass. */
    public static void holdMouseButtonForATick(int button) {
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, GLFW.GLFW_PRESS, 0);
        tick(1);
        mc.mouseHandler.onPress(mc.getWindow().getWindow(), button, GLFW.GLFW_RELEASE, 0);
        tick(2);
    }

    /** Moves the cursor to a point given in GUI coordinates. */
    public static void moveMouseToGuiPoint(double x, double y) {
        double scale = mc.getWindow().getGuiScale();
        mc.mouseHandler.onMove(mc.getWindow().getWindow(), x * scale, y * scale);
    }

    /** Moves the cursor to a point in GUI coordinates, clicks the left button there and lets two ticks pass. */
    public static void leftClickAtGuiPoint(int[] guiPoint) {
        moveMouseToGuiPoint(guiPoint[0], guiPoint[1]);
        clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        tick(2);
    }

    /** Stands the player on the floor (y -60) at (x, z) and turns it to look at the point; no tick passes. */
    public static void standAndLookAt(double x, double z, Vec3 point) {
        mc.player.moveTo(x, -60, z, 0, 0);
        mc.player.lookAt(EntityAnchorArgument.Anchor.EYES, point);
    }

    /** Stands the player on the floor at (x, z), looks at the point and right-clicks it, the button held over a tick. */
    public static void standAndUseAt(double x, double z, Vec3 point) {
        standAndLookAt(x, z, point);
        holdMouseButtonForATick(GLFW.GLFW_MOUSE_BUTTON_RIGHT);
    }

    /** Stands the player at the block's north side, a block below it, looking south at it; no tick passes. */
    public static void standNorthOf(BlockPos pos) {
        mc.player.moveTo(pos.getX() + 0.5, pos.getY() - 1, pos.getZ() - 1.5, 0, 0);
    }

    /** The grid of the carved block at the position in the level (the server's or the client's), or null if it is not carved. */
    public static PixelGrid gridAt(Level level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof ChiseledBlockEntity be ? be.getGrid() : null;
    }
}
