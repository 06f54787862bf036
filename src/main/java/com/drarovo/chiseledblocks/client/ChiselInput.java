package com.drarovo.chiseledblocks.client;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.core.voxel.PixelRaycast;
import com.drarovo.chiseledblocks.edit.ChiselOperation;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.network.AdminPayloads;
import com.drarovo.chiseledblocks.network.ChiselPayload;
import com.drarovo.chiseledblocks.network.CyclePayload;
import com.drarovo.chiseledblocks.network.PredictionTracker;
import com.drarovo.chiseledblocks.network.UndoPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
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
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Turns a held left click into a carve request and swallows the vanilla attack.
 *
 * <p>
 * Carving is predicted locally so the hole appears on the click tick: the
 * shape is recomputed locally, and only applied when it changes something.
 */
@EventBusSubscriber(modid = "chiseledblocks", value = Dist.CLIENT)
public final class ChiselInput {

    /** Ticks between strokes while the button is held. */
    private static final int REPEAT_TICKS = 3;
    /** Steps into the block so floating point error cannot select the wrong layer. */
    private static final double INSET = (1.0 / PixelGrid.SIZE) / 8.0;
    /** Raycast length in voxels (eight blocks). */
    private static final double REACH_IN_VOXELS = PixelGrid.SIZE * 8.0;
    /**
     * Indexed by Direction ordinal, so Face must list its values in Direction's order.
     */
    private static final Face[] FACES = Face.values();

    private ChiselInput() {}

    /**
     * Set to REPEAT_TICKS on each stroke and counted down once per client tick.
     */
    private static int cooldown;

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (cooldown > 0) cooldown--;
        // Each loop drains every press queued since the last tick, so each press sends its own
        // payload.
        while (ChiseledBlocksKeys.MODE.consumeClick()) {
            PacketDistributor.sendToServer(new CyclePayload(false));
        }
        while (ChiseledBlocksKeys.SIZE.consumeClick()) {
            PacketDistributor.sendToServer(new CyclePayload(true));
        }
        while (ChiseledBlocksKeys.UNDO.consumeClick()) {
            PacketDistributor.sendToServer(new UndoPayload(false));
        }
        while (ChiseledBlocksKeys.REDO.consumeClick()) {
            PacketDistributor.sendToServer(new UndoPayload(true));
        }
        while (ChiseledBlocksKeys.ADMIN.consumeClick()) {
            PacketDistributor.sendToServer(new AdminPayloads.RequestOpen());
        }
        // The radial menu for the held item opens while its key is held down
        // and no other screen is open.
        var minecraft = Minecraft.getInstance();
        if (minecraft.screen == null && minecraft.player != null
                && ChiseledBlocksKeys.RADIAL.isDown()) {
            RadialMenuScreen radial = RadialMenuScreen.forItem(
                    minecraft.player.getMainHandItem());
            if (radial != null) minecraft.setScreen(radial);
        }
    }

    /**
     * Claims the attack click while a chisel targets a block: vanilla handling
     * and the hand swing are cancelled, and at most one stroke per
     * {@link #REPEAT_TICKS} is predicted locally and sent to the server.
     */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) return;

        var minecraft = Minecraft.getInstance();
        var player = minecraft.player;
        if (player == null || !(player.getMainHandItem().getItem() instanceof ChiselItem chisel)) return;
        // Players who may not build keep the vanilla attack.
        if (!player.mayBuild()) return;
        // A miss falls through to vanilla, so left-clicking empty air behaves the
        // same whether or not a chisel is held.
        if (!(minecraft.hitResult instanceof BlockHitResult hit)
                || hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        // Cancelled before the cooldown check, so clicks during the cooldown still do not reach
        // vanilla.
        event.setCanceled(true);
        event.setSwingHand(false);
        if (cooldown > 0) return;
        cooldown = REPEAT_TICKS;

        int voxel = voxelAt(player, hit);
        Face face = FACES[hit.getDirection().ordinal()];
        predict(player, chisel, player.getMainHandItem(), hit.getBlockPos(), voxel, face);
        // The server gets the same voxel and face that the prediction used.
        PacketDistributor.sendToServer(new ChiselPayload(hit.getBlockPos(), voxel, face));
        // The swing is played by hand only when a stroke is sent, so it follows strokes rather
        // than clicks.
        player.swing(InteractionHand.MAIN_HAND);
    }

    /**
     * Applies the stroke to the local block entity if it changes anything.
     */
    private static void predict(Player player, ChiselItem chisel, ItemStack tool,
                                net.minecraft.core.BlockPos pos, int voxel, Face face) {
        // Only blocks that are already chiseled are predicted; the first cut into a plain block
        // waits for the server.
        if (!(player.level().getBlockEntity(pos) instanceof ChiseledBlockEntity be)) {
            return;
        }
        PixelGridBuilder working = be.getGrid().toBuilder();
        // Cuts are applied to a copy; the block entity keeps its grid until setGrid.
        int cut = ChiselOperation.apply(ChiselItem.settings(tool), PlayerSymmetry.client(), voxel, face,
                working::get, chisel::canCut, (index, original) -> working.set(index, PixelGrid.AIR));
        // Strokes with 4096 or more changes (16×16×16, a whole block's worth) are left to the
        // server.
        if (cut > 0 && working.changes() < PixelGrid.VOLUME) {
            // Never predict a removal down to an empty grid.
            PixelGrid grid = working.build();
            if (!grid.isEmpty()) {
                // The position is recorded at this game time before the grid is replaced.
                PredictionTracker.record(pos, player.level().getGameTime());
                be.setGrid(grid);
            }
        }
    }

    /**
     * Voxel index the player aims at: a raycast into carved blocks, otherwise
     * the hit point stepped slightly into the block.
     */
    static int voxelAt(Player player, BlockHitResult hit) {
        net.minecraft.core.BlockPos pos = hit.getBlockPos();
        if (player.level().getBlockEntity(pos) instanceof ChiseledBlockEntity be) {
            // The eye is moved into voxel space: relative to the block corner and scaled by 16.
            // For example, 1.5 blocks above the corner becomes y 24.
            var eye = player.getEyePosition()
                    .subtract(pos.getX(), pos.getY(), pos.getZ())
                    .scale(PixelGrid.SIZE);
            var look = player.getViewVector(1.0F);
            var voxelHit = PixelRaycast.cast(
                    be.getGrid(), eye.x, eye.y, eye.z, look.x, look.y, look.z,
                    REACH_IN_VOXELS, state -> state != PixelGrid.AIR);
            if (voxelHit != null) {
                return PixelGrid.index(voxelHit.x(), voxelHit.y(), voxelHit.z());
            }
        }
        // No voxel was hit, so fall back to the vanilla hit point.
        Vec3 normal = Vec3.atLowerCornerOf(hit.getDirection().getNormal());
        // The hit point lies on the face itself; stepping back along the normal moves it inside.
        // For example, a top-face hit at y 1.0 becomes floor(15.875) = 15 instead of 16.
        Vec3 inside = hit.getLocation().subtract(normal.scale(INSET)).subtract(pos.getX(), pos.getY(), pos.getZ());
        // The clamp keeps each coordinate within 0 to 15 even when rounding lands on a block edge.
        int x = Mth.clamp(Mth.floor(inside.x * 16.0), 0, 15);
        int y = Mth.clamp(Mth.floor(inside.y * 16.0), 0, 15);
        int z = Mth.clamp(Mth.floor(inside.z * 16.0), 0, 15);
        return PixelGrid.index(x, y, z);
    }
}
