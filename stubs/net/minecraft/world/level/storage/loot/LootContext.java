// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.world.level.Level;

/** What a loot table rolls in: the level (parameters are the host's business). */
public class LootContext {
    private final Level level;

    public LootContext(Level level) {
        this.level = level;
    }

    public Level getLevel() { return level; }
}
