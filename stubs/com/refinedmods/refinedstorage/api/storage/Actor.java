// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.api.storage;

// Who performs a storage operation; EMPTY is nobody in particular.
public interface Actor {
    Actor EMPTY = new Actor() {
    };
}
