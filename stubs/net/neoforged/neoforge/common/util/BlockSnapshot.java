// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/** The block at a position, captured before a change. */
public class BlockSnapshot {
    public final ResourceKey<Level> dim;
    public final Level level;
    public final BlockPos pos;
    public final BlockState state;
    public final int flags;

    public BlockSnapshot(ResourceKey<Level> dim, Level level, BlockPos pos, BlockState state, int flags) {
        this.dim = dim;
        this.level = level;
        this.pos = pos.immutable();
        this.state = state;
        this.flags = flags;
    }

    public static BlockSnapshot create(ResourceKey<Level> dim, Level level, BlockPos pos) {
        return new BlockSnapshot(dim, level, pos, level.getBlockState(pos), 3);
    }

    public Level getLevel() { return level; }
    public BlockPos getPos() { return pos; }
    public BlockState getCurrentState() { return level.getBlockState(pos); }
}
