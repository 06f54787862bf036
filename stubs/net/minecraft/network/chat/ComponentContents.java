// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.chat;

/** What a component says by itself, without its siblings. */
public interface ComponentContents {
    String text();
}
