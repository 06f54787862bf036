// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.chat;

/** Text that may carry styles; getString() is its plain text. */
public interface FormattedText {
    String getString();
}
