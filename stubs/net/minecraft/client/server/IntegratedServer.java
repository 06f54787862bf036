// Stand-in for Minecraft's integrated server and its connection (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * A server in the client's process with a flat level, and the one connection between them: payloads
 * go through their registered codecs as bytes and are handled on the receiving side's next tick;
 * block changes and block entity updates reach the client's level, and the server player follows
 * the client player's position, look and selected slot.
 */
public final class IntegratedServer {
    /** The flat level's layers from the bottom: bedrock, two of dirt, grass. */
    private static final Block[] FLAT = java.util.stream.Stream.of("bedrock", "dirt", "dirt", "grass_block")
            .map(id -> BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace(id))).toArray(Block[]::new);
    public final MinecraftServer server;
    public final ServerPlayer serverPlayer;
    /** Set while a teleport is on its way to the client: the server does not follow the client's old position meanwhile. */
    private boolean awaitingTeleport;

    private IntegratedServer(MinecraftServer server, ServerPlayer serverPlayer) {
        this.server = server;
        this.serverPlayer = serverPlayer;
    }

    /** Starts the server with a flat level and joins the client's player to it; the open screen closes. */
    public static IntegratedServer startAndJoin(Minecraft mc) {
        MinecraftServer server = MinecraftServer.start();
        ServerLevel level = server.overworld();
        for (int x = -32; x < 32; x++) {
            for (int z = -32; z < 32; z++) {
                for (int y = -64; y < -60; y++) level.setBlock(new BlockPos(x, y, z), FLAT[y + 64].defaultBlockState(), 2);
            }
        }
        GameProfile profile = new GameProfile(UUID.randomUUID(), "Player");
        ServerPlayer serverPlayer = new ServerPlayer(server, level, profile);
        serverPlayer.moveTo(0.5, -60, 0.5, 0, 0);
        server.getPlayerList().placeNewPlayer(serverPlayer);

        ClientLevel clientLevel = new ClientLevel(Level.OVERWORLD, server.registryAccess());
        LocalPlayer player = new LocalPlayer(clientLevel, profile, new ClientPacketListener(server.getRecipeManager()) {
            @Override
            public void sendCommand(String command) {
                server.tasks.add(() -> {
                    try {
                        server.getCommands().getDispatcher().execute(command, serverPlayer.createCommandSourceStack());
                    } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                        serverPlayer.displayClientMessage(net.minecraft.network.chat.Component.literal(e.getMessage()), false);
                    }
                });
            }
        });
        player.moveTo(0.5, -60, 0.5, 0, 0);
        clientLevel.addFreshEntity(player);
        mc.level = clientLevel;
        mc.player = player;
        mc.singleplayerServer = server;
        IntegratedServer integrated = new IntegratedServer(server, serverPlayer);
        mc.integratedServer = integrated;

        // The level as the client first receives it (chunk data), then every later change.
        level.blocks.long2ObjectEntrySet().forEach(e -> clientLevel.setBlock(BlockPos.of(e.getLongKey()), e.getValue(), 2));
        for (BlockEntity be : level.blockEntities()) receive(mc, be.getBlockPos(), be.getBlockState(), be.getUpdatePacket());
        serverPlayer.connection.sink = payload -> {
            CustomPacketPayload copy = transfer(PayloadRegistrar.TO_CLIENT, payload, server);
            mc.execute(() -> handle(PayloadRegistrar.TO_CLIENT, copy, mc.player));
        };
        serverPlayer.connection.messageSink = (message, actionBar) -> mc.execute(() -> mc.player.displayClientMessage(message, actionBar));
        serverPlayer.connection.positionSink = (x, y, z, yRot, xRot) -> {
            integrated.awaitingTeleport = true;
            mc.execute(() -> {
                mc.player.moveTo(x, y, z, yRot, xRot);
                integrated.awaitingTeleport = false;
            });
        };
        serverPlayer.connection.blockSink = (pos, state, packet) -> mc.execute(() -> receive(mc, pos, state, packet));
        serverPlayer.connection.abilitiesSink = abilities -> {
            Abilities sent = copy(abilities, new Abilities());
            mc.execute(() -> copy(sent, mc.player.getAbilities()));
        };
        PacketDistributor.toServer = payload -> {
            CustomPacketPayload copy = transfer(PayloadRegistrar.TO_SERVER, payload, server);
            server.tasks.add(() -> handle(PayloadRegistrar.TO_SERVER, copy, serverPlayer));
        };
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        // In the world: the menu screen that started it closes.
        mc.setScreen(null);
        return integrated;
    }

    /** One tick of both sides: the client's (input, its level, ClientTickEvent), then the server's; then a frame. */
    public void tick(Minecraft mc) {
        LocalPlayer player = mc.player;
        if (!awaitingTeleport) serverPlayer.moveTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        serverPlayer.getInventory().selected = player.getInventory().selected;
        mc.tick();
        // The sneak state the client's input set this tick reaches the server before its use packets.
        serverPlayer.setShiftKeyDown(player.isShiftKeyDown());
        server.tickServer(() -> {});
        // The server's inventory and carried stack are the ones that count: the client's copies follow them.
        for (int slot = 0; slot < serverPlayer.getInventory().getContainerSize(); slot++) {
            player.getInventory().setItem(slot, serverPlayer.getInventory().getItem(slot).copy());
        }
        player.inventoryMenu.setCarried(serverPlayer.inventoryMenu.getCarried().copy());
        mc.gameRenderer.render(0f, true);
        NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Post());
    }

    /** The game's use of the held item, as the server handles the client's use packet. */
    public void use(net.minecraft.world.phys.HitResult hit, net.minecraft.world.InteractionHand hand) {
        server.tasks.add(() -> {
            var stack = serverPlayer.getItemInHand(hand);
            // Only a PASS from the use on the block goes on to the item's use.
            if (hit instanceof net.minecraft.world.phys.BlockHitResult blockHit
                    && hit.getType() == net.minecraft.world.phys.HitResult.Type.BLOCK
                    && stack.useOn(new net.minecraft.world.item.context.UseOnContext(serverPlayer, hand, blockHit)) != InteractionResult.PASS) {
                return;
            }
            // The stack the use hands back (a changed or emptied one) replaces the held stack.
            var result = stack.use(serverPlayer.level(), serverPlayer, hand).getObject();
            if (result != stack || result.isEmpty()) serverPlayer.setItemInHand(hand, result.isEmpty() ? net.minecraft.world.item.ItemStack.EMPTY : result);
        });
    }

    /** The creative inventory's set-slot packet: the stack goes into the server player's inventory slot. */
    public void setCreativeSlot(int slot, ItemStack stack) {
        ItemStack sent = stack.copy();
        server.tasks.add(() -> serverPlayer.getInventory().setItem(slot, sent));
    }

    /** The container click packet: the server's inventory menu takes the click on the slot. */
    public void containerClick(int slotId, int button) {
        server.tasks.add(() -> serverPlayer.inventoryMenu.clicked(slotId, button, serverPlayer));
    }

    /** The abilities packet: what the client's player copies of the server's. */
    private static Abilities copy(Abilities from, Abilities to) {
        to.instabuild = from.instabuild;
        to.mayfly = from.mayfly;
        to.flying = from.flying;
        to.invulnerable = from.invulnerable;
        to.mayBuild = from.mayBuild;
        return to;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CustomPacketPayload transfer(java.util.Map<net.minecraft.resources.ResourceLocation, PayloadRegistrar.Registration<?>> registrations,
                                                CustomPacketPayload payload, MinecraftServer server) {
        PayloadRegistrar.Registration registration = registrations.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("Unregistered payload " + payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), server.registryAccess());
        registration.codec().encode(buf, payload);
        return (CustomPacketPayload) registration.codec().decode(buf);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void handle(java.util.Map<net.minecraft.resources.ResourceLocation, PayloadRegistrar.Registration<?>> registrations,
                               CustomPacketPayload payload, Player player) {
        PayloadRegistrar.Registration registration = registrations.get(payload.type().id());
        IPayloadContext context = () -> player;
        registration.handler().handle(payload, context);
    }

    /** A block change with the block entity's update packet, as the client's level receives them. */
    private static void receive(Minecraft mc, BlockPos pos, BlockState state, Packet<?> packet) {
        mc.level.setBlock(pos, state, 2);
        if (packet instanceof ClientboundBlockEntityDataPacket data && mc.level.getBlockEntity(pos) instanceof BlockEntity be) {
            be.handleUpdateTag(data.tag().copy(), mc.level.registryAccess());
        }
    }
}
