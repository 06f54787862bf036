package com.drarovo.chiseledblocks.admin;

import com.drarovo.chiseledblocks.ChiseledBlocks;

import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * The panel's permission nodes (NeoForge permission API). Each node defaults to op level 2; a server
 * can install a permission handler to grant them to other roles instead.
 */
public final class ChiseledBlocksPermissions {

    /** The panel itself: find and chunk map. */
    public static final PermissionNode<Boolean> PANEL = operatorNode("panel");
    /** Teleporting from the panel. */
    public static final PermissionNode<Boolean> TELEPORT = operatorNode("panel.teleport");
    /** Server-wide perf profiler capture. */
    public static final PermissionNode<Boolean> PERF = operatorNode("panel.perf");

    private ChiseledBlocksPermissions() {}

    /**
     * Without a permission handler, each node's value is whether the player has op level 2
     * (gamemaster).
     */
    private static PermissionNode<Boolean> operatorNode(String path) {
        return new PermissionNode<>(ChiseledBlocks.MOD_ID, path, PermissionTypes.BOOLEAN,
                (player, playerUuid, context) -> isOperator(player));
    }

    private static boolean isOperator(ServerPlayer player) {
        // A null player, such as an offline lookup by UUID, is denied.
        return player != null && player.hasPermissions(Commands.LEVEL_GAMEMASTERS);
    }

    /**
     * Only nodes added here are known to the permission API. A new node must be listed as well.
     */
    public static void onGatherNodes(PermissionGatherEvent.Nodes event) {
        event.addNodes(PANEL, TELEPORT, PERF);
    }

    /** The player's value for {@code node} without dynamic context. */
    public static boolean has(ServerPlayer player, PermissionNode<Boolean> node) {
        try {
            // A null or false value is a denial.
            return Boolean.TRUE.equals(PermissionAPI.getPermission(player, node));
        } catch (RuntimeException permissionApiNotReady) {
            // Too early in startup for the permission handler, fall back to the level default so
            // callers still get a correct answer.
            return isOperator(player);
        }
    }
}
