// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A pickaxe of a tier (0 wood/gold, 1 stone, 2 iron, 3 diamond, 4 netherite). Standing in for the
 * vanilla tool component and block tags: blocks that need the right tool count as pickaxe blocks,
 * and a few need a higher tier.
 */
public class PickaxeItem extends Item {
    private static final Set<Block> NEEDS_IRON = Set.of(Blocks.GOLD_BLOCK, Blocks.DIAMOND_BLOCK, Blocks.EMERALD_BLOCK);
    private static final Set<Block> NEEDS_DIAMOND = Set.of(Blocks.OBSIDIAN);

    private final int tier;
    private final float speed;

    public PickaxeItem(int tier, float speed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.speed = speed;
    }

    private static int neededTier(BlockState state) {
        return NEEDS_DIAMOND.contains(state.getBlock()) ? 3 : NEEDS_IRON.contains(state.getBlock()) ? 2 : 0;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.requiresCorrectToolForDrops() ? speed : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.requiresCorrectToolForDrops() && tier >= neededTier(state);
    }
}
