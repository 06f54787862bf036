// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.level.storage.loot;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

/** What a loot table rolls in: the level, and for a broken block its state, block entity and the tool. */
public class LootContext {
    private final Level level;
    @Nullable private final BlockState state;
    @Nullable private final BlockEntity blockEntity;
    private final ItemStack tool;

    public LootContext(Level level, @Nullable BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        this.level = level;
        this.state = state;
        this.blockEntity = blockEntity;
        this.tool = tool;
    }

    public Level getLevel() { return level; }
    public RandomSource getRandom() { return level.getRandom(); }
    @Nullable public BlockState getBlockState() { return state; }
    @Nullable public BlockEntity getBlockEntity() { return blockEntity; }
    public ItemStack getTool() { return tool; }
}
