package com.drarovo.chiseledblocks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.TapeMeasureItem;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;

/** The tape measure: first use takes corner one, second places corner two, and after that the first use starts a new
    measurement. Shift-use with no block under the crosshair clears. While both corners exist the HUD shows the span,
    the volume in pixels and the distance across, and a box is drawn around the region. */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class TapeMeasureClient {

    /**
     * Coordinates in pixels: block coordinate × 16 plus a 0–15 offset within the block.
     */
    public record PixelPoint(int x, int y, int z) {}

    private static final double UNIT = 1.0 / PixelGrid.SIZE;

    @Nullable
    private static PixelPoint first;
    @Nullable
    private static PixelPoint second;

    private TapeMeasureClient() {}

    @Nullable
    public static PixelPoint first() {
        return first;
    }

    @Nullable
    public static PixelPoint second() {
        return second;
    }

    /** Takes over the use binding while the tape is in the main hand; the pixel under the crosshair comes from
        ChiselInput. */
    @SubscribeEvent
    public static void onUse(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        net.minecraft.world.entity.player.Player player = mc.player;
        if (!event.isUseItem() || player == null || !(player.getMainHandItem().getItem() instanceof TapeMeasureItem)) return;

        // Cancelling stops the vanilla use action from also firing; the swing still gives visual
        // feedback.
        event.setCanceled(true);
        event.setSwingHand(true);

        if (!(mc.hitResult instanceof BlockHitResult hit) || hit.getType() != HitResult.Type.BLOCK) {
            // Shift with nothing under the crosshair clears, so there is a gesture for "start over" that does not
            // require aiming at a block.
            if (player.isShiftKeyDown()) {
                first = null;
                second = null;
                player.displayClientMessage(Component.translatable("chiseledblocks.tape.cleared"), true);
            }
            return;
        }

        // The cell packs x in bits 0–3, z in bits 4–7 and y from bit 8, e.g. 0x2A5 gives x 5, z
        // 10, y 2.
        int cell = ChiselInput.voxelAt(player, hit);
        PixelPoint point = new PixelPoint(
            hit.getBlockPos().getX() * PixelGrid.SIZE + (cell & 15),
            hit.getBlockPos().getY() * PixelGrid.SIZE + (cell >> 8),
            hit.getBlockPos().getZ() * PixelGrid.SIZE + ((cell >> 4) & 15));

        // Starts a new measurement when no corner is set, or when both are already set.
        if (first == null || second != null) {
            // A fresh measurement.
            first = point;
            second = null;
            player.displayClientMessage(Component.translatable("chiseledblocks.tape.first"), true);
        } else {
            second = point;
            player.displayClientMessage(describe(), true);
        }
    }

    /** The measurement line, shared between the periodic HUD refresh and the click that completes it. */
    public static Component describe() {
        if (first == null || second == null) return Component.translatable("chiseledblocks.tape.first");
        // Counts are inclusive of both end pixels, so two clicks on the same pixel give 1×1×1.
        int dx = Math.abs(second.x() - first.x()) + 1;
        int dy = Math.abs(second.y() - first.y()) + 1;
        int dz = Math.abs(second.z() - first.z()) + 1;
        // Distance between pixel indices, not box corners: the same pixel gives 0.0, and offsets
        // of 3 and 4 give 5.0 px, 0.31 blocks.
        double span = Math.sqrt(sq(second.x() - first.x()) + sq(second.y() - first.y()) + sq(second.z() - first.z()));
        // The volume is multiplied as long, so large spans do not overflow int.
        return Component.translatable("chiseledblocks.tape.result",
            dx, dy, dz,
            String.format(Locale.ROOT, "%.1f", span),
            String.format(Locale.ROOT, "%.2f", span / PixelGrid.SIZE),
            (long) dx * dy * dz);
    }

    private static double sq(int value) {
        return (double) value * value;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        net.minecraft.world.entity.player.Player player = Minecraft.getInstance().player;
        // Refreshes every 10 ticks so the action-bar text stays up, and only once both corners
        // exist.
        if (player == null || second == null || player.tickCount % 10 != 0) return;
        if (!(player.getItemInHand(InteractionHand.MAIN_HAND).getItem() instanceof TapeMeasureItem)) return;
        player.displayClientMessage(describe(), true);
    }

    /** Just a box in world space. No second pass through level renderers, no translucency: the overlay answers "how
        big is this" and nothing more. */
    @SubscribeEvent
    public static void onRender(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) return;
        if (first == null) return;
        PixelPoint a = first;
        PixelPoint b = second != null ? second : first;

        Vec3 cam = event.getCamera().getPosition();
        // When the event supplies no pose stack, a fresh one is used.
        PoseStack poseStack = event.getPoseStack() != null ? event.getPoseStack() : new PoseStack();
        poseStack.pushPose();
        // Shifts the origin to the camera so world coordinates can be passed straight to the box.
        poseStack.translate(-cam.x, -cam.y, -cam.z);

        MultiBufferSource.BufferSource bufferSource = Minecraft.getInstance().renderBuffers().bufferSource();
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.lines());

        // Box around whole pixels: with only corner one set it outlines that single pixel.
        double x0 = Math.min(a.x(), b.x()) * UNIT;
        double y0 = Math.min(a.y(), b.y()) * UNIT;
        double z0 = Math.min(a.z(), b.z()) * UNIT;
        // The +1 takes in the whole far pixel: pixel 17 ends at 18/16 = 1.125.
        double x1 = (Math.max(a.x(), b.x()) + 1) * UNIT;
        double y1 = (Math.max(a.y(), b.y()) + 1) * UNIT;
        double z1 = (Math.max(a.z(), b.z()) + 1) * UNIT;
        LevelRenderer.renderLineBox(poseStack, buffer, x0, y0, z0, x1, y1, z1, 1f, 0.85f, 0.1f, 1f);

        poseStack.popPose();
        // Flushes the lines now so the box is drawn during this stage.
        bufferSource.endBatch(RenderType.lines());
    }
}
