package com.drarovo.chiseledblocks.client;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;

/**
 * Colours mod item tooltips: a dark body, a light-blue frame at the top shading to a darker teal at the bottom.
 * Vanilla's tooltip keeps its proportions and layout; only the box colours change, and only for this mod's items,
 * so every other tooltip in the game keeps its own look.
 */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class TooltipStyle {

    /**
     * ARGB: the background is slightly translucent at alpha 0xF0, and the borders are opaque.
     */
    private static final int BACKGROUND = 0xF01B2028;
    private static final int BORDER_TOP = 0xFF4FC3F7;
    private static final int BORDER_BOTTOM = 0xFF2B6F8F;

    private TooltipStyle() {}

    @SubscribeEvent
    public static void onTooltipColour(RenderTooltipEvent.Color event) {
        ItemStack stack = event.getItemStack();
        // Skips tooltips with no item behind them.
        if (stack.isEmpty()) return;
        // The registry namespace limits the styling to items registered under this mod's id.
        if (!BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("chiseledblocks")) return;
        event.setBackground(BACKGROUND);
        event.setBorderStart(BORDER_TOP);
        event.setBorderEnd(BORDER_BOTTOM);
    }
}
