// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.packs.repository;

public record KnownPack(String namespace, String id, String version) {}
