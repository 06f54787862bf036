// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.blaze3d.platform;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class InputConstants {
    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);
    /** Keyboard keys held down now, kept by KeyboardHandler in place of GLFW's key state. */
    public static final Set<Integer> PRESSED = ConcurrentHashMap.newKeySet();

    private InputConstants() {}

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public static boolean isKeyDown(long window, int key) {
        return PRESSED.contains(key);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
