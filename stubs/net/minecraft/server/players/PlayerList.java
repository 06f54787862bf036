// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Connected players and operators; the host adds players as they join. */
public class PlayerList {
    public final MinecraftServer server;
    public final List<ServerPlayer> players = new ArrayList<>();
    public final ServerOpList ops = new ServerOpList();
    /** In chunks: how far from a player block changes still reach it. */
    public int viewDistance = 10;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerOpList getOps() { return ops; }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : players) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public void op(GameProfile profile) { ops.add(new ServerOpListEntry(profile, 4, false)); }
    public void deop(GameProfile profile) { ops.remove(profile); }
}
