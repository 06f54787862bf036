// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

/** Keyboard input: the open screen gets it first, what it leaves goes to the key mappings. */
public class KeyboardHandler {
    private final Minecraft minecraft;

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** action 1 is a press, 2 a repeat, 0 a release. */
    public void keyPress(long window, int key, int scanCode, int action, int modifiers) {
        if (action == 0) InputConstants.PRESSED.remove(key);
        else InputConstants.PRESSED.add(key);
        Screen screen = minecraft.screen;
        if (screen != null && (action == 0 ? screen.keyReleased(key, scanCode, modifiers)
                : screen.keyPressed(key, scanCode, modifiers))) {
            return;
        }
        InputConstants.Key mapped = InputConstants.getKey(key, scanCode);
        if (action == 0) {
            KeyMapping.set(mapped, false);
        } else if (minecraft.screen == null) {
            KeyMapping.set(mapped, true);
            if (action == 1) KeyMapping.click(mapped);
        }
    }

    public void charTyped(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.screen;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) screen.charTyped(c, modifiers);
    }
}
