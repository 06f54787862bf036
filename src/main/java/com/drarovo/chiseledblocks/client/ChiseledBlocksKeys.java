/*
 * Declares the mod's seven client key mappings as static constants, each limited to the in-game
 * conflict context and grouped under one category. ChiseledBlocksClient.onKeyMappings registers
 * all seven during the key-mapping registration event, and its first access loads this class and
 * builds every mapping. Undo and redo need Ctrl held with their key, and the admin mapping starts
 * unbound so players pick its key themselves.
 */
package com.drarovo.chiseledblocks.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;

import org.lwjgl.glfw.GLFW;

/** Client-side key mappings. */
public final class ChiseledBlocksKeys {

    /**
     * Translation key shared by every mapping, so the controls screen lists them together under
     * one heading.
     */
    private static final String CATEGORY = "key.categories.chiseledblocks";

    /** Radial menu key (left Alt by default). */
    public static final KeyMapping RADIAL = new KeyMapping("key.chiseledblocks.radial",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, CATEGORY);

    /** Cycle the placement mode. */
    public static final KeyMapping MODE = new KeyMapping("key.chiseledblocks.mode",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, CATEGORY);

    /** Toggle symmetry. */
    public static final KeyMapping SYMMETRY = new KeyMapping("key.chiseledblocks.symmetry",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_N, CATEGORY);

    /** Cycle the brush size. */
    public static final KeyMapping SIZE = new KeyMapping("key.chiseledblocks.size",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, CATEGORY);

    /** Undo (Ctrl+Z). */
    public static final KeyMapping UNDO = new KeyMapping("key.chiseledblocks.undo",
            KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Z, CATEGORY);

    /** Redo (Ctrl+Y). */
    public static final KeyMapping REDO = new KeyMapping("key.chiseledblocks.redo",
            KeyConflictContext.IN_GAME, KeyModifier.CONTROL, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_Y, CATEGORY);

    /** Admin key, unbound by default. */
    public static final KeyMapping ADMIN = new KeyMapping("key.chiseledblocks.admin",
            KeyConflictContext.IN_GAME, InputConstants.UNKNOWN, CATEGORY);

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ChiseledBlocksKeys() {}
}
