/*
 * Drives Ponder's screen through reflection, finding its classes and methods by fully qualified
 * name at call time. open builds a Ponder screen for a stack and opens it; the readers get the
 * active scene from the current screen through scene() and invoke getters on it, reporting
 * failures as "error ..." text or -1 rather than throwing; next calls the screen's non-public
 * scroll method. title and blockEntity skip the isOpen check and catch RuntimeException instead,
 * so with no screen or another screen they return error text.
 */
package com.drarovo.chiseledblocks.client.playtest;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Opens and reads Ponder's screen through reflection, looking its classes and methods up by name.
 */
final class PonderCheck {

    private PonderCheck() {}

    /** Open Ponder on the given stack. */
    static void open(ItemStack stack) {
        try {
            // PonderUI.of is a static factory taking the stack, so it is invoked with a null
            // receiver.
            Class<?> ponderUi = Class.forName("net.createmod.ponder.foundation.ui.PonderUI");
            Object screen = ponderUi.getMethod("of", ItemStack.class).invoke(null, stack);
            Class.forName("net.createmod.catnip.gui.ScreenOpener")
                    .getMethod("open", Screen.class).invoke(null, screen);
        } catch (ReflectiveOperationException e) {
            // Unlike the readers, a lookup failure here is thrown, wrapped in
            // IllegalStateException.
            throw new IllegalStateException("cannot open Ponder", e);
        }
    }

    static boolean isOpen() {
        Screen screen = Minecraft.getInstance().screen;
        // Compares the exact class name, so a subclass of PonderUI does not count as open.
        return screen != null && screen.getClass().getName()
                .equals("net.createmod.ponder.foundation.ui.PonderUI");
    }

    private static Object scene() throws ReflectiveOperationException {
        Screen screen = Minecraft.getInstance().screen;
        // With no screen open this throws NullPointerException; callers either check isOpen first
        // or catch RuntimeException.
        return screen.getClass().getMethod("getActiveScene").invoke(screen);
    }

    /** Which scene is on screen, read off the screen itself. */
    static String sceneId() {
        if (!isOpen()) {
            return "Ponder is not open";
        }
        try {
            Object scene = scene();
            // String.valueOf turns a null id into "null" rather than failing.
            return String.valueOf(scene.getClass().getMethod("getId").invoke(scene));
        } catch (ReflectiveOperationException e) {
            return "error " + e;
        }
    }

    static String title() {
        try {
            Object scene = scene();
            return String.valueOf(scene.getClass().getMethod("getTitle").invoke(scene));
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "error " + e;
        }
    }

    static int time() {
        if (!isOpen()) {
            return -1;
        }
        try {
            Object scene = scene();
            // The Integer returned by invoke is unboxed; -1 stands for both closed and failed.
            return (int) scene.getClass().getMethod("getCurrentTime").invoke(scene);
        } catch (ReflectiveOperationException e) {
            return -1;
        }
    }

    /**
     * What a block entity in the scene's world says about itself: its data, and its renderer.
     */
    static String blockEntity(int x, int y, int z) {
        try {
            Object scene = scene();
            // The scene's world is cast to Level, so the entity comes from Ponder's own world, not
            // the client level.
            Object world = scene.getClass().getMethod("getWorld").invoke(scene);
            BlockEntity entity = ((Level) world).getBlockEntity(new BlockPos(x, y, z));
            if (entity == null) {
                return "no block entity";
            }
            // Serialised with the client level's registry access; keys absent from the tag read as
            // 0 or false through CompoundTag's getters.
            CompoundTag data = entity.saveWithoutMetadata(Minecraft.getInstance().level.registryAccess());
            // The renderer comes from the client's dispatcher; null means none is registered for
            // that entity's type.
            BlockEntityRenderer<?> renderer = Minecraft.getInstance().getBlockEntityRenderDispatcher()
                    .getRenderer(entity);
            return entity.getClass().getSimpleName()
                    + " speed " + data.getFloat("Speed")
                    + ", running " + data.getBoolean("running")
                    + ", progress " + data.getFloat("progress")
                    + ", renderer " + (renderer == null ? "none" : renderer.getClass().getSimpleName());
        } catch (ReflectiveOperationException | RuntimeException e) {
            return "error " + e;
        }
    }

    /** Move Ponder on to the next scene. */
    static void next() {
        try {
            Screen screen = Minecraft.getInstance().screen;
            // getDeclaredMethod is needed because scroll is not public, and it finds only methods
            // declared on PonderUI itself.
            java.lang.reflect.Method scroll = Class.forName(
                            "net.createmod.ponder.foundation.ui.PonderUI")
                    .getDeclaredMethod("scroll", boolean.class);
            // Lifts Java access checks so the non-public method can be invoked from here.
            scroll.setAccessible(true);
            scroll.invoke(screen, true);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot change Ponder scene", e);
        }
    }
}
