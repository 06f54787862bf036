// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.server.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;
import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Abilities;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** A player's connection on the server side; the host sets sink to carry payloads to its client. */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public Consumer<CustomPacketPayload> sink;
    /** Carries system messages (chat or action bar) to the client. */
    public java.util.function.BiConsumer<net.minecraft.network.chat.Component, Boolean> messageSink;
    /** Carries block changes, with the block entity's update packet, to the client. */
    public BlockSink blockSink;

    public interface BlockSink {
        void accept(BlockPos pos, BlockState state, @Nullable Packet<?> blockEntityPacket);
    }

    /** Carries the player's abilities to the client (the game's abilities packet). */
    public Consumer<Abilities> abilitiesSink;

    /** Carries a teleport to the client (the game's player position packet). */
    public PositionSink positionSink;

    public interface PositionSink {
        void accept(double x, double y, double z, float yRot, float xRot);
    }

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    /** Moves the player and tells its client where it now is. */
    public void teleport(double x, double y, double z, float yRot, float xRot) {
        player.moveTo(x, y, z, yRot, xRot);
        if (positionSink != null) positionSink.accept(x, y, z, yRot, xRot);
    }

    public void send(CustomPacketPayload payload) {
        if (sink != null) sink.accept(payload);
    }

    /** Whether the client at the other end can receive this payload type. */
    public boolean hasChannel(CustomPacketPayload.Type<?> type) {
        return sink != null && PayloadRegistrar.TO_CLIENT.containsKey(type.id());
    }
}
