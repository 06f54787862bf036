// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player on the server; connection.sink (set by the host) carries payloads to its client. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    public ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
        setGameMode(GameType.SURVIVAL);
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    /** Sets the mode and the abilities it grants; false when it already was the mode. */
    public boolean setGameMode(GameType mode) {
        boolean changed = gameMode.gameModeForPlayer != mode;
        gameMode.gameModeForPlayer = mode;
        Abilities abilities = getAbilities();
        abilities.instabuild = mode == GameType.CREATIVE;
        abilities.mayfly = mode == GameType.CREATIVE || mode == GameType.SPECTATOR;
        if (!abilities.mayfly) abilities.flying = false;
        abilities.invulnerable = abilities.mayfly;
        abilities.mayBuild = mode == GameType.SURVIVAL || mode == GameType.CREATIVE;
        onUpdateAbilities();
        return changed;
    }

    /** Sends the abilities to the client. */
    @Override
    public void onUpdateAbilities() {
        if (connection.abilitiesSink != null) connection.abilitiesSink.accept(getAbilities());
    }

    public boolean isFakePlayer() { return false; }

    public boolean hasDisconnected() { return disconnected; }

    @Override
    public boolean hasPermissions(int level) { return server.getProfilePermissions(getGameProfile()) >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this);
    }

    /** Moves the player, into another level if needed. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = serverLevel();
        if (from != level) {
            from.removeEntity(this);
            level.addNewPlayer(this);
        }
        connection.teleport(x, y, z, yRot, xRot);
    }

    @Override
    public void displayClientMessage(net.minecraft.network.chat.Component message, boolean actionBar) {
        if (connection.messageSink != null) connection.messageSink.accept(message, actionBar);
    }
}
