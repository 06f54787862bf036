// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/**
 * Holds a few key mappings and two options in memory only; unlike Minecraft, the constructor takes
 * no arguments and loads nothing from options.txt.
 */
public class Options {
    public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, 2, "key.categories.gameplay");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
    public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
    public KeyMapping[] keyMappings;
    /** 0 picks the largest scale that fits the window. */
    private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
    /** Max Framerate: the most frames a second the client draws. */
    private final OptionInstance<Integer> framerateLimit = new OptionInstance<>(120);

    public Options() {
        for (int i = 0; i < 9; i++) {
            keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
        }
        keyMappings = new KeyMapping[]{keyAttack, keyUse, keyPickItem, keyInventory, keyShift, keyHotbarSlots[0],
                keyHotbarSlots[1], keyHotbarSlots[2], keyHotbarSlots[3], keyHotbarSlots[4], keyHotbarSlots[5],
                keyHotbarSlots[6], keyHotbarSlots[7], keyHotbarSlots[8]};
    }

    public OptionInstance<Integer> guiScale() {
        return guiScale;
    }

    public OptionInstance<Integer> framerateLimit() {
        return framerateLimit;
    }
}
