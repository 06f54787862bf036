// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A pickaxe of a tier (0 wood/gold, 1 stone, 2 iron, 3 diamond, 4 netherite), ruled as the vanilla
 * tool component rules it: fast on blocks tagged mineable/pickaxe, and correct for their drops
 * unless a needs_*_tool tag asks for a higher tier.
 */
public class PickaxeItem extends Item {
    private final int tier;
    private final float speed;

    public PickaxeItem(int tier, float speed, Properties properties) {
        super(properties);
        this.tier = tier;
        this.speed = speed;
    }

    private static int neededTier(BlockState state) {
        return state.is(BlockTags.NEEDS_DIAMOND_TOOL) ? 3 : state.is(BlockTags.NEEDS_IRON_TOOL) ? 2
                : state.is(BlockTags.NEEDS_STONE_TOOL) ? 1 : 0;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE) ? speed : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return state.is(BlockTags.MINEABLE_WITH_PICKAXE) && tier >= neededTier(state);
    }
}
