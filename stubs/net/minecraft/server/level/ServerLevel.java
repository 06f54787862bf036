// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** A level of the server; it shares the server's registries and recipes. Its players are its ServerPlayer entities. */
public class ServerLevel extends Level {
    public final MinecraftServer server;
    private final java.util.Set<BlockPos> changed = new java.util.LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.registryAccess = server.registryAccess();
        this.recipeManager = server.getRecipeManager();
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved()) players.add(p);
        return players;
    }

    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    /** The players whose view distance reaches the chunk. */
    public List<ServerPlayer> playersTracking(ChunkPos chunk) {
        int view = server.getPlayerList().viewDistance;
        List<ServerPlayer> tracking = new ArrayList<>();
        for (ServerPlayer player : players()) {
            if (Math.abs(((int) Math.floor(player.getX()) >> 4) - chunk.x) <= view
                    && Math.abs(((int) Math.floor(player.getZ()) >> 4) - chunk.z) <= view) tracking.add(player);
        }
        return tracking;
    }

    /** One level tick: game time advances, entities tick, then block entities (new ones get onLoad). */
    public void tick(BooleanSupplier hasTimeLeft) {
        gameTime++;
        broadcastChanges();
        for (Entity e : List.copyOf(entities)) if (!e.isRemoved()) e.tick();
        tickBlockEntities();
    }

    /** Marks the block changed; the chunk's changes go out at the next level tick (as ChunkHolder does). */
    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        changed.add(pos.immutable());
    }

    /** Each changed block as it is now, with its block entity's update packet, to the players tracking the chunk. */
    private void broadcastChanges() {
        List<BlockPos> positions = List.copyOf(changed);
        changed.clear();
        for (BlockPos pos : positions) {
            for (ServerPlayer player : playersTracking(new ChunkPos(pos))) {
                if (player.connection.blockSink != null) {
                    BlockEntity be = getBlockEntity(pos);
                    player.connection.blockSink.accept(pos, getBlockState(pos), be == null ? null : be.getUpdatePacket());
                }
            }
        }
    }
}
