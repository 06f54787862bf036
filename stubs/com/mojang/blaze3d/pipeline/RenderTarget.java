// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.blaze3d.pipeline;

import java.awt.image.BufferedImage;

/** The main framebuffer: its pixels are an ARGB image the size of the window. */
public class RenderTarget {
    public final int width;
    public final int height;
    public final BufferedImage pixels;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
}
