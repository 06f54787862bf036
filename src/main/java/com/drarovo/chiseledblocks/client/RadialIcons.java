/*
 * Builds the small icons of a radial menu as lambdas that paint with GuiGraphics fills inside a
 * cell of about 16 by 16 pixels whose top-left corner is given at draw time. Each factory method
 * picks a drawing for a chisel mode, pattern mode, placement mode, slice depth, arrow direction or
 * undo and redo. The drawings share the block and outline helpers, and their shades come from the
 * caller's colour through light and dark. Nothing is painted until draw runs, so one Icon can be
 * drawn again at any position.
 */
package com.drarovo.chiseledblocks.client;

import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.item.PatternMode;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.ItemStack;

final class RadialIcons {
    private RadialIcons() {
    }

    /**
     * The x and y are the cell's top-left corner. Shape icons paint in the colour they are given,
     * and item icons ignore it.
     */
    interface Icon {
        void draw(GuiGraphics graphics, Font font, int x, int y, int colour);
    }

    static Icon item(ItemStack stack) {
        return (g, font, x, y, c) -> g.renderItem(stack, x, y);
    }

    static Icon text(Component text) {
        // Centres the text on x + 8, the middle of the cell, and draws it with a shadow; text 10
        // pixels wide starts at x + 3.
        return (g, font, x, y, c) -> g.drawString(font, text, x + 8 - font.width(text) / 2, y + 4, c, true);
    }

    static Icon mode(ChiselMode mode) {
        return switch (mode) {
            case PIXEL -> (g, font, x, y, c) -> block(g, x + 6, y + 6, 4, 4, c);
            case CUBE -> (g, font, x, y, c) -> block(g, x + 3, y + 3, 10, 10, c);
            case LINE -> (g, font, x, y, c) -> block(g, x + 1, y + 6, 14, 4, c);
            case PLANE -> (g, font, x, y, c) -> {
                for (int row = 0; row < 6; row++) {
                    // Each of the six rows shifts one pixel left as it goes down, so the rows form
                    // a slanted sheet: row 0 spans x+5 to x+15 and row 5 spans x to x+10. A dark
                    // strip at y+11 marks the sheet's near edge.
                    g.fill(x + 5 - row, y + 5 + row, x + 15 - row, y + 6 + row, row == 0 ? light(c) : c);
                }
                g.fill(x, y + 11, x + 10, y + 12, dark(c));
            };
            case SPHERE -> (g, font, x, y, c) -> {
                // Fills the pixels of a 14 by 14 grid within radius 7 of its centre at 6.5. Pixel
                // (0,6) has d = 42.25 + 0.25 = 42.5, so it is drawn, and its dx + dy of -7 makes
                // it light, so the upper-left rim is light and the lower-right rim is dark.
                for (int py = 0; py < 14; py++) {
                    for (int px = 0; px < 14; px++) {
                        double dx = px - 6.5;
                        double dy = py - 6.5;
                        double d = dx * dx + dy * dy;
                        if (d <= 49D) {
                            int shade = dx + dy < -5D ? light(c) : dx + dy > 6D ? dark(c) : c;
                            g.fill(x + 1 + px, y + 1 + py, x + 2 + px, y + 2 + py, shade);
                        }
                    }
                }
            };
        };
    }

    static Icon pattern(PatternMode mode) {
        // POSITIVE draws a plus sign with a light top cap; every other mode draws two shaded
        // squares and one dark outlined square.
        if (mode == PatternMode.POSITIVE) {
            return (g, font, x, y, c) -> {
                g.fill(x + 6, y + 2, x + 10, y + 14, c);
                g.fill(x + 2, y + 6, x + 14, y + 10, c);
                g.fill(x + 6, y + 2, x + 10, y + 3, light(c));
            };
        }
        return (g, font, x, y, c) -> {
            block(g, x + 2, y + 8, 12, 6, c);
            block(g, x + 2, y + 2, 6, 6, c);
            outline(g, x + 8, y + 2, 6, 6, dark(c));
        };
    }

    static Icon slice(int bits) {
        return (g, font, x, y, c) -> {
            outline(g, x + 1, y + 1, 14, 14, dark(c));
            // Fill height scaled from 16 voxel layers to the 14-pixel box
            int height = Math.max(1, Math.round(bits * 14 / 16F));
            block(g, x + 1, y + 15 - height, 14, height, c);
        };
    }

    static Icon placement(PlacementMode mode) {
        return switch (mode) {
            case SINGLE -> (g, font, x, y, c) -> block(g, x + 6, y + 6, 4, 4, c);
            case DRAW -> (g, font, x, y, c) -> {
                // The y offsets of twelve one-pixel columns, each three pixels tall, which
                // together trace a wavy stroke.
                int[] heights = {9, 8, 7, 7, 8, 9, 10, 10, 9, 8, 7, 6};
                for (int i = 0; i < heights.length; i++) {
                    g.fill(x + 2 + i, y + heights[i] - 1, x + 3 + i, y + heights[i] + 2, i % 3 == 0 ? light(c) : c);
                }
            };
            case LINE -> (g, font, x, y, c) -> {
                for (int i = 0; i < 6; i++) {
                    block(g, x + 1 + i * 2, y + 12 - i * 2, 3, 3, c);
                }
            };
            case BOX -> (g, font, x, y, c) -> {
                // The four light rows widen from 2 to 14 pixels to form a top face; below it the
                // left half of the front is plain and the right half is dark.
                for (int row = 0; row < 4; row++) {
                    g.fill(x + 7 - row * 2, y + 2 + row, x + 9 + row * 2, y + 3 + row, light(c));
                }
                g.fill(x + 1, y + 6, x + 8, y + 14, c);
                g.fill(x + 8, y + 6, x + 15, y + 14, dark(c));
            };
            case PLANE -> (g, font, x, y, c) -> {
                for (int row = 0; row < 6; row++) {
                    g.fill(x + 5 - row, y + 5 + row, x + 15 - row, y + 6 + row, row == 0 ? light(c) : c);
                }
                g.fill(x, y + 11, x + 10, y + 12, dark(c));
            };
        };
    }

    static Icon arrow(boolean next) {
        return (g, font, x, y, c) -> {
            for (int i = 0; i < 5; i++) {
                // The columns shrink from 10 to 2 pixels tall, so the point faces right when next
                // is true and left otherwise.
                int column = next ? x + 5 + i : x + 10 - i;
                g.fill(column, y + 3 + i, column + 1, y + 13 - i, c);
            }
        };
    }

    static Icon undo(boolean redo) {
        return (g, font, x, y, c) -> {
            for (int i = 0; i < 4; i++) {
                int ax = redo ? x + 13 - i : x + 2 + i;
                g.fill(ax, y + 7 - i, ax + 1, y + 9 + i, c);
            }
            int shaftFrom = redo ? x + 3 : x + 5;
            g.fill(shaftFrom, y + 7, shaftFrom + 8, y + 9, c);
            int hook = redo ? x + 3 : x + 11;
            g.fill(hook, y + 7, hook + 2, y + 13, c);
            // The foot runs three pixels from the hook back toward the middle, ending the U-turn
            // of the arrow.
            g.fill(redo ? hook + 2 : hook - 3, y + 11, redo ? hook + 5 : hook, y + 13, c);
        };
    }

    private static void block(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + h, c);
        g.fill(x, y, x + w, y + 1, light(c));
        g.fill(x + w - 1, y + 1, x + w, y + h, dark(c));
        // The bottom edge stops one pixel short so it does not paint over the dark right edge.
        g.fill(x, y + h - 1, x + w - 1, y + h, dark(c));
    }

    private static void outline(GuiGraphics g, int x, int y, int w, int h, int c) {
        g.fill(x, y, x + w, y + 1, c);
        g.fill(x, y + h - 1, x + w, y + h, c);
        g.fill(x, y + 1, x + 1, y + h - 1, c);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, c);
    }

    private static int light(int c) {
        return FastColor.ARGB32.lerp(0.35F, c, 0xFFFFFFFF);
    }

    private static int dark(int c) {
        return FastColor.ARGB32.lerp(0.4F, c, 0xFF000000);
    }
}
