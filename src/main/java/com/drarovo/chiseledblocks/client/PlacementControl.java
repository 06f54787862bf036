package com.drarovo.chiseledblocks.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.edit.PlacementShape;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;
import com.drarovo.chiseledblocks.network.PlaceShapePayload;

import java.util.Arrays;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side bulk-placement input for bits and bit bags: cycles {@link PlacementMode}, holds the start
 * anchor for two-point modes, tracks draw drags, suppresses the normal use for multi-point modes, and
 * previews the target shape.
 */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class PlacementControl {
    /** How far a hit point is nudged out along its face normal. */
    private static final double INSET = 1D / 64D;
    /**
     * RGB preview colour. When the shape doesn't fit, the first two entries are replaced to draw
     * red; blue is always kept.
     */
    private static final float[] PREVIEW = {0.35f, 0.95f, 0.35f};

    /**
     * In SINGLE, onInteraction ignores Use and normal item use applies.
     */
    private static PlacementMode mode = PlacementMode.SINGLE;
    /** First anchor, as a grid bit. */
    private static int @Nullable [] start;
    /**
     * Axis ordinal of the face the start anchor was set on; the same axis goes with the placement,
     * and PLANE pins this coordinate to the start's.
     */
    private static int startAxis;
    /** True until Use is released, so a held button sends one placement per click rather than spamming. */
    private static boolean pressHandled;
    /** A draw drag is in progress — track the aimed point on the draw layer until Use is released. */
    private static boolean drawing;
    /**
     * Axis of the face that began the drag, and the bit coordinate on it; both stay fixed until
     * Use is released.
     */
    private static int drawAxis;
    private static int drawLayer;
    /** Last bit sent this drag, so repeats are skipped. */
    private static int @Nullable [] lastDrawn;
    /** The held stack last tick — switching what's held drops a half-set anchor. */
    private static ItemStack lastHeld = ItemStack.EMPTY;

    private PlacementControl() {
    }

    public static PlacementMode mode() {
        return mode;
    }

    /** Select a mode and drop any half-set anchor. */
    public static void set(PlacementMode next) {
        mode = next;
        // A new mode drops any anchor, because the anchor and its axis belong to the old shape.
        start = null;
        Player player = Minecraft.getInstance().player;
        if (player != null) {
            player.displayClientMessage(Component.translatable("chiseledblocks.place.mode", name(next)), true);
        }
    }

    public static Component name(PlacementMode mode) {
        // Locale.ROOT keeps the key stable under any default locale; LINE gives
        // "chiseledblocks.place.line".
        return Component.translatable("chiseledblocks.place." + mode.name().toLowerCase(Locale.ROOT));
    }

    /** The held start anchor, or null. */
    public static int @Nullable [] start() {
        return start;
    }

    /** True when the main hand holds a bit or a bit bag. */
    static boolean holdsPlacer(Player player) {
        ItemStack held = player.getMainHandItem();
        return held.getItem() instanceof PixelItem || held.getItem() instanceof PixelBagItem;
    }

    /**
     * The grid bit in front of a hit face: the hit point nudged a quarter bit outward along its face
     * normal, then converted to bit coordinates.
     */
    static int[] bitInFront(BlockHitResult hit) {
        // Example: a west-face hit at x=1.0 nudges to 0.984375, x16 = 15.75, floor 15: the bit in
        // front of the face, not bit 16 inside the block.
        Vec3 point = hit.getLocation().add(Vec3.atLowerCornerOf(hit.getDirection().getNormal()).scale(INSET));
        // Mth.floor rounds toward negative infinity, so x=-0.01 maps to bit -1, not 0.
        return new int[]{Mth.floor(point.x * 16D), Mth.floor(point.y * 16D), Mth.floor(point.z * 16D)};
    }

    private static void send(PlacementMode sent, int[] from, int[] to, int axis) {
        // The mode travels as its ordinal, so client and server must agree on PlacementMode's
        // constant order.
        PacketDistributor.sendToServer(new PlaceShapePayload(
                sent.ordinal(), from[0], from[1], from[2], to[0], to[1], to[2], axis));
    }

    /**
     * Use drives the multi-point modes: in draw mode a block face starts a drag; otherwise the first face
     * click sets the start anchor and the second commits the shape if it fits. A click off any block drops
     * a held start.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        // Only Use with a placer in a multi-point mode is intercepted; everything else keeps the
        // normal handling.
        if (!event.isUseItem() || player == null || mode == PlacementMode.SINGLE || !holdsPlacer(player)) {
            return;
        }
        if (player.isShiftKeyDown() && player.getMainHandItem().getItem() instanceof PixelBagItem) {
            return; // shift+use on a bag is left to the bag
        }
        // Cancelling blocks the normal use; the swing is suppressed here and played only when
        // something is actually sent.
        event.setCanceled(true);
        event.setSwingHand(false);
        // The event repeats while Use is held; pressHandled clears only in the tick after release,
        // giving one action per click.
        if (pressHandled) {
            return;
        }
        pressHandled = true;
        BlockHitResult hit = minecraft.hitResult instanceof BlockHitResult b && b.getType() == HitResult.Type.BLOCK
                ? b : null;
        if (mode == PlacementMode.DRAW) {
            // Only a block face starts a drag; the held button then sends one-bit edits as the aimed point
            // on the draw layer moves (client tick).
            if (hit != null) {
                int[] bit = bitInFront(hit);
                drawing = true;
                drawAxis = hit.getDirection().getAxis().ordinal();
                drawLayer = bit[drawAxis];
                lastDrawn = bit;
                // The clicked bit is sent at once, so a click without moving still places one bit.
                send(PlacementMode.DRAW, bit, bit, drawAxis);
                player.swing(InteractionHand.MAIN_HAND);
            }
            return;
        }
        if (hit == null) {
            // A click off any block drops a held start.
            if (start != null) {
                start = null;
                player.displayClientMessage(Component.translatable("chiseledblocks.place.cleared"), true);
            }
            return;
        }
        int[] bit = bitInFront(hit);
        if (start == null) {
            start = bit;
            startAxis = hit.getDirection().getAxis().ordinal();
            player.displayClientMessage(Component.translatable("chiseledblocks.place.started", name(mode)), true);
            return;
        }
        // On a misfit the start is kept, so the player can pick a nearer end.
        if (!PlacementShape.fits(mode, start, bit, startAxis)) {
            player.displayClientMessage(Component.translatable(
                    "chiseledblocks.place.too_big", 16384), true);
            return;
        }
        // The axis is the start face's, not the second click's.
        send(mode, start, bit, startAxis);
        start = null;
        player.swing(InteractionHand.MAIN_HAND);
    }

    /** Drop the anchor on a held-item switch, release tracking when the button is let go, and follow a draw drag. */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        Player player = minecraft.player;
        if (player == null) {
            return;
        }
        ItemStack held = player.getMainHandItem();
        // isSameItem compares the item only, so using up bits from the stack doesn't drop the
        // anchor. The stored copy doesn't change with the live stack.
        if (!ItemStack.isSameItem(held, lastHeld)) {
            start = null;
            lastHeld = held.copy();
        }
        // Release ends any drag and re-arms the next press.
        if (!minecraft.options.keyUse.isDown()) {
            pressHandled = false;
            drawing = false;
            return;
        }
        // While drawing, send each newly aimed bit on the draw layer.
        if (drawing && mode == PlacementMode.DRAW && holdsPlacer(player) && minecraft.screen == null) {
            int[] bit = onDrawLayer(player);
            // Content comparison, so aiming at the same bit across ticks sends it only once.
            if (bit != null && !Arrays.equals(bit, lastDrawn)) {
                lastDrawn = bit;
                send(PlacementMode.DRAW, bit, bit, drawAxis);
            }
        }
    }

    /**
     * The bit where the view ray meets the draw layer, or null when the ray is parallel to it, points
     * away from it, or meets it beyond interaction range.
     */
    private static int @Nullable [] onDrawLayer(Player player) {
        Vec3 eye = player.getEyePosition();
        Vec3 view = player.getViewVector(1f);
        double[] e = {eye.x, eye.y, eye.z};
        double[] v = {view.x, view.y, view.z};
        // A near-zero component on the layer axis would make t enormous or divide by zero.
        if (Math.abs(v[drawAxis]) < 1e-6) {
            return null; // looking parallel to the plane
        }
        // Plane through the middle of the layer: layer 20 gives 20.5/16 = 1.28125.
        double planeCoord = (drawLayer + 0.5) / 16D;
        double t = (planeCoord - e[drawAxis]) / v[drawAxis];
        // t is a distance in blocks along the unit view vector; t <= 0 means the plane is behind
        // the eye.
        if (t <= 0 || t > player.blockInteractionRange()) {
            return null;
        }
        int[] bit = new int[3];
        for (int axis = 0; axis < 3; axis++) {
            bit[axis] = Mth.floor((e[axis] + v[axis] * t) * 16D);
        }
        // Set exactly so floating-point error never moves the bit off the layer.
        bit[drawAxis] = drawLayer;
        return bit;
    }

    /**
     * For two-point modes, draws the aimed shape instead of the block outline, in red when it doesn't fit.
     */
    @SubscribeEvent
    public static void onHighlight(RenderHighlightEvent.Block event) {
        Player player = Minecraft.getInstance().player;
        if (player == null || !mode.twoPoints() || !holdsPlacer(player)) {
            return;
        }
        int[] end = bitInFront(event.getTarget());
        // With no start the preview is the single aimed bit.
        int[] from = start != null ? start : end;
        int[] min = new int[3];
        int[] max = new int[3];
        for (int i = 0; i < 3; i++) {
            min[i] = Math.min(from[i], end[i]);
            // The upper bound is exclusive: bits 3 to 5 give a box from 3/16 to 6/16.
            max[i] = Math.max(from[i], end[i]) + 1;
        }
        if (start != null && mode == PlacementMode.PLANE) {
            // PLANE is one bit thick, at the start's layer, whatever the aimed end.
            min[startAxis] = start[startAxis];
            max[startAxis] = start[startAxis] + 1;
        }
        Vec3 camera = event.getCamera().getPosition();
        PoseStack pose = event.getPoseStack();
        VertexConsumer lines = event.getMultiBufferSource().getBuffer(RenderType.lines());
        pose.pushPose();
        // The boxes are in world coordinates, so shift by the camera into the event's
        // camera-relative pose.
        pose.translate(-camera.x, -camera.y, -camera.z);
        // With no start there is nothing to measure, so the preview always fits.
        boolean fits = start == null || PlacementShape.fits(mode, start, end, startAxis);
        float r = fits ? PREVIEW[0] : 0.95f;
        float g = fits ? PREVIEW[1] : 0.3f;
        if (start != null && mode == PlacementMode.LINE && fits) {
            // outline each bit of the line
            PlacementShape.forEach(PlacementMode.LINE, start, end, startAxis,
                    (bx, by, bz) -> LevelRenderer.renderLineBox(pose, lines,
                            bx / 16D, by / 16D, bz / 16D, (bx + 1) / 16D, (by + 1) / 16D, (bz + 1) / 16D,
                            r, g, PREVIEW[2], 0.9f));
        } else {
            LevelRenderer.renderLineBox(pose, lines,
                    min[0] / 16D, min[1] / 16D, min[2] / 16D, max[0] / 16D, max[1] / 16D, max[2] / 16D,
                    r, g, PREVIEW[2], 0.9f);
        }
        pose.popPose();
        // Cancelling hides the normal block outline while the shape preview is shown.
        event.setCanceled(true);
    }
}
