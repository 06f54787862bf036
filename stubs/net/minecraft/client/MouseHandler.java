// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.screens.Screen;

/** Mouse input in window pixels: the open screen gets it in GUI coordinates, otherwise the key mappings. */
public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;
    private int activeButton = -1;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void onMove(long window, double x, double y) {
        double dx = guiX(x - xpos);
        double dy = guiY(y - ypos);
        xpos = x;
        ypos = y;
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseMoved(guiX(x), guiY(y));
            if (activeButton != -1) screen.mouseDragged(guiX(x), guiY(y), activeButton, dx, dy);
        }
    }

    /** action 1 is a press, 0 a release. */
    public void onPress(long window, int button, int action, int modifiers) {
        boolean press = action == 1;
        Screen screen = minecraft.screen;
        if (screen != null) {
            activeButton = press ? button : -1;
            if (press) screen.mouseClicked(guiX(xpos), guiY(ypos), button);
            else screen.mouseReleased(guiX(xpos), guiY(ypos), button);
            return;
        }
        InputConstants.Key key = InputConstants.Type.MOUSE.getOrCreate(button);
        KeyMapping.set(key, press);
        if (press) KeyMapping.click(key);
    }

    /** The wheel: the open screen scrolls at the cursor, otherwise the hotbar selection moves against it. */
    public void onScroll(long window, double xOffset, double yOffset) {
        Screen screen = minecraft.screen;
        if (screen != null) {
            screen.mouseScrolled(guiX(xpos), guiY(ypos), xOffset, yOffset);
        } else if (minecraft.player != null && yOffset != 0) {
            var inventory = minecraft.player.getInventory();
            inventory.selected = Math.floorMod(inventory.selected - (int) Math.signum(yOffset), 9);
        }
    }

    public double xpos() {
        return xpos;
    }

    public double ypos() {
        return ypos;
    }

    private double guiX(double x) {
        return x * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth();
    }

    private double guiY(double y) {
        return y * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight();
    }
}
