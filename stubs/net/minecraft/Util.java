// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft;

import net.minecraft.resources.ResourceLocation;

public final class Util {
    private Util() {}

    /** A monotonic clock in milliseconds. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    /** "type.namespace.path", the path's slashes as dots: the translation key of a registered thing. */
    public static String makeDescriptionId(String type, ResourceLocation id) {
        return type + "." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }
}
