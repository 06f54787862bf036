package com.drarovo.chiseledblocks.edit;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Adapter between chiseledblocks edits and the permission machinery.
 * <p>
 * A carve is treated as a <em>break action at a position</em>, so protection is checked by
 * posting a {@link BlockEvent.BreakEvent} and reading the cancellation. Adding matter is checked
 * as a block placement instead.
 */
public final class EditPermission {
    private EditPermission() {
    }

    /** Whether the player may remove material at the position - carving, clearing, undoing. */
    public static boolean mayRemove(ServerPlayer player, BlockPos pos) {
        var level = player.serverLevel();
        var state = level.getBlockState(pos);
        var event = new BlockEvent.BreakEvent(level, pos, state, player);
        // The cancellation is preset from the vanilla break rules. Because && binds first, a
        // game-master block is denied only to players who cannot use such blocks. Listeners see
        // this verdict and may change it.
        event.setCanceled(player.blockActionRestricted(level, pos, player.gameMode.getGameModeForPlayer())
                || state.getBlock() instanceof net.minecraft.world.level.block.GameMasterBlock
                && !player.canUseGameMasterBlocks());
        // The final cancellation after all listeners decides.
        return !NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    /** Whether the player may add matter at the position. */
    public static boolean mayAdd(ServerPlayer player, BlockPos pos) {
        var level = player.serverLevel();
        // Captures the block currently at the position as the content being placed over.
        var replaced = net.neoforged.neoforge.common.util.BlockSnapshot.create(level.dimension(), level, pos);
        // onBlockPlace returns true when the placement was cancelled, hence the negation. UP is
        // passed as the placement face.
        return !EventHooks.onBlockPlace(player, replaced, net.minecraft.core.Direction.UP);
    }
}
