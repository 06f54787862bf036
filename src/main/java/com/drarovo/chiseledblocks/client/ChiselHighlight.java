/*
 * Three handlers of the same block-highlight event each check the main-hand item (pattern, saw or
 * chisel) and return early when it does not match, so at most one of them draws for a given item.
 * Each one that draws moves the pose to the targeted block's origin relative to the camera, draws
 * line boxes whose voxel coordinates are scaled by UNIT, and then cancels the event. The pattern
 * and chisel handlers take their boxes from shared voxel code, while the saw handler computes its
 * plate inline. Only the pattern handler uses the cached box list kept in the static fields.
 */
package com.drarovo.chiseledblocks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.edit.ChiselShape;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.BoxMerger;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.edit.PatternLogic;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.SawItem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;

/**
 * Replaces the vanilla block outline with the region the held chisel, saw or
 * pattern will affect. Without one of those items in hand, vanilla's outline
 * is left untouched. The chisel region is drawn once per mirror image too,
 * since symmetry cuts at every reflection of it at once.
 */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class ChiselHighlight {

    /**
     * Indexed by Direction ordinal when converting the hit side, so Face's constants must follow
     * Direction's order.
     */
    private static final Face[] FACES = Face.values();
    /**
     * Converts voxel coordinates to block-relative coordinates, so voxel coordinate PixelGrid.SIZE
     * lands on 1.0, the far edge of the block.
     */
    private static final double UNIT = 1.0 / PixelGrid.SIZE;

    private ChiselHighlight() {}

    /** Pattern previews cache the box decomposition by grid instance, so it is
     *  only rebuilt when the held pattern grid changes. */
    private static PixelGrid lastPattern;
    /**
     * Starts empty with no cached grid, so the first pattern preview always builds its boxes.
     */
    private static List<BoxMerger.Box> lastBoxes = List.of();
    /** Past this many boxes the outline is a box and not a pattern. */
    private static final int MAX_PREVIEW_BOXES = 256;

    @SubscribeEvent
    public static void onPatternHighlight(RenderHighlightEvent.Block event) {
        var player = Minecraft.getInstance().player;
        if (player == null || !(player.getMainHandItem().getItem() instanceof PatternItem)) return;
        var grid = PatternItem.grid(player.getMainHandItem());
        // A missing or empty pattern leaves the vanilla outline in place.
        if (grid == null || grid.isEmpty()) return;

        var mode = PatternItem.mode(player.getMainHandItem());
        var hit = event.getTarget();
        BlockPos pos = PatternLogic.target(hit.getBlockPos(), hit.getDirection(),
                mode, player.isShiftKeyDown());

        // Compared by identity, so a distinct grid instance with equal contents still triggers a
        // rebuild.
        if (grid != lastPattern) {
            lastPattern = grid;
            lastBoxes = BoxMerger.merge(grid, code -> true);
        }

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Line-box coordinates are relative to the block's corner, while the pose is relative to
        // the camera, so the camera position is subtracted.
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);

        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
        // Negative patterns draw in red (0.9, 0.2, 0.2) and all other modes in green (0.1, 0.7,
        // 0.2).
        float r = mode == PatternMode.NEGATIVE ? 0.9f : 0.1f;
        float g = mode == PatternMode.NEGATIVE ? 0.2f : 0.7f;
        // Above the limit, a single unit cube replaces hundreds of separate line boxes.
        if (lastBoxes.size() <= MAX_PREVIEW_BOXES) {
            for (var b : lastBoxes) {
                LevelRenderer.renderLineBox(pose, lines,
                        b.minX() * UNIT, b.minY() * UNIT, b.minZ() * UNIT,
                        b.maxX() * UNIT, b.maxY() * UNIT, b.maxZ() * UNIT,
                        r, g, 0.2f, 0.8f);
            }
        } else {
            LevelRenderer.renderLineBox(pose, lines, 0, 0, 0, 1, 1, 1, r, g, 0.2f, 0.8f);
        }

        pose.popPose();
        // Reached only after drawing, so vanilla's outline is suppressed just when a replacement
        // was drawn.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onSawHighlight(RenderHighlightEvent.Block event) {
        var player = Minecraft.getInstance().player;
        if (player == null || !(player.getMainHandItem().getItem() instanceof SawItem)) return;

        var hit = event.getTarget();
        BlockPos pos = hit.getBlockPos();
        var level = player.level();
        // Gives the same gate as the chisel handler: the block must already be chiseled or be a
        // carvable material.
        if (!(level.getBlockEntity(pos) instanceof ChiseledBlockEntity)
                && !Materials.isCarvable(level.getBlockState(pos), level, pos)) return;

        // Draw the saw plate we will cut.
        int voxels = SawItem.thickness(player.getMainHandItem());
        Direction face = hit.getDirection();

        // The axis ordinal picks the matching slot in min and max, so only the axis of the clicked
        // face is narrowed.
        int axis = face.getAxis().ordinal();
        double[] min = {0.0, 0.0, 0.0};
        double[] max = {1.0, 1.0, 1.0};
        // The plate hugs the clicked face: a 2-voxel plate on the top face spans y from 1 - 2*UNIT
        // to 1, and on the bottom face from 0 to 2*UNIT.
        if (face.getAxisDirection() == Direction.AxisDirection.POSITIVE) {
            min[axis] = 1.0 - voxels * UNIT;
        } else {
            max[axis] = voxels * UNIT;
        }

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        LevelRenderer.renderLineBox(
                pose, event.getMultiBufferSource().getBuffer(RenderType.lines()),
                min[0], min[1], min[2], max[0], max[1], max[2],
                0.9f, 0.5f, 0.1f, 0.9f);

        pose.popPose();
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onHighlight(RenderHighlightEvent.Block event) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !(player.getMainHandItem().getItem() instanceof ChiselItem)) return;

        var hit = event.getTarget();
        BlockPos pos = hit.getBlockPos();
        Level level = player.level();
        if (!(level.getBlockEntity(pos) instanceof ChiseledBlockEntity)
                && !Materials.isCarvable(level.getBlockState(pos), level, pos)) return;

        ChiselSettings settings = ChiselItem.settings(player.getMainHandItem());
        // The aimed voxel is packed into one int and split as the low four bits, the bits above
        // eight and the middle four bits; for example 0x35A gives 10, 3 and 5.
        int aim = ChiselInput.voxelAt(player, hit);
        // The bounds come back as min x, y, z followed by max x, y, z, all in voxel units.
        int[] b = ChiselShape.bounds(settings.mode(), settings.size(),
                aim & 0xF, aim >> 8, (aim >> 4) & 0xF, FACES[hit.getDirection().ordinal()]);

        Vec3 cam = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
        // The unmirrored region is drawn in translucent black, and its mirror images follow in
        // blue.
        LevelRenderer.renderLineBox(pose, lines,
                b[0] * UNIT, b[1] * UNIT, b[2] * UNIT,
                b[3] * UNIT, b[4] * UNIT, b[5] * UNIT,
                0f, 0f, 0f, 0.6f);

        Symmetry symmetry = PlayerSymmetry.client();
        // Each flip value 1 to 7 is a set of axes to mirror, and 0 is skipped because it is the
        // box already drawn. Sets that include an axis the symmetry does not mirror are skipped,
        // so mirroring X and Z draws flips 1, 4 and 5.
        for (int flip = 1; flip < 8; flip++) {
            boolean fx = (flip & 1) != 0;
            boolean fy = (flip & 2) != 0;
            boolean fz = (flip & 4) != 0;
            if (fx && !symmetry.mirrorsX()) continue;
            if (fy && !symmetry.mirrorsY()) continue;
            if (fz && !symmetry.mirrorsZ()) continue;
            // On a flipped axis the range min to max becomes SIZE - max to SIZE - min, which keeps
            // min below max; with SIZE 16, x from 2 to 5 becomes 11 to 14.
            LevelRenderer.renderLineBox(pose, lines,
                    (fx ? PixelGrid.SIZE - b[3] : b[0]) * UNIT,
                    (fy ? PixelGrid.SIZE - b[4] : b[1]) * UNIT,
                    (fz ? PixelGrid.SIZE - b[5] : b[2]) * UNIT,
                    (fx ? PixelGrid.SIZE - b[0] : b[3]) * UNIT,
                    (fy ? PixelGrid.SIZE - b[1] : b[4]) * UNIT,
                    (fz ? PixelGrid.SIZE - b[2] : b[5]) * UNIT,
                    0.2f, 0.4f, 1.0f, 0.7f);
        }

        pose.popPose();
        event.setCanceled(true);
    }
}
