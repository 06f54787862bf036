package com.drarovo.chiseledblocks.client;

import static com.drarovo.chiseledblocks.client.JoinedClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.SawItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import net.minecraft.client.Screenshot;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The radial menu opened by holding Left Alt, driven by the mouse and the key on the joined client. */
class RadialMenuTest {
    @BeforeAll
    static void join() {
        JoinedClient.startAndJoin("target/client-radial");
    }

    static void alt(boolean press) {
        mc.keyboardHandler.keyPress(mc.getWindow().getWindow(), GLFW.GLFW_KEY_LEFT_ALT, 0, press ? GLFW.GLFW_PRESS : GLFW.GLFW_RELEASE, 0);
        tick(1);
    }

    /** Holds Left Alt until the menu is open. */
    static RadialMenuScreen open() {
        alt(true);
        return assertInstanceOf(RadialMenuScreen.class, mc.screen);
    }

    /** Lets go of Left Alt with the cursor in the wheel's hub, where no wedge is picked. */
    static void close() {
        moveMouseToGuiPoint(mc.screen.width / 2.0, mc.screen.height / 2.0);
        alt(false);
        assertNull(mc.screen);
    }

    /** Opens the menu, moves over a wedge and lets go of Left Alt. */
    static void pickWedge(int index) {
        RadialMenuScreen menu = open();
        int[] wedge = menu.locate("option." + index);
        moveMouseToGuiPoint(wedge[0], wedge[1]);
        alt(false);
        assertNull(mc.screen, "releasing the key closes the menu");
        tick(1);
    }

    @Test
    void chiselWheelPicksSphereSliderSetsSizeAndButtonsUndoAndRedo() throws Exception {
        hold(new ItemStack(ChiseledBlocksRegistries.IRON_CHISEL.get()));
        RadialMenuScreen menu = open();
        int[] sphere = menu.locate("option." + ChiselMode.SPHERE.ordinal());
        moveMouseToGuiPoint(sphere[0], sphere[1]);
        tick(8); // the wheel has bloomed out
        // The frame shows the hovered wedge lit white over the sky, a little outside its icon.
        Screenshot.grab(mc.gameDirectory, "radial.png", mc.getMainRenderTarget(), message -> {});
        BufferedImage shot = ImageIO.read(new File(mc.gameDirectory, "screenshots/radial.png"));
        double scale = mc.getWindow().getGuiScale(), cx = menu.width / 2.0, cy = menu.height / 2.0;
        int lit = shot.getRGB((int) ((cx + (sphere[0] - cx) * 1.25) * scale), (int) ((cy + (sphere[1] - cy) * 1.25) * scale));
        assertTrue((lit & 0xFF) > 0xFF - 0x10 && (lit >> 16 & 0xFF) > 0xA0, Integer.toHexString(lit));
        alt(false);
        tick(1);
        assertEquals(ChiselMode.SPHERE, ChiselItem.settings(integrated.serverPlayer.getMainHandItem()).mode());

        // The size slider sits centred under the wheel: its right end is the largest size.
        open();
        leftClickAtGuiPoint(new int[] {menu.width / 2 + 44, menu.height / 2 + 81});
        assertEquals(8, ChiselItem.settings(integrated.serverPlayer.getMainHandItem()).size());
        close();

        // A sphere stroke on a stone block, then the menu's undo and redo buttons.
        BlockPos pos = new BlockPos(0, -59, 4);
        integrated.server.overworld().setBlock(pos, Blocks.STONE.defaultBlockState(), 3);
        mc.player.moveTo(0.5, -60, 2.5, 0, 0);
        tick(1);
        clickMouse(GLFW.GLFW_MOUSE_BUTTON_LEFT);
        tick(3);
        var carved = assertInstanceOf(ChiseledBlockEntity.class, integrated.server.overworld().getBlockEntity(pos)).getGrid();
        leftClickAtGuiPoint(open().locate("undo"));
        assertEquals(Blocks.STONE.defaultBlockState(), integrated.server.overworld().getBlockState(pos));
        leftClickAtGuiPoint(((RadialMenuScreen) mc.screen).locate("redo"));
        assertEquals(carved, ((ChiseledBlockEntity) integrated.server.overworld().getBlockEntity(pos)).getGrid());
        close();
    }

    @Test
    void bagPagesTurnByScrollAndBottomRowSetsPlacementSawAndPatternOfferTheirs() {
        // Fourteen materials: two pages of twelve wedges.
        var entries = BuiltInRegistries.BLOCK.keySet().stream().sorted(java.util.Comparator.comparing(Object::toString)).map(BuiltInRegistries.BLOCK::get)
                .filter(b -> b != Blocks.AIR).limit(14).map(b -> new BagContents.Entry(b.defaultBlockState(), 1)).toList();
        ItemStack bag = new ItemStack(ChiseledBlocksRegistries.PIXEL_BAG.get());
        PixelBagItem.setContents(bag, new BagContents(entries, 0));
        hold(bag);
        RadialMenuScreen menu = open();
        assertEquals(0, menu.page());
        mc.mouseHandler.onScroll(mc.getWindow().getWindow(), 0, -1);
        assertEquals(1, menu.page());
        assertNotNull(menu.locate("option.1"));
        assertNull(menu.locate("option.2"), "the second page holds the last two materials");
        mc.mouseHandler.onScroll(mc.getWindow().getWindow(), 0, 1);
        assertEquals(0, menu.page());
        leftClickAtGuiPoint(menu.locate("place.line"));
        assertEquals(PlacementMode.LINE, PlacementControl.mode());
        leftClickAtGuiPoint(menu.locate("place.box"));
        assertEquals(PlacementMode.BOX, PlacementControl.mode());
        close();

        // The saw's wheel holds its four thicknesses; the pattern's its two modes.
        hold(new ItemStack(ChiseledBlocksRegistries.SAW.get()));
        assertNotNull(open().locate("option.3"));
        assertNull(((RadialMenuScreen) mc.screen).locate("option.4"));
        close();
        pickWedge(1);
        assertEquals(2, SawItem.thickness(integrated.serverPlayer.getMainHandItem()));
        hold(PatternItem.of(PixelGrid.filled(1), PatternMode.POSITIVE));
        assertNull(open().locate("option.2"));
        close();
        pickWedge(PatternMode.NEGATIVE.ordinal());
        assertEquals(PatternMode.NEGATIVE, PatternItem.mode(integrated.serverPlayer.getMainHandItem()));
    }
}
