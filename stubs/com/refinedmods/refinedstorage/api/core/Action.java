// Stand-in for Refined Storage 2 (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package com.refinedmods.refinedstorage.api.core;

// EXECUTE changes the storage, SIMULATE only reports what would happen.
public enum Action {
    EXECUTE, SIMULATE
}
