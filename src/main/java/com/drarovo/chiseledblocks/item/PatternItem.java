/*
 * Holds a pixel grid and a PatternMode as item components on a single-item stack. The static of
 * builds such a stack, while grid and mode read the components back, with mode defaulting to
 * POSITIVE. useOn passes a non-empty grid and its mode to PatternLogic.use. Shift-use in the air
 * returns a fresh blank pattern in place of the held one. The tooltip shows the mode, the filled
 * pixel count when a grid is stored, and a key hint.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.edit.PatternLogic;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A pattern: an item whose content is a pixel grid plus a {@link PatternMode}.
 *
 * <p>Using it on a block applies it through {@link PatternLogic}; shift-using it
 * in the air turns it back into a blank pattern.
 */
public class PatternItem extends Item {

    public PatternItem(Properties properties) {
        // Each stack holds exactly one pattern.
        super(properties.stacksTo(1));
    }

    /**
     * A fresh pattern holding {@code grid}.
     */
    public static ItemStack of(PixelGrid grid, PatternMode mode) {
        // Both components are set here; a pattern stack made any other way reads as a null grid
        // and the POSITIVE mode.
        ItemStack stack = new ItemStack(ChiseledBlocksRegistries.PATTERN.get());
        stack.set(ChiseledBlocksComponents.GRID.get(), grid);
        stack.set(ChiseledBlocksComponents.PATTERN_MODE.get(), mode);
        return stack;
    }

    @Nullable
    public static PixelGrid grid(ItemStack stack) {
        return stack.get(ChiseledBlocksComponents.GRID.get());
    }

    public static PatternMode mode(ItemStack stack) {
        // A stack without a mode component behaves as POSITIVE, both when used and in its tooltip.
        return stack.getOrDefault(ChiseledBlocksComponents.PATTERN_MODE.get(), PatternMode.POSITIVE);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        PixelGrid grid = grid(context.getItemInHand());
        // A missing or empty grid fails before PatternLogic is reached, so PatternLogic always
        // receives at least one filled pixel.
        if (grid == null || grid.isEmpty()) {
            return InteractionResult.FAIL;
        }
        return PatternLogic.use(context, grid, mode(context.getItemInHand()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Shift-use in the air replaces the pattern with a blank one.
        ItemStack stack = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }
        // The returned stack replaces the held pattern in that hand, so its grid and mode are
        // discarded rather than kept in the inventory.
        ItemStack blank = new ItemStack(ChiseledBlocksRegistries.BLANK_PATTERN.get());
        return InteractionResultHolder.sidedSuccess(blank, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("chiseledblocks.pattern.mode", mode(stack).displayName())
                .withStyle(ChatFormatting.GRAY));
        PixelGrid grid = grid(stack);
        // The mode line is always shown, but the pixel count only appears when a grid is actually
        // stored.
        if (grid != null) {
            tooltip.add(Component.translatable("chiseledblocks.pattern.pixels", grid.filledCount())
                    .withStyle(ChatFormatting.GRAY));
        }
        tooltip.add(Component.translatable("chiseledblocks.pattern.keys").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip animation plays only on a slot change or a different item, so component
        // edits to the same held pattern do not make it bob.
        return slotChanged || !oldStack.is(newStack.getItem());
    }
}
