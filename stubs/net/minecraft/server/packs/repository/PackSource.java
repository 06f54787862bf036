// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.packs.repository;

/** Where a pack comes from; decides whether it is enabled without the player choosing it. */
public record PackSource(String name, boolean shouldAddAutomatically) {
    public static final PackSource BUILT_IN = new PackSource("built_in", true);
}
