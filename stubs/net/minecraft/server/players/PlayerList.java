// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;

/** Connected players and operators; the host adds players as they join. */
public class PlayerList {
    public final List<ServerPlayer> players = new ArrayList<>();
    public final ServerOpList ops = new ServerOpList();
    /** In chunks: how far from a player block changes still reach it. */
    public int viewDistance = 10;

    public List<ServerPlayer> getPlayers() { return players; }
    public ServerOpList getOps() { return ops; }

    /** The player joins: it is listed and enters its level. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        player.serverLevel().addNewPlayer(player);
    }

    public void op(GameProfile profile) { ops.add(new ServerOpListEntry(profile, 4, false)); }
    public void deop(GameProfile profile) { ops.remove(profile); }
}
