// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Who runs a command. */
public class CommandSourceStack {
    public final Entity entity;

    public CommandSourceStack(Entity entity) {
        this.entity = entity;
    }

    /** The level the command runs in: the source entity's. */
    public ServerLevel getLevel() { return (ServerLevel) entity.level(); }

    /** Whether the source has the op level: a player's own level, as the server keeps it. */
    public boolean hasPermission(int level) { return entity instanceof Player player && player.hasPermissions(level); }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
}
