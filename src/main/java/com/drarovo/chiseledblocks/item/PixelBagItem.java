/*
 * Stores pixels of several materials in one unstackable item, keeping them in a BagContents data
 * component that each operation reads with contents and writes back with setContents. Pixels enter
 * through store, which both inventory click overrides call with the clicked pixel stack. They
 * leave in one of two ways. useOn hands the selected entry to PixelPlacement and removes whatever
 * amount it reports placed. Sneak-use turns up to 64 of the selected material into a pixel stack.
 * The tooltip lists stored entries and highlights the selected one.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.edit.PixelPlacement;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds pixels of several materials, one of them selected.
 *
 * <ul>
 *   <li>Using it on a block places the selected material straight from the bag</li>
 *   <li>Shift-right-click takes up to a stack of the selected material out as pixels</li>
 *   <li>Right-clicking pixels onto the bag, or the bag onto pixels, stores them</li>
 * </ul>
 */
public class PixelBagItem extends Item {

  /**
   * Caps how many entries the tooltip lists; any beyond it are summarised by one count line.
   */
  protected static final int TOOLTIP_LINES = 12;

  public PixelBagItem(Properties properties) {
    // Forced to a stack size of one, so each bag stack carries its own contents component.
    super(properties.stacksTo(1));
  }

  public static BagContents contents(ItemStack stack) {
    // A bag without the component reads as BagContents.EMPTY.
    return stack.getOrDefault(ChiseledBlocksComponents.BAG_CONTENTS.get(), BagContents.EMPTY);
  }

  public static void setContents(ItemStack stack, BagContents contents) {
    stack.set(ChiseledBlocksComponents.BAG_CONTENTS.get(), contents);
  }

  /**
   * Bulk add voxels of a material to a pixel bag.
   *
   * @return how many were stored, or 0 when there was no room
   */
  public int store(ItemStack bag, BlockState material, int count) {
    var contents = contents(bag);
    // room decides how much of count fits, and only that much is added. A partly full bag takes
    // part of a stack and the rest stays with the caller.
    var stored = contents.room(material, count);
    // When nothing fits, the component is left unwritten.
    if (stored > 0) {
      setContents(bag, contents.add(material, stored));
    }
    return stored;
  }

  @Override
  @SuppressWarnings("deprecation")
  public boolean overrideOtherStackedOnMe(ItemStack bag, ItemStack item, Slot slot,
      ClickAction action, Player player, SlotAccess access) {
    // Handles right-clicking a carried pixel stack onto the bag in a slot. Any other click,
    // non-pixel item or unmodifiable slot returns false, so normal slot handling runs.
    if (action != ClickAction.SECONDARY || !(item.getItem() instanceof PixelItem)
        || !slot.allowModification(player)) {
      return false;
    }
    // Example: a bag with room for 40 of that material and a carried stack of 64 stores 40 and
    // leaves 24 on the cursor.
    var stored = store(bag, PixelItem.material(item), item.getCount());
    if (stored > 0) {
      item.shrink(stored);
      player.playSound(SoundEvents.BUNDLE_INSERT, 0.8F,
          0.8F + player.level().getRandom().nextFloat() * 0.4F);
    }
    // Returning true even when nothing fitted consumes the click, so the carried stack is not
    // swapped with the bag.
    return true;
  }

  /**
   * Same, for pixels sitting loose in an inventory slot.
   */
  @Override
  @SuppressWarnings("deprecation")
  public boolean overrideStackedOnOther(ItemStack bag, Slot slot, ClickAction action,
      Player player) {
    // Here the bag is on the cursor and the pixels are the slot's own stack.
    var item = slot.getItem();
    if (action != ClickAction.SECONDARY || !(item.getItem() instanceof PixelItem)
        || !slot.allowModification(player)) {
      return false;
    }
    var stored = store(bag, PixelItem.material(item), item.getCount());
    if (stored > 0) {
      item.shrink(stored);
      // The slot is marked changed because its stack was shrunk directly rather than through the
      // slot.
      slot.setChanged();
      player.playSound(SoundEvents.BUNDLE_INSERT, 0.8F,
          0.8F + player.level().getRandom().nextFloat() * 0.4F);
    }
    return true;
  }

  public Component describeSelection(BagContents.Entry entry) {
    return Component.translatable("chiseledblocks.bag.selected",
        entry.material().getBlock().getName(), entry.count());
  }

  /**
   * Takes the same arguments as describeSelection under a different translation key.
   */
  public Component describeEntry(BagContents.Entry entry) {
    return Component.translatable("chiseledblocks.bag.entry",
        entry.material().getBlock().getName(), entry.count());
  }

  @Override
  @SuppressWarnings("deprecation")
  public InteractionResult useOn(UseOnContext context) {
    var bag = context.getItemInHand();
    var entry = contents(bag).selectedEntry();
    // With nothing selected there is nothing to place, so the use fails.
    if (entry == null) {
      return InteractionResult.FAIL;
    }

    // PixelPlacement gets the whole selected count as its budget and calls back with the amount
    // used. The callback rereads the bag at that moment, so it removes from the current contents
    // rather than from a stale copy.
    return PixelPlacement.place(context, entry.material(), entry.count(),
        amount -> setContents(bag, contents(bag).remove(entry.material(), amount)));
  }

  @Override
  @SuppressWarnings("deprecation")
  public InteractionResultHolder<ItemStack> use(Level level, Player player,
      InteractionHand hand) {
    var bag = player.getItemInHand(hand);
    if (!player.isShiftKeyDown()) {
      // A plain right-click passes, so only sneak-use withdraws.
      return InteractionResultHolder.pass(bag);
    }
    var contents = contents(bag);
    var entry = contents.selectedEntry();
    if (entry == null) {
      return InteractionResultHolder.fail(bag);
    }
    // Only the server changes contents and hands out items; the client just reports success.
    if (!level.isClientSide) {
      // At most 64 per use. A bag holding 150 of the selected material gives 64 and keeps 86,
      // while one holding 20 gives all 20.
      var amount = Math.min(64, entry.count());
      setContents(bag, contents.remove(entry.material(), amount));
      var bits = PixelItem.of(entry.material(), amount);
      // Pixels the inventory cannot take are dropped at the player.
      if (!player.getInventory().add(bits)) {
        player.drop(bits, false);
      }
    }
    return InteractionResultHolder.sidedSuccess(bag, level.isClientSide);
  }

  @Override
  public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
      TooltipFlag flag) {
    var contents = contents(stack);
    if (contents.isEmpty()) {
      tooltip.add(Component.translatable("chiseledblocks.bag.empty")
          .withStyle(ChatFormatting.GRAY));
      return;
    }
    var selected = contents.selectedEntry();
    var listed = Math.min(TOOLTIP_LINES, contents.entries().size());
    for (var i = 0; i < listed; i++) {
      var entry = contents.entries().get(i);
      Component line = Component.translatable("chiseledblocks.bag.entry",
          entry.material().getBlock().getName(), entry.count());
      // The entry that is the same object as selectedEntry is shown yellow, and the rest are gray.
      tooltip.add(line.copy().withStyle(
          entry == selected ? ChatFormatting.YELLOW : ChatFormatting.GRAY));
    }
    // Example: with 15 entries, 12 are listed and one line counts the other 3.
    if (contents.entries().size() > listed) {
      tooltip.add(Component.translatable("chiseledblocks.bag.more",
          contents.entries().size() - listed).withStyle(ChatFormatting.DARK_GRAY));
    }
    tooltip.add(Component.translatable("chiseledblocks.bag.keys")
        .withStyle(ChatFormatting.DARK_GRAY));
  }

  /**
   * Only a slot change or a different item re-equips; changes to the contents don't.
   */
  @Override
  public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack,
      boolean slotChanged) {
    return slotChanged || !oldStack.is(newStack.getItem());
  }
}
