// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.Graphics2D;
import java.util.function.BiConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Draws each frame into the main render target: the view (cleared to the sky), then the open screen. */
public class GameRenderer {
    public final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();

    public GameRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** One frame, partialTick into the next tick; the open screen gets the cursor in GUI coordinates. */
    public void render(float partialTick, boolean renderLevel) {
        Graphics2D clear = minecraft.getMainRenderTarget().pixels.createGraphics();
        clear.setColor(new java.awt.Color(renderLevel && minecraft.level != null ? 0xFF78A7FF : 0xFF000000, true));
        clear.fillRect(0, 0, minecraft.getMainRenderTarget().width, minecraft.getMainRenderTarget().height);
        clear.dispose();
        if (renderLevel && minecraft.level != null && minecraft.player != null) renderLevel(partialTick);
        if (minecraft.screen == null) return;
        GuiGraphics graphics = new GuiGraphics(minecraft, minecraft.renderBuffers().bufferSource());
        int mouseX = (int) (minecraft.mouseHandler.xpos() * minecraft.getWindow().getGuiScaledWidth() / minecraft.getWindow().getScreenWidth());
        int mouseY = (int) (minecraft.mouseHandler.ypos() * minecraft.getWindow().getGuiScaledHeight() / minecraft.getWindow().getScreenHeight());
        minecraft.screen.render(graphics, mouseX, mouseY, partialTick);
        graphics.flush();
    }

    /**
     * The level seen from the player's eyes, then the held item; the pose stack is camera-relative
     * (the stand-in keeps the view rotation out of it). What the pass batches in the buffer source
     * is kept by the level renderer.
     */
    public void renderLevel(float partialTick) {
        mainCamera.setPosition(minecraft.player.getEyePosition(partialTick));
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        BiConsumer<RenderType, java.util.List<MultiBufferSource.Vertex>> drawer = buffers.drawer;
        buffers.drawer = minecraft.levelRenderer::record;
        try {
            minecraft.levelRenderer.renderLevel(mainCamera, new PoseStack());
            itemInHandRenderer.renderHandsWithItems(partialTick, new PoseStack(), buffers, minecraft.player, 0xF000F0);
            buffers.endBatch();
        } finally {
            buffers.drawer = drawer;
        }
    }
}
