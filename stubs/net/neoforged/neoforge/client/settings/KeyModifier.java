// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

public enum KeyModifier {
    CONTROL(GLFW.GLFW_KEY_LEFT_CONTROL, GLFW.GLFW_KEY_RIGHT_CONTROL),
    SHIFT(GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_RIGHT_SHIFT),
    ALT(GLFW.GLFW_KEY_LEFT_ALT, GLFW.GLFW_KEY_RIGHT_ALT),
    NONE;

    private final int[] keys;

    KeyModifier(int... keys) {
        this.keys = keys;
    }

    /** NONE is always active; the others while one of their keys is held. */
    public boolean isActive() {
        if (this == NONE) return true;
        for (int key : keys) {
            if (InputConstants.isKeyDown(0L, key)) return true;
        }
        return false;
    }
}
