// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

/** What a loot table rolls in: the level, and for a broken block its block entity. */
public class LootContext {
    private final Level level;
    @Nullable private final BlockEntity blockEntity;

    public LootContext(Level level, @Nullable BlockEntity blockEntity) {
        this.level = level;
        this.blockEntity = blockEntity;
    }

    public RandomSource getRandom() { return level.getRandom(); }
    @Nullable public BlockEntity getBlockEntity() { return blockEntity; }
}
