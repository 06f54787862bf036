package com.drarovo.chiseledblocks.item;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;

import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

/**
 * The chiseled-block item, optionally bound to a base material. The carving
 * itself is stored in an item component.
 *
 * <p>A stack without a stored carving falls back, through {@link #displayGrid},
 * to a generated example of the item's material, which is written onto the
 * stack when it is placed.
 */
public class ChiseledBlockItem extends BlockItem {

    /** How many material lines the tooltip lists before collapsing the rest. */
    private static final int LISTED = 6;

    /** Base material this item was registered for; {@code null} for the generic item. */
    @Nullable
    private final Block material;

    /**
     * The example carving for {@link #material}, interned once and shared by
     * every stack without a stored carving.
     */
    @Nullable
    private volatile PixelGrid example;

    public ChiseledBlockItem(Block block, Properties properties) {
        this(block, properties, null);
    }

    public ChiseledBlockItem(Block block, Properties properties, @Nullable Block material) {
        super(block, properties);
        this.material = material;
    }

    @Nullable
    public Block material() {
        return material;
    }

    // Only the generic item claims the block-to-item mapping; material-bound
    // items leave it alone.

    @Override
    public void registerBlocks(Map<Block, Item> blockToItem, Item item) {
        // The material-bound items share the generic item's block, so only the generic item is
        // registered against it in the block-to-item map and unregistered from it. The bound
        // variants never overwrite that entry.
        if (material == null) {
            super.registerBlocks(blockToItem, item);
        }
    }

    @Override
    public void removeFromBlockToItemMap(Map<Block, Item> blockToItem, Item item) {
        if (material == null) {
            super.removeFromBlockToItemMap(blockToItem, item);
        }
    }

    /**
     * The grid shown for this stack. A stored one wins; otherwise the example
     * for this item's material. {@code null} for the generic item without a
     * stored grid.
     */
    @Nullable
    public PixelGrid displayGrid(ItemStack stack) {
        PixelGrid grid = stack.get(ChiseledBlocksComponents.GRID.get());
        if (grid != null || material == null) {
            return grid;
        }
        // The volatile field is read once into a local. Two threads may both build the example on
        // a first call, and the last write wins.
        PixelGrid shape = example;
        if (shape == null) {
            // A lower slab plus a raised back half, so the item visibly reads
            // as carved rather than as the bare base block.
            int id = com.drarovo.chiseledblocks.block.Materials.id(material.defaultBlockState());
            // A full lower half plus the back half of the upper layer, both in the item's
            // material.
            shape = example = ChiseledBlockEntity.INTERNER.intern(
                    new PixelGridBuilder()
                            .fill(0, 0, 0, 16, 8, 16, id)
                            .fill(0, 8, 8, 16, 16, 16, id)
                            .build());
        }
        return shape;
    }

    @Override
    public InteractionResult place(BlockPlaceContext context) {
        ItemStack stack = context.getItemInHand();
        PixelGrid grid = displayGrid(stack);
        // Covers the generic item without a stored grid and any empty carving. Nothing is placed.
        if (grid == null || grid.isEmpty()) {
            return InteractionResult.FAIL;
        }
        // After this the stack holds the grid as a real component. Its tooltip then lists
        // materials instead of the example label.
        if (!stack.has(ChiseledBlocksComponents.GRID.get())) {
            // Store the example on the stack so the placed block receives its cells.
            stack.set(ChiseledBlocksComponents.GRID.get(), grid);
        }
        return super.place(context);
    }

    @Override
    public void inventoryTick(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Swap a generic item in the player's inventory for its material-bound form.
        if (material == null && !level.isClientSide && entity instanceof Player player
                && slot < player.getInventory().items.size() && player.getInventory().items.get(slot) == stack) {
            ItemStack converted = com.drarovo.chiseledblocks.registry.ChiseledItems.withMaterialItem(stack);
            // Reference comparison: the slot is replaced only when a different stack object comes
            // back.
            if (converted != stack) {
                player.getInventory().items.set(slot, converted);
            }
        }
    }

    @Override
    public Component getName(ItemStack stack) {
        PixelGrid grid = displayGrid(stack);
        if (grid == null || grid.isEmpty()) {
            return super.getName(stack);
        }
        // A pure carving is named for its material, a mixed one for its
        // dominant material plus how many others it contains.
        GridSummary summary = GridSummary.of(grid);
        // Materials are sorted by pixel count, most first, so index 0 is the dominant one.
        Component main = summary.materials().get(0).material().getBlock().getName();
        int others = summary.materials().size() - 1;
        return others == 0
                ? Component.translatable("block.chiseledblocks.chiseled_block.named", main)
                : Component.translatable("block.chiseledblocks.chiseled_block.mixed", main, others);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        PixelGrid grid = displayGrid(stack);
        if (grid == null || grid.isEmpty()) {
            return;
        }
        if (!stack.has(ChiseledBlocksComponents.GRID.get())) {
            // A fresh stack still shows its example — but labelled as such, so
            // it is never mistaken for a real carving.
            tooltip.add(Component.translatable("chiseledblocks.chiseled.example").withStyle(ChatFormatting.DARK_GRAY));
            return;
        }
        GridSummary summary = GridSummary.of(grid);
        // At most LISTED lines. For example, nine materials give six lines, then a "3 more" line.
        for (int i = 0; i < Math.min(LISTED, summary.materials().size()); i++) {
            GridSummary.Entry entry = summary.materials().get(i);
            int rgb = swatch(entry);
            tooltip.add(Component.literal("\u25A0 ")
                    .withStyle(style -> style.withColor(net.minecraft.network.chat.TextColor.fromRgb(rgb)))
                    .append(Component.translatable("chiseledblocks.chiseled.material",
                            entry.material().getBlock().getName(), percent(entry.bits()), entry.bits())
                            .withStyle(ChatFormatting.GRAY)));
        }
        if (summary.materials().size() > LISTED) {
            tooltip.add(Component.translatable("chiseledblocks.chiseled.more", summary.materials().size() - LISTED)
                    .withStyle(ChatFormatting.DARK_GRAY));
        }
        tooltip.add(Component.translatable("chiseledblocks.chiseled.volume",
                summary.filled(), PixelGrid.VOLUME, percent(summary.filled()))
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** A material's map colour, with a neutral fallback for colourless ones. */
    private static int swatch(GridSummary.Entry entry) {
        try {
            // The map colour is asked for without a level or position. Any exception this causes
            // falls back to the same grey as a colourless material.
            net.minecraft.world.level.material.MapColor colour =
                    entry.material().getMapColor(null, null);
            return colour == null || colour == net.minecraft.world.level.material.MapColor.NONE
                    ? 0xAAAAAA : colour.col;
        } catch (RuntimeException ignored) {
            return 0xAAAAAA;
        }
    }

    /** One decimal for sub-one-percent fills, whole numbers above — "0.1%" not "0%". */
    private static String percent(int bits) {
        // Examples: 5 pixels give 0.12, shown as "0.1"; 3072 pixels give 75.0, shown as "75".
        double value = bits * 100.0 / PixelGrid.VOLUME;
        return String.format(java.util.Locale.ROOT, value < 1 ? "%.1f" : "%.0f", value);
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // Component changes alone, such as the grid written on place, don't replay the equip
        // animation.
        return slotChanged || !oldStack.is(newStack.getItem());
    }
}
