// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.multiplayer;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/** Cookies carried over when a server transfers the client to another. */
public record TransferState(Map<ResourceLocation, byte[]> cookies) {
}
