// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

/** A game packet, handled by a listener of type T. */
public interface Packet<T extends PacketListener> {
}
