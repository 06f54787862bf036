/*
 * Chisel tool item. It reads carving settings from a data component, with a default when none is
 * set. It decides which materials it can cut by asking a pickaxe of a matching tier. Its
 * left-click on a block is refused, so the block is not attacked.
 */
package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A chiseling tool. Its attack is cancelled, so holding the tool while facing
 * a block never breaks it.
 */
public class ChiselItem extends Item {

    private final Supplier<Item> pickaxeTier;
    /**
     * Pickaxe stack used only to test materials; created on first use and reused after that.
     */
    private ItemStack probe;

    public ChiselItem(Properties properties, Supplier<Item> pickaxeTier) {
        super(properties);
        this.pickaxeTier = pickaxeTier;
    }

    public static ChiselSettings settings(ItemStack stack) {
        return stack.getOrDefault(ChiseledBlocksComponents.CHISEL_SETTINGS.get(), ChiselSettings.DEFAULT);
    }

    /**
     * Whether this tool can carve the given material: anything that needs no
     * tool, otherwise whatever a pickaxe of the chisel's tier could mine.
     */
    public boolean canCut(int material) {
        BlockState state = Materials.state(material);
        if (!state.requiresCorrectToolForDrops()) return true;
        // The supplier is only called when canCut first runs, not when the item is built in the
        // constructor.
        if (probe == null) probe = new ItemStack(pickaxeTier.get());
        return probe.isCorrectToolForDrops(state);
    }

    @Override
    public boolean canAttackBlock(BlockState state, Level level, BlockPos pos, Player player) {
        // Returning false means a left-click while holding the chisel does not start breaking the
        // block.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(settings(stack).describe().copy().withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("chiseledblocks.chisel.keys").withStyle(ChatFormatting.DARK_GRAY));
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The swing animation plays again only for a new slot or a different item, not when just
        // the stack's settings component changes.
        return slotChanged || !oldStack.is(newStack.getItem());
    }
}
