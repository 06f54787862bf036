// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.api.resource;

// A kind of resource (an item with its components...), without an amount; equal keys stack.
public interface ResourceKey {
}
