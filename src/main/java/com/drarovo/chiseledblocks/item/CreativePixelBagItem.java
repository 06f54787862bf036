package com.drarovo.chiseledblocks.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Creative Pixel Bag: a pixel bag with unlimited stock.
 *
 * <p>It shares the bag's contents component and differs where infinity changes
 * the rules:
 *
 * <ul>
 *   <li>storing a material only remembers it in the list and consumes nothing;</li>
 *   <li>shift-using it on a block picks that block's material, or the material of
 *       the pointed-at cell of a chiseled block, and selects it;</li>
 *   <li>placing draws on {@link #INFINITE} pixels;</li>
 *   <li>shift-using it in the air hands out a stack of the selected material;</li>
 *   <li>it glints.</li>
 * </ul>
 */
public class CreativePixelBagItem extends PixelBagItem {

    /** The stock reported for placement. */
    public static final int INFINITE = 1 << 30;

    public CreativePixelBagItem(Properties properties) {
        // The rarity is set on the properties before they reach the superclass constructor.
        super(properties.rarity(net.minecraft.world.item.Rarity.EPIC));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    /**
     * Adds or selects a material. Capped at 64 entries by evicting the first
     * entry.
     */
    public static void pick(ItemStack bag, BlockState material) {
        BagContents contents = contents(bag);
        List<BagContents.Entry> entries = new ArrayList<>(contents.entries());
        int index = -1;
        // BlockStates are compared by identity. If a state appears more than once, the last match
        // is selected.
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).material() == material) {
                index = i;
            }
        }
        if (index < 0) {
            // At 64 entries the oldest is dropped. The list shifts down and the new material lands
            // at index 63.
            if (entries.size() >= BagContents.MAX_TYPES) {
                entries.remove(0);
            }
            // The count is only a placeholder, since stock is unlimited.
            entries.add(new BagContents.Entry(material, 1));
            index = entries.size() - 1;
        }
        setContents(bag, new BagContents(entries, index));
    }

    /**
     * Adds a material to the list without selecting it, unless it is already
     * there or the list holds 64 entries.
     */
    public static void remember(ItemStack bag, BlockState material) {
        BagContents contents = contents(bag);
        // Unlike pick, this never evicts. At 64 entries a new material is silently ignored.
        if (contents.count(material) > 0 || contents.entries().size() >= BagContents.MAX_TYPES) {
            return;
        }
        setContents(bag, contents.add(material, 1));
    }

    @Override
    public int store(ItemStack bag, BlockState material, int count) {
        // Infinite stock: every material is accepted and nothing is consumed.
        remember(bag, material);
        // The full count is reported even when remember ignored the material because the list was
        // full.
        return count;
    }

    @Override
    public net.minecraft.network.chat.Component describeSelection(BagContents.Entry entry) {
        return net.minecraft.network.chat.Component.translatable("chiseledblocks.creative_bag.selected",
                entry.material().getBlock().getName());
    }

    @Override
    public net.minecraft.network.chat.Component describeEntry(BagContents.Entry entry) {
        // Infinite stock, so a count would only lie.
        return entry.material().getBlock().getName();
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack bag = context.getItemInHand();
        Player player = context.getPlayer();

        // Shift-use picks the material that was clicked.
        if (player != null && player.isShiftKeyDown()) {
            net.minecraft.world.level.block.state.BlockState material = materialAt(context);
            if (material == null) {
                return InteractionResult.FAIL;
            }
            // Only the server changes the bag and sends the message. The client still reports
            // success so the hand swings.
            if (!context.getLevel().isClientSide) {
                pick(bag, material);
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "chiseledblocks.creative_bag.picked", material.getBlock().getName()), true);
            }
            return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
        }

        BagContents.Entry entry = contents(bag).selectedEntry();
        if (entry == null) {
            if (player != null && !context.getLevel().isClientSide) {
                player.displayClientMessage(net.minecraft.network.chat.Component.translatable(
                        "chiseledblocks.creative_bag.empty"), true);
            }
            return InteractionResult.FAIL;
        }
        return com.drarovo.chiseledblocks.edit.PixelPlacement.place(
                context, entry.material(), INFINITE, consumed -> { });
    }

    /**
     * The material a use lands on: the carved cell the player pointed at inside
     * a chiseled block, or the block itself if it is a valid material.
     *
     * <p>For a chiseled block this records what the cell is made of, never the
     * carving itself.
     */
    @org.jetbrains.annotations.Nullable
    private static net.minecraft.world.level.block.state.BlockState materialAt(UseOnContext context) {
        net.minecraft.world.level.Level level = context.getLevel();
        net.minecraft.core.BlockPos pos = context.getClickedPos();
        if (level.getBlockEntity(pos) instanceof com.drarovo.chiseledblocks.block.ChiseledBlockEntity carved) {
            // The hit point lies on the clicked face, which borders the neighbouring cell.
            // Stepping 1/64 against the face normal moves it into the clicked cell. For example, a
            // top-face hit at 0.5 becomes 0.484, so the cell is 7 instead of 8.
            net.minecraft.world.phys.Vec3 inside = context.getClickLocation().subtract(
                    net.minecraft.world.phys.Vec3.atLowerCornerOf(context.getClickedFace().getNormal()).scale(1.0 / 64));
            // Clamping keeps hits on the block's far edge in range: an offset of 1.0 gives 16,
            // which is clamped to 15.
            int x = net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.floor((inside.x - pos.getX()) * 16), 0, 15);
            int y = net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.floor((inside.y - pos.getY()) * 16), 0, 15);
            int z = net.minecraft.util.Mth.clamp(net.minecraft.util.Mth.floor((inside.z - pos.getZ()) * 16), 0, 15);
            int material = carved.getGrid().get(com.drarovo.chiseledblocks.core.voxel.PixelGrid.index(x, y, z));
            // Material 0 is air. Pointing at an empty cell picks nothing, and the use fails.
            return material == 0 ? null : com.drarovo.chiseledblocks.block.Materials.state(material);
        }
        net.minecraft.world.level.block.state.BlockState state = level.getBlockState(pos);
        return com.drarovo.chiseledblocks.block.Materials.isValidMaterial(state) ? state : null;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(net.minecraft.world.level.Level level, Player player,
                                                  net.minecraft.world.InteractionHand hand) {
        ItemStack bag = player.getItemInHand(hand);
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(bag);
        }
        // Shift-use hands out a stack of the selected material.
        BagContents.Entry entry = contents(bag).selectedEntry();
        if (entry == null) {
            return InteractionResultHolder.fail(bag);
        }
        if (!level.isClientSide) {
            ItemStack bits = PixelItem.of(entry.material(), 64);
            // Whatever doesn't fit in the inventory is dropped at the player.
            if (!player.getInventory().add(bits)) {
                player.drop(bits, false);
            }
        }
        return InteractionResultHolder.sidedSuccess(bag, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<net.minecraft.network.chat.Component> tooltip, TooltipFlag flag) {
        tooltip.add(net.minecraft.network.chat.Component.translatable("chiseledblocks.creative_bag.infinite")
                .withStyle(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        BagContents contents = contents(stack);
        BagContents.Entry selected = contents.selectedEntry();
        // At most 12 materials are listed. Any beyond that are counted on the "more" line.
        int shown = Math.min(TOOLTIP_LINES, contents.entries().size());
        for (int i = 0; i < shown; i++) {
            BagContents.Entry entry = contents.entries().get(i);
            tooltip.add(entry.material().getBlock().getName().copy()
                    .withStyle(entry == selected ? net.minecraft.ChatFormatting.YELLOW : net.minecraft.ChatFormatting.GRAY));
        }
        if (contents.entries().size() > shown) {
            tooltip.add(net.minecraft.network.chat.Component.translatable("chiseledblocks.bag.more",
                    contents.entries().size() - shown).withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
        }
        tooltip.add(net.minecraft.network.chat.Component.translatable(contents.isEmpty()
                ? "chiseledblocks.creative_bag.empty" : "chiseledblocks.creative_bag.keys")
                .withStyle(net.minecraft.ChatFormatting.DARK_GRAY));
    }
}
