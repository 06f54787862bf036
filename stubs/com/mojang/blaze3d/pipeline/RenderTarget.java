// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.mojang.blaze3d.pipeline;

/** The main framebuffer; the stand-in host keeps its pixels elsewhere. */
public class RenderTarget {
}
