// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Operators by profile id (kept in memory only). */
public class ServerOpList {
    public final Map<UUID, ServerOpListEntry> entries = new LinkedHashMap<>();

    public void add(ServerOpListEntry entry) { entries.put(entry.getUser().getId(), entry); }
    public ServerOpListEntry get(GameProfile profile) { return entries.get(profile.getId()); }
    public void remove(GameProfile profile) { entries.remove(profile.getId()); }
}
