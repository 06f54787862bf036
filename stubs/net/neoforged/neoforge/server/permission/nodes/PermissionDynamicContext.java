// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.server.permission.nodes;

/** A named value a permission check can depend on. */
public record PermissionDynamicContext<T>(String name, T value) {}
