// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The position of a block change in its level. */
public class BlockSnapshot {
    public final Level level;
    public final BlockPos pos;

    private BlockSnapshot(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos.immutable();
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos) {
        return new BlockSnapshot(level, pos);
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
}
