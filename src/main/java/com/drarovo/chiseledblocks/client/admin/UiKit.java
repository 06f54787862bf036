package com.drarovo.chiseledblocks.client.admin;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The admin screen's drawing kit: hand-drawn boxes and the vanilla font, no texture.
 *
 * <p>Every rectangle is given by its top-left corner and its width and height, and every colour is
 * ARGB. Text is drawn flat, without the vanilla drop shadow, so it sits cleanly on the dark
 * panels.</p>
 */
final class UiKit {

    /** Appended to text cut short by {@link #textFit}. */
    private static final String ELLIPSIS = "…";

    /**
     * The heat colours, low to high: green for few, amber for some, red for many. The same ramp
     * colours costs, cheap to dear.
     */
    private static final int COOL = 0xFF66BB6A;
    private static final int WARM = 0xFFFFCA28;
    private static final int HOT = 0xFFEF5350;

    private UiKit() {}

    // -- shapes ---------------------------------------------------------------

    /** A filled rectangle. */
    static void box(GuiGraphics g, int x, int y, int w, int h, int argb) {
        // fill takes the far corner, exclusive: a 10 x 10 box at (5, 5) covers 5..14.
        g.fill(x, y, x + w, y + h, argb);
    }

    /** A one-pixel frame along the inside edge of the rectangle. */
    static void outline(GuiGraphics g, int x, int y, int w, int h, int argb) {
        g.fill(x, y, x + w, y + 1, argb);
        g.fill(x, y + h - 1, x + w, y + h, argb);
        // The sides leave out the top and bottom rows, so a translucent colour never paints a
        // corner pixel twice.
        g.fill(x, y + 1, x + 1, y + h - 1, argb);
        g.fill(x + w - 1, y + 1, x + w, y + h - 1, argb);
    }

    // -- text -----------------------------------------------------------------

    /** Text with its top-left corner at (x, y). A component keeps its own styling. */
    static void text(GuiGraphics g, Font font, Component text, int x, int y, int argb) {
        g.drawString(font, text, x, y, argb, false);
    }

    static void text(GuiGraphics g, Font font, String text, int x, int y, int argb) {
        g.drawString(font, text, x, y, argb, false);
    }

    /** Text that fits in {@code maxWidth}: drawn whole when it fits, otherwise cut and ended with "…". */
    static void textFit(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth, int argb) {
        if (font.width(text) <= maxWidth) {
            text(g, font, text, x, y, argb);
        } else {
            textFit(g, font, text.getString(), x, y, maxWidth, argb);
        }
    }

    static void textFit(GuiGraphics g, Font font, String text, int x, int y, int maxWidth, int argb) {
        text(g, font, fit(font, text, maxWidth), x, y, argb);
    }

    /**
     * The text cut to {@code maxWidth}, the ellipsis included. A width too narrow for even the
     * ellipsis keeps whatever characters fit, and a width of zero or less keeps nothing.
     */
    private static String fit(Font font, String text, int maxWidth) {
        if (font.width(text) <= maxWidth) {
            return text;
        }
        int room = maxWidth - font.width(ELLIPSIS);
        if (room < 0) {
            return font.plainSubstrByWidth(text, Math.max(0, maxWidth));
        }
        // Trailing spaces are dropped so the ellipsis follows the last word directly.
        return font.plainSubstrByWidth(text, room).stripTrailing() + ELLIPSIS;
    }

    /** Text centred on {@code centreX}; odd widths lean one pixel left. */
    static void centred(GuiGraphics g, Font font, Component text, int centreX, int y, int argb) {
        text(g, font, text, centreX - font.width(text) / 2, y, argb);
    }

    /** Text that ends at {@code rightX}. */
    static void rightAligned(GuiGraphics g, Font font, String text, int rightX, int y, int argb) {
        text(g, font, text, rightX - font.width(text), y, argb);
    }

    // -- colours --------------------------------------------------------------

    /**
     * Blends two ARGB colours channel by channel, alpha included: {@code t} 0 gives {@code a}, 1
     * gives {@code b}. Example: mix(0xFF000000, 0xFFFFFFFF, 0.5F) is 0xFF808080.
     */
    static int mix(int a, int b, float t) {
        float f = Math.max(0F, Math.min(1F, t));
        int out = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int from = (a >>> shift) & 0xFF;
            int to = (b >>> shift) & 0xFF;
            out |= Math.round(from + (to - from) * f) << shift;
        }
        return out;
    }

    /**
     * The map colour of a chunk holding {@code count} chiseled blocks, on a log scale: 1 is green
     * (the legend's "few"), 16 amber ("some"), 256 or more red ("many"), with blends between.
     * Example: 4 sits halfway from green to amber.
     */
    static int heat(int count) {
        // log2 spreads the counts evenly: 1 gives 0, 16 gives 4 and 256 gives 8 of the 8 steps.
        double steps = count <= 1 ? 0 : Math.log(count) / Math.log(2);
        return ramp((float) (steps / 8.0));
    }

    /**
     * The colour of a cost in microseconds per tick, on a log scale: 10 µs or less is green
     * (cheap), 100 µs amber, 1000 µs or more red (dear).
     */
    static int cost(double microsPerTick) {
        // log10 gives 1 at 10 µs, 2 at 100 µs and 3 at 1000 µs; a zero or negative cost counts as
        // cheap.
        double decades = microsPerTick <= 0 ? 0 : Math.log10(microsPerTick);
        return ramp((float) ((decades - 1) / 2.0));
    }

    /** Green to amber over the first half of {@code t}, amber to red over the second; clamped to 0..1. */
    private static int ramp(float t) {
        float f = Math.max(0F, Math.min(1F, t));
        return f < 0.5F ? mix(COOL, WARM, f * 2) : mix(WARM, HOT, (f - 0.5F) * 2);
    }
}
