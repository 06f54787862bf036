// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.api.resource;

public record ResourceAmount(ResourceKey resource, long amount) {
}
