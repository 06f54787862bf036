package com.drarovo.chiseledblocks.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The tape measure; the item itself only carries a help tooltip.
 */
public class TapeMeasureItem extends Item {

  public TapeMeasureItem(Properties properties) {
    // Forced to 1 whatever properties are passed in.
    super(properties.stacksTo(1));
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
      TooltipFlag flag) {
    tooltip.add(Component.translatable("chiseledblocks.tape.help")
        .withStyle(ChatFormatting.GRAY));
  }

  /**
   * Only a slot change or a different item re-equips.
   */
  @Override
  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
      boolean slotChanged) {
    return slotChanged || !oldStack.is(newStack.getItem());
  }
}
