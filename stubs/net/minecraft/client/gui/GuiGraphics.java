// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.vertex.PoseStack;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the GUI in GUI coordinates through its pose into the main render target's pixels, scaled
 * by the window's GUI scale; fill ends are exclusive, colours are ARGB blended over what is there.
 * Text is an AWT monospaced font laid out on the Font's metrics; items are flat squares of their
 * colour; position-colour quads batched in the buffer source are filled as polygons when it ends
 * its batch.
 */
public class GuiGraphics {
    /** About 7 px capitals in GUI units, advancing as Font.width measures. */
    private static final @Nullable java.awt.Font AWT_FONT = loadFont();
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource;
    private final Graphics2D canvas;
    private final double scale;
    private final int guiWidth;
    private final int guiHeight;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();
    private ItemStack tooltipStack = ItemStack.EMPTY;

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) {
        this.bufferSource = bufferSource;
        RenderTarget target = minecraft.getMainRenderTarget();
        this.canvas = target.pixels.createGraphics();
        this.scale = minecraft.getWindow().getGuiScale();
        this.guiWidth = minecraft.getWindow().getGuiScaledWidth();
        this.guiHeight = minecraft.getWindow().getGuiScaledHeight();
        canvas.setComposite(AlphaComposite.SrcOver);
        canvas.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        bufferSource.drawer = this::drawBatch;
    }

    /** The font, tried once on a scratch image: a machine without fonts gets blocks for glyphs. */
    private static java.awt.Font loadFont() {
        try {
            java.awt.Font font = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
            Graphics2D probe = new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB).createGraphics();
            probe.setFont(font);
            probe.drawString("A", 0, 0);
            return font;
        } catch (Throwable noFonts) {
            return null;
        }
    }

    public PoseStack pose() {
        return pose;
    }

    public MultiBufferSource.BufferSource bufferSource() {
        return bufferSource;
    }

    /** Draws what was batched in the buffers so far. */
    public void flush() {
        bufferSource.endBatch();
    }

    /** The canvas at GUI scale under the current scissor, with the pose applied when asked. */
    private Graphics2D paint(boolean posed) {
        canvas.setTransform(new AffineTransform());
        canvas.setClip(scissors.peek());
        canvas.scale(scale, scale);
        if (posed) {
            Matrix4f m = pose.last().pose();
            canvas.transform(new AffineTransform(m.m00(), m.m01(), m.m10(), m.m11(), m.m30(), m.m31()));
        }
        return canvas;
    }

    public void fill(int x1, int y1, int x2, int y2, int argb) {
        if (argb >>> 24 == 0) return;
        paint(true).setColor(new Color(argb, true));
        canvas.fill(new Rectangle2D.Float(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1)));
    }

    /** A vertical gradient from the top colour to the bottom one. */
    public void fillGradient(int x1, int y1, int x2, int y2, int argbTop, int argbBottom) {
        paint(true).setPaint(new GradientPaint(0, y1, new Color(argbTop, true), 0, y2, new Color(argbBottom, true)));
        canvas.fill(new Rectangle2D.Float(x1, y1, x2 - x1, y2 - y1));
    }

    /** Clips later drawing to the rectangle (through the pose), within any scissor already on. */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Matrix4f m = pose.last().pose();
        Vector3f a = m.transformPosition(x1, y1, 0, new Vector3f());
        Vector3f b = m.transformPosition(x2, y2, 0, new Vector3f());
        Rectangle rect = new Rectangle((int) Math.round(Math.min(a.x, b.x) * scale), (int) Math.round(Math.min(a.y, b.y) * scale),
                (int) Math.round(Math.abs(b.x - a.x) * scale), (int) Math.round(Math.abs(b.y - a.y) * scale));
        scissors.push(scissors.isEmpty() ? rect : rect.intersection(scissors.peek()));
    }

    public void disableScissor() {
        scissors.pop();
    }

    public int drawString(Font font, @Nullable String text, int x, int y, int argb, boolean dropShadow) {
        return text == null ? 0 : drawString(font, FormattedCharSequence.forward(text, Style.EMPTY), x, y, argb, dropShadow);
    }

    /** Returns the x just past the text. A style colour replaces the colour's RGB; no alpha given means opaque. */
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int argb, boolean dropShadow) {
        if ((argb & 0xFC000000) == 0) argb |= 0xFF000000;
        if (dropShadow) glyphs(font, text, x + 1, y + 1, argb, true);
        glyphs(font, text, x, y, argb, false);
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    private void glyphs(Font font, FormattedCharSequence text, int x, int y, int argb, boolean shadow) {
        Graphics2D g = paint(true);
        if (AWT_FONT != null) g.setFont(AWT_FONT);
        int[] pen = {x};
        text.accept((index, style, codePoint) -> {
            int rgb = style.getColor() != null ? style.getColor().getValue() : argb & 0xFFFFFF;
            if (shadow) rgb = (rgb >> 2) & 0x3F3F3F;
            g.setColor(new Color(argb & 0xFF000000 | rgb, true));
            String glyph = new String(Character.toChars(codePoint));
            int advance = font.width(glyph);
            if (AWT_FONT != null) g.drawString(glyph, pen[0], y + 7);
            else if (codePoint != ' ') g.fill(new Rectangle2D.Float(pen[0], y, advance - 1, 7));
            pen[0] += advance;
            return true;
        });
    }

    public int drawString(Font font, Component text, int x, int y, int argb, boolean dropShadow) {
        return drawString(font, text.getVisualOrderText(), x, y, argb, dropShadow);
    }

    public void drawCenteredString(Font font, Component text, int centreX, int y, int argb) {
        drawString(font, text, centreX - font.width(text) / 2, y, argb, true);
    }

    /** A 16 x 16 flat square in the item's colour (its tint when it has one), edged darker. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int rgb = BuiltInRegistries.ITEM.getKey(stack.getItem()).hashCode() * 0x9E3779B1 >>> 8 & 0x7F7F7F | 0x404040;
        int tint = Minecraft.getInstance().getItemColors().getColor(stack, 0);
        if (tint != -1) rgb = tint & 0xFFFFFF;
        fill(x, y, x + 16, y + 16, 0xFF000000 | (rgb >> 1) & 0x7F7F7F);
        fill(x + 1, y + 1, x + 15, y + 15, 0xFF000000 | rgb);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        renderTooltipInternal(font, List.of(text.getVisualOrderText()), mouseX, mouseY);
    }

    /** A stack's tooltip: its name and what its item adds, in the colours RenderTooltipEvent.Color settles for the stack. */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        tooltipStack = stack;
        renderTooltipInternal(font, stack.getTooltipLines(Item.TooltipContext.of(mc.level), mc.player, TooltipFlag.NORMAL)
                .stream().map(Component::getVisualOrderText).toList(), mouseX, mouseY);
        tooltipStack = ItemStack.EMPTY;
    }

    /**
     * The vanilla tooltip box beside the cursor, kept on the screen: dark body, purple frame, unless
     * a RenderTooltipEvent.Color handler changes them.
     */
    public void renderTooltipInternal(Font font, List<FormattedCharSequence> lines, int mouseX, int mouseY) {
        if (lines.isEmpty()) return;
        int w = lines.stream().mapToInt(font::width).max().orElse(0);
        int h = lines.size() == 1 ? 8 : 10 * lines.size() - 2;
        int x = mouseX + 12 + w > guiWidth ? Math.max(4, mouseX - 16 - w) : mouseX + 12;
        int y = Math.max(4, mouseY - 12);
        pose.pushPose();
        pose.translate(0, 0, 400);
        RenderTooltipEvent.Color colour = NeoForge.EVENT_BUS.post(new RenderTooltipEvent.Color(tooltipStack, 0xF0100010, 0x505000FF, 0x5028007F));
        fill(x - 3, y - 4, x + w + 3, y + h + 4, colour.getBackground());
        fill(x - 4, y - 3, x + w + 4, y + h + 3, colour.getBackground());
        fillGradient(x - 3, y - 3, x + w + 3, y + h + 3, colour.getBorderStart(), colour.getBorderEnd());
        fill(x - 2, y - 2, x + w + 2, y + h + 2, colour.getBackground());
        for (FormattedCharSequence line : lines) {
            drawString(font, line, x, y, 0xFFFFFFFF, true);
            y += 10;
        }
        pose.popPose();
    }

    /** Paints an ended batch: quads as filled polygons in their first vertex's colour, lines as segments. */
    private void drawBatch(RenderType type, List<MultiBufferSource.Vertex> vertices) {
        Graphics2D g = paint(false);
        boolean lines = type == RenderType.lines();
        int corners = lines ? 2 : 4;
        for (int i = 0; i + corners <= vertices.size(); i += corners) {
            MultiBufferSource.Vertex first = vertices.get(i);
            if (first.argb >>> 24 == 0) continue;
            g.setColor(new Color(first.argb, true));
            if (lines) {
                g.draw(new Line2D.Float(first.x, first.y, vertices.get(i + 1).x, vertices.get(i + 1).y));
                continue;
            }
            Path2D.Float quad = new Path2D.Float();
            quad.moveTo(first.x, first.y);
            for (int k = 1; k < 4; k++) quad.lineTo(vertices.get(i + k).x, vertices.get(i + k).y);
            quad.closePath();
            g.fill(quad);
        }
    }
}
