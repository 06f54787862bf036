/*
 * Adds a Jade tooltip to chiseled blocks. Registration binds one shared provider to the
 * ChiseledBlock class. For a looked-at block whose entity is a ChiseledBlockEntity with a
 * non-empty grid, the provider summarises the grid and lists up to four materials with their share
 * of the block. Any further materials collapse into a count, and a last line gives the filled
 * volume, while a static counter tallies the tooltips built.
 */
package com.drarovo.chiseledblocks.compat.jade;

import com.drarovo.chiseledblocks.ChiseledBlocks;
import com.drarovo.chiseledblocks.block.ChiseledBlock;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.GridSummary;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.ITooltip;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.api.config.IPluginConfig;

/**
 * Jade integration: a chiseled block shows what it is carved from and how much
 * of it is really there.
 */
@WailaPlugin
public final class ChiseledBlocksJadePlugin implements IWailaPlugin {
    /** Materials listed before the rest collapse into "and N more". */
    private static final int LISTED = 4;

    /** Times a carved block actually produced a tooltip. */
    public static int carvedTooltips;

    @Override
    public void registerClient(final IWailaClientRegistration registration) {
        registration.registerBlockComponent(ChiseledProvider.INSTANCE, ChiseledBlock.class);
    }

    private enum ChiseledProvider implements IBlockComponentProvider {
        INSTANCE;

        @Override
        public void appendTooltip(final ITooltip tooltip, final BlockAccessor accessor, final IPluginConfig config) {
            // Returning before the counter is bumped keeps carvedTooltips to blocks that really
            // get lines.
            if (!(accessor.getBlockEntity() instanceof final ChiseledBlockEntity carved) || carved.getGrid().isEmpty()) {
                return;
            }
            carvedTooltips++;

            final GridSummary summary = GridSummary.of(carved.getGrid());
            for (int i = 0; i < Math.min(LISTED, summary.materials().size()); i++) {
                final GridSummary.Entry entry = summary.materials().get(i);
                // The share is of the whole block, not of the filled part, using integer division
                // that rounds down: a material filling a quarter of VOLUME shows 25, and one
                // holding under one percent shows 0.
                tooltip.add(Component.translatable(
                        "chiseledblocks.jade.material",
                        entry.material().getBlock().getName(),
                        entry.bits() * 100 / PixelGrid.VOLUME
                ).withStyle(ChatFormatting.GRAY));
            }
            // With six materials, four are listed above and this line reports 2 more.
            if (summary.materials().size() > LISTED) {
                tooltip.add(Component.translatable("chiseledblocks.chiseled.more", summary.materials().size() - LISTED)
                        .withStyle(ChatFormatting.DARK_GRAY));
            }
            // Filled count, full volume and their rounded-down percentage, in that order, for the
            // translation.
            tooltip.add(Component.translatable(
                    "chiseledblocks.chiseled.volume",
                    summary.filled(), PixelGrid.VOLUME, summary.filled() * 100 / PixelGrid.VOLUME
            ).withStyle(ChatFormatting.DARK_GRAY));
        }

        @Override
        public ResourceLocation getUid() {
            return ChiseledBlocks.id("chiseled_block");
        }
    }
}
