/*
 * Places single voxels from a pixel stack whose material is kept in a data component, and names
 * the stack after that material. of builds a stack with the material set, and material reads it
 * back, falling back to air. Both useOn and getName treat air as a stack with no material.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.edit.PixelPlacement;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A stack of single voxels of one material, placed from the hand.
 */
public class PixelItem extends Item {

  public PixelItem(Properties properties) {
    super(properties);
  }

  public static ItemStack of(BlockState material, int count) {
    var stack = new ItemStack(ChiseledBlocksRegistries.PIXEL.get(), count);
    stack.set(ChiseledBlocksComponents.PIXEL_MATERIAL.get(), material);
    return stack;
  }

  public static BlockState material(ItemStack stack) {
    return stack.getOrDefault(ChiseledBlocksComponents.PIXEL_MATERIAL.get(),
        Blocks.AIR.defaultBlockState());
  }

  @Override
  @SuppressWarnings("deprecation")
  public InteractionResult useOn(UseOnContext context) {
    var material = material(context.getItemInHand());
    // A stack without a material cannot place anything, so the use fails before PixelPlacement is
    // reached.
    if (material.isAir()) {
      return InteractionResult.FAIL;
    }

    var stack = context.getItemInHand();
    // The stack's count is the budget PixelPlacement may spend, and shrink removes whatever amount
    // it reports used.
    return PixelPlacement.place(context, material, stack.getCount(), stack::shrink);
  }

  /**
   * Names the stack after its material, if it has one.
   */
  @Override
  public Component getName(ItemStack stack) {
    var material = material(stack);
    if (material.isAir()) {
      // Without a material, the item keeps its normal name.
      return super.getName(stack);
    }
    return Component.translatable("item.chiseledblocks.pixel.named",
        material.getBlock().getName());
  }

  /**
   * Only a slot change or a different item re-equips; a different material doesn't.
   */
  @Override
  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
      boolean slotChanged) {
    return slotChanged || !oldStack.is(newStack.getItem());
  }
}
