/*
 * Item that turns a blank sheet into a positive pattern of a chiseled block's shape. On
 * right-click, useOn passes unless the clicked block entity is a ChiseledBlockEntity. The server
 * reads the effective grid and builds the pattern with PatternItem.of.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * The blank pattern sheet. Right-click a chiseled block to capture its shape
 * as a positive pattern.
 */
public class BlankPatternItem extends Item {

    public BlankPatternItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (!(level.getBlockEntity(context.getClickedPos()) instanceof ChiseledBlockEntity carved)) {
            // PASS lets other handlers deal with clicks on any other kind of block.
            return InteractionResult.PASS;
        }
        // The client only reports success; the server takes the grid and hands out the pattern
        // item.
        if (level.isClientSide) return InteractionResult.SUCCESS;

        PixelGrid grid = carved.effectiveGrid();

        Player player = context.getPlayer();
        ItemStack blank = context.getItemInHand();
        ItemStack pattern = PatternItem.of(grid, PatternMode.POSITIVE);

        // A lone sheet is swapped for the pattern in the same hand, so nothing goes into the
        // inventory.
        if (blank.getCount() == 1 && player != null) {
            player.setItemInHand(context.getHand(), pattern);
            return InteractionResult.CONSUME;
        }

        // With a larger stack, one sheet is used and the pattern goes into the inventory. If the
        // inventory is full, the pattern is dropped instead.
        blank.shrink(1);
        if (player != null && !player.getInventory().add(pattern)) {
            player.drop(pattern, false);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("chiseledblocks.blank_pattern.help").withStyle(ChatFormatting.GRAY));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return slotChanged || !oldStack.is(newStack.getItem());
    }
}
