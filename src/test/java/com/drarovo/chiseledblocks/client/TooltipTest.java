package com.drarovo.chiseledblocks.client;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.registry.ChiseledItems;
import java.awt.image.BufferedImage;
import java.util.List;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Tooltips of hovered inventory slots: the mod's colours for its own items, and a carved item's name and lines. */
class TooltipTest {
    static List<String> lines = List.of();

    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/client-tooltip");
        NeoForge.EVENT_BUS.addListener((ItemTooltipEvent e) -> lines = e.getToolTip().stream().map(Component::getString).toList());
    }

    /**
     * Hovers slot 9 (first of the main inventory) of the open inventory screen and draws a frame;
     * returns the text's top-left in GUI units, right of the cursor or, if too wide, left of it.
     */
    static int[] hoverFirstSlot() {
        InventoryScreen screen = assertInstanceOf(InventoryScreen.class, mc.screen);
        int mouseX = screen.getGuiLeft() + 16;
        int mouseY = screen.getGuiTop() + 92;
        moveMouseToGuiPoint(mouseX, mouseY);
        tick(1);
        int width = lines.stream().mapToInt(mc.font::width).max().orElseThrow();
        return new int[] {mouseX + 12 + width > screen.width ? Math.max(4, mouseX - 16 - width) : mouseX + 12, Math.max(4, mouseY - 12)};
    }

    /** The frame's pixel (RGB) at a GUI point, sampled in its middle. */
    static int pixel(double x, double y) {
        BufferedImage image = mc.getMainRenderTarget().pixels;
        double scale = mc.getWindow().getGuiScale();
        return image.getRGB((int) ((x + 0.5) * scale), (int) ((y + 0.5) * scale)) & 0xFFFFFF;
    }

    static void assertNear(int rgb, int actual) {
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals(rgb >> shift & 0xFF, actual >> shift & 0xFF, 24, () -> Integer.toHexString(actual));
        }
    }

    @Test
    void modTooltipsGetTheirFrameAndCarvedItemsListTheirMaterials() {
        BlockState grass = BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("grass_block")).defaultBlockState();
        ItemStack carved = ChiseledItems.stackFor(new PixelGridBuilder().fill(0, 0, 0, 16, 12, 16, Materials.id(grass))
                .fill(0, 12, 0, 1, 13, 1, Materials.id(Blocks.STONE.defaultBlockState())).build());
        integrated.serverPlayer.getInventory().setItem(9, carved);
        tick(1);
        pressKey(GLFW.GLFW_KEY_E, 1);

        // The carved item: named for its main material and the count of others, then a line per material
        // and the volume; drawn on the dark body in the light-blue frame shading to teal.
        int[] at = hoverFirstSlot();
        assertEquals(List.of("Chiseled Grass Block +1", "\u25A0 Grass Block, 75 % (3072 pixels)",
                "\u25A0 Stone, 0.0 % (1 pixels)", "3073 / 4096 pixels (75 %)"), lines);
        int height = 10 * lines.size() - 2;
        assertNear(0x4FC3F7, pixel(at[0] + 4, at[1] - 3));
        assertNear(0x2B6F8F, pixel(at[0] + 4, at[1] + height + 2));
        assertNear(0x1B2028, pixel(at[0] - 2, at[1]));

        // A vanilla item keeps vanilla's tooltip: a translucent purple frame on a near-black body.
        integrated.serverPlayer.getInventory().setItem(9, new ItemStack(Items.IRON_PICKAXE));
        at = hoverFirstSlot();
        int frame = pixel(at[0] + 4, at[1] - 3);
        assertTrue((frame & 0xFF) > (frame >> 16 & 0xFF) && (frame >> 16 & 0xFF) > (frame >> 8 & 0xFF), Integer.toHexString(frame));
        assertNear(0x100010, pixel(at[0] - 2, at[1]));
    }
}
