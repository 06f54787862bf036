// Stand-in for NeoForge (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

/** Given to a payload handler by the host: the receiving side's player (the sender on the server). */
public interface IPayloadContext {
    Player player();
}
