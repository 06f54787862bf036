/*
 * Receives the admin panel's client requests, checks each against a permission node through
 * allowed(), and answers the same player with a result packet. Open, find and map need PANEL, perf
 * needs PERF and teleport needs TELEPORT. find filters ChiseledSearch results by an optional
 * material and caps the listed rows, while map passes a radius through. perf drives
 * BlockProfiler's single server-wide window, and teleport moves the player to a requested block.
 */
package com.drarovo.chiseledblocks.admin;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.network.AdminPayloads;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

/**
 * The panel's server side: decides who may do what, finds chiseled builds, and compiles timing reports
 * for the in-game panel (run {@code /chiseledblocks} to open it). Every request re-checks its permission
 * node on the server.
 */
public final class AdminService {

    /** Longest profiling window a request may ask for, in seconds. */
    private static final int MAX_PERF_SECONDS = 300;

    private AdminService() {}

    /**
     * Each handler funnels through allowed(), so an unauthorised request runs nothing and gets no
     * reply.
     */
    public static void register(PayloadRegistrar registrar) {
        registrar.playToServer(AdminPayloads.RequestOpen.TYPE, AdminPayloads.RequestOpen.CODEC,
                (payload, context) -> allowed(context, ChiseledBlocksPermissions.PANEL, AdminService::open));

        registrar.playToServer(AdminPayloads.FindRequest.TYPE, AdminPayloads.FindRequest.CODEC,
                (payload, context) -> allowed(context, ChiseledBlocksPermissions.PANEL,
                        player -> find(player, payload)));

        registrar.playToServer(AdminPayloads.MapRequest.TYPE, AdminPayloads.MapRequest.CODEC,
                (payload, context) -> allowed(context, ChiseledBlocksPermissions.PANEL,
                        player -> map(player, payload)));

        registrar.playToServer(AdminPayloads.PerfRequest.TYPE, AdminPayloads.PerfRequest.CODEC,
                (payload, context) -> allowed(context, ChiseledBlocksPermissions.PERF,
                        player -> perf(player, payload)));

        registrar.playToServer(AdminPayloads.Teleport.TYPE, AdminPayloads.Teleport.CODEC,
                (payload, context) -> allowed(context, ChiseledBlocksPermissions.TELEPORT,
                        player -> teleport(player, payload)));
    }

    /** Opens the panel, telling the client which optional sections the player may use. */
    public static void open(ServerPlayer player) {
        // The flags go TELEPORT then PERF; the panel node itself is not sent because both routes
        // here, the command and the RequestOpen handler, already require PANEL.
        PacketDistributor.sendToPlayer(player, new AdminPayloads.Open(
                ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.TELEPORT),
                ChiseledBlocksPermissions.has(player, ChiseledBlocksPermissions.PERF)));
    }

    /** Runs {@code action} only when the sender passes {@code node}; every other user is dropped silently. */
    private static void allowed(IPayloadContext context, PermissionNode<Boolean> node,
                                Consumer<ServerPlayer> action) {
        // A context whose player is not a ServerPlayer fails the pattern, and the request is
        // ignored the same as a denied one.
        if (context.player() instanceof ServerPlayer player
                && ChiseledBlocksPermissions.has(player, node)) {
            action.accept(player);
        }
    }

    /**
     * A blank material means no material filter (null); a non-blank one that fails to parse marks
     * the request unknown and skips the search.
     */
    private static void find(ServerPlayer player, AdminPayloads.FindRequest find) {
        Block material = null;
        boolean unknown = false;
        if (!find.material().isBlank()) {
            material = parseBlock(find.material());
            unknown = material == null;
        }

        List<AdminPayloads.Hit> hits = new ArrayList<>();
        int total = 0;
        // Packed chunk coordinates are deduplicated here, so the reported chunk count is of
        // distinct chunks, e.g. ten matches in two chunks report 2.
        LongOpenHashSet chunks = new LongOpenHashSet();
        if (!unknown) {
            var query = new ChiseledSearch.Query(
                    ChiseledSearch.Scope.byOrdinal(find.scope()), find.radius(),
                    find.chunkX(), find.chunkZ(), material);
            var matches = ChiseledSearch.run(player.serverLevel(), player.position(), query);
            total = matches.size();
            for (ChiseledBlockEntity be : matches) {
                BlockPos pos = be.getBlockPos();
                chunks.add(ChunkPos.asLong(pos));
                // Only the first 300 matches are listed; total and chunk count cover all of them.
                if (hits.size() < AdminPayloads.MAX_ROWS) {
                    List<ResourceLocation> ids = new ArrayList<>();
                    for (Block block : ChiseledSearch.materials(be.getGrid())) {
                        ids.add(BuiltInRegistries.BLOCK.getKey(block));
                    }
                    // Distance runs from the block centre to the player's position. Example: block
                    // 0,64,0 has centre 0.5,64.5,0.5; with the player at 3.5,64.5,4.5 the distance
                    // is sqrt(9 + 16) = 5.
                    hits.add(new AdminPayloads.Hit(pos,
                            (float) Math.sqrt(pos.getCenter().distanceToSqr(player.position())),
                            be.getGrid().filledCount(), ids));
                }
            }
        }
        // find.target() is echoed back unchanged. When unknown is true, total and chunk count are
        // 0 and hits is empty.
        PacketDistributor.sendToPlayer(player, new AdminPayloads.FindResult(find.target(),
                player.serverLevel().dimension().location(), unknown, total, chunks.size(), hits));
    }

    /**
     * Trims and lowercases before parsing, so " Stone " becomes minecraft:stone through the
     * default namespace. A malformed id, an unregistered id or air all give null, which find
     * treats as unknown.
     */
    static Block parseBlock(String input) {
        ResourceLocation id = ResourceLocation.tryParse(input.trim().toLowerCase(Locale.ROOT));
        if (id == null) return null;
        Optional<Block> block = BuiltInRegistries.BLOCK.getOptional(id);
        return block.filter(b -> b != Blocks.AIR).orElse(null);
    }

    private static void map(ServerPlayer player, AdminPayloads.MapRequest req) {
        var map = ChiseledSearch.map(player.serverLevel(), player.position(), req.radius());
        PacketDistributor.sendToPlayer(player, new AdminPayloads.MapResult(
                map.centreX(), map.centreZ(), map.radius(), map.loaded(), map.counts()));
    }

    /**
     * A non-positive seconds value means stop: any running window's report is sent to this
     * requester, who may not be the one who started it, since stop() drops the starter's callback.
     */
    private static void perf(ServerPlayer player, AdminPayloads.PerfRequest req) {
        if (req.seconds() <= 0) {
            BlockProfiler.Report report = BlockProfiler.stop();
            if (report != null) {
                sendReport(player, report);
            }
            PacketDistributor.sendToPlayer(player, new AdminPayloads.PerfState(false, 0, 0, false));
            return;
        }
        // Only one window runs at a time; a second request gets the running state with the ticks
        // left and the busy flag, and the first requester's callback stays in place.
        if (BlockProfiler.active) {
            PacketDistributor.sendToPlayer(player,
                    new AdminPayloads.PerfState(true, 0, BlockProfiler.ticksLeft(), true));
            return;
        }
        // Clamping before the multiply keeps the result within 6000 ticks, so a huge seconds value
        // cannot overflow. Example: 5 s gives 100 ticks, and 900 s gives 300 × 20 = 6000.
        int ticks = Math.min(req.seconds(), MAX_PERF_SECONDS) * 20;
        BlockProfiler.start(ticks, report -> {
            // The callback runs once on the server tick, an offline player is skipped by
            // the hasDisconnected guard rather than receiving a packet.
            if (!player.hasDisconnected()) {
                sendReport(player, report);
                PacketDistributor.sendToPlayer(player, new AdminPayloads.PerfState(false, 0, 0, false));
            }
        });
        // Both tick figures start equal to the full window length.
        PacketDistributor.sendToPlayer(player, new AdminPayloads.PerfState(true, ticks, ticks, false));
    }

    /**
     * Rows follow the report's most-expensive-first order, so the MAX_ROWS cap drops the cheapest
     * blocks; the block count and total nanoseconds still cover every block.
     */
    private static void sendReport(ServerPlayer player, BlockProfiler.Report report) {
        List<AdminPayloads.PerfRow> rows = new ArrayList<>();
        for (BlockProfiler.BlockCost block : report.blocks()) {
            if (rows.size() >= AdminPayloads.MAX_ROWS) break;
            rows.add(new AdminPayloads.PerfRow(
                    block.dimension().location(), block.pos(), block.nanos(), block.calls()));
        }
        PacketDistributor.sendToPlayer(player, new AdminPayloads.PerfReport(
                report.ticks(), report.blocks().size(), report.totalNanos(), rows));
    }

    private static void teleport(ServerPlayer player, AdminPayloads.Teleport req) {
        // An unknown dimension id yields a null level, and that request, like one outside the
        // world's build bounds, is dropped without a reply.
        ServerLevel level = player.server.getLevel(ResourceKey.create(Registries.DIMENSION, req.dimension()));
        if (level == null || !level.isInWorldBounds(req.pos())) {
            return;
        }
        BlockPos pos = req.pos();
        // The player lands one block above the target, centred on its column, keeping their
        // current facing; teleportTo with a ServerLevel also handles a change of dimension.
        player.teleportTo(level, pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5,
                player.getYRot(), player.getXRot());
    }
}
