/*
 * Registers the argument-less /chiseledblocks literal for player sources that pass the PANEL node.
 * Running it hands the player to AdminService.open, which sends the panel-open packet.
 */
package com.drarovo.chiseledblocks.admin;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /chiseledblocks} opens the admin panel. It takes no arguments and is available only to players
 * who pass the panel node ({@link ChiseledBlocksPermissions#PANEL}).
 */
public final class ChiseledBlocksCommand {

    private ChiseledBlocksCommand() {}

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        register(event.getDispatcher());
    }

    static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Console and command-block sources have no player, so the requirement fails and the
        // command is unavailable to them.
        dispatcher.register(Commands.literal("chiseledblocks")
                .requires(source -> source.getPlayer() != null
                        && ChiseledBlocksPermissions.has(source.getPlayer(), ChiseledBlocksPermissions.PANEL))
                .executes(ctx -> open(ctx.getSource())));
    }

    private static int open(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException for a non-player source, though the requirement above
        // already filters those out.
        ServerPlayer player = source.getPlayerOrException();
        AdminService.open(player);
        // Brigadier treats the returned 1 as one success.
        return 1;
    }
}
