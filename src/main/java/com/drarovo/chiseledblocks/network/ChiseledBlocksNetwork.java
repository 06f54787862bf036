/*
 * Registers the mod's payloads under one versioned channel and holds the handlers for the editing
 * packets. Server-side handlers first require the sender to be a ServerPlayer. They then either
 * hand the request to the edit code or replace a data component on the main-hand stack and echo
 * the new setting in the action bar. Client-side handlers apply a grid delta or a full grid to the
 * block entity at the payload's position. When a delta leaves a grid whose hash differs from the
 * server's, and the block was not predicted recently, the client asks for a resync. The server
 * answers with a full grid, gated by range, loaded state and a per-player, per-tick budget kept in
 * a shared weak map.
 */
package com.drarovo.chiseledblocks.network;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.edit.ChiselMode;
import com.drarovo.chiseledblocks.core.edit.ChiselShape;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.edit.ChiselLogic;
import com.drarovo.chiseledblocks.edit.EditHistory;
import com.drarovo.chiseledblocks.edit.PlayerSymmetry;
import com.drarovo.chiseledblocks.edit.ShapePlacement;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.item.ChiselSettings;
import com.drarovo.chiseledblocks.item.PatternItem;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.SawItem;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksComponents;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Wires up payloads. The client makes the same edit logic as the server
 *  (optimistic prediction) and these packets only carry requests up and
 *  results down. */
public final class ChiseledBlocksNetwork {

    private ChiseledBlocksNetwork() {
    }

    /**
     * Passed to versioned() for the whole channel, so the value has to change whenever any codec
     * here changes its wire layout.
     */
    private static final String VERSION = "7";
    /** Resync responses are big (a full grid) and a client can ask for them
     *  freely. Cap the reply per player per tick and only answer for loaded
     *  blocks within range. */
    private static final double RESYNC_RANGE_SQUARED = 64.0 * 64.0;
    /**
     * At most this many resyncs are answered per player in one game tick. Later requests in that
     * tick are dropped, not queued.
     */
    private static final int RESYNCS_PER_TICK = 8;
    /**
     * Each value is {game time of the tick being counted, requests counted in it}. The weak keys
     * let the map drop a player's entry once nothing else refers to that player.
     */
    private static final Map<ServerPlayer, long[]> RESYNC_BUDGET = new WeakHashMap<>();

    public static void register(RegisterPayloadHandlersEvent event) {
        // The namespace and VERSION given here apply to every payload registered on this
        // registrar, including the admin ones added further down.
        PayloadRegistrar registrar = event.registrar("chiseledblocks").versioned(VERSION);

        // client -> server
        registrar.playToServer(ChiselPayload.TYPE, ChiselPayload.CODEC, ChiseledBlocksNetwork::onChisel);
        // The server reads the cycle direction from the single boolean and decides what to change
        // from whatever tool is in the main hand at arrival.
        registrar.playToServer(CyclePayload.TYPE, CyclePayload.CODEC, ChiseledBlocksNetwork::onCycle);
        registrar.playToServer(ResyncPayload.TYPE, ResyncPayload.CODEC, ChiseledBlocksNetwork::onResync);
        registrar.playToServer(UndoPayload.TYPE, UndoPayload.CODEC, ChiseledBlocksNetwork::onUndo);
        registrar.playToServer(ToolOptionPayload.TYPE, ToolOptionPayload.CODEC, ChiseledBlocksNetwork::onToolOption);
        registrar.playToServer(SymmetryPayload.TYPE, SymmetryPayload.CODEC, (p, c) -> PlayerSymmetry.setOnServer(c.player(), p.symmetry()));

        // The two client-bound grid payloads are handled by onDelta and onFull below.
        registrar.playToClient(GridDeltaPayload.TYPE, GridDeltaPayload.CODEC, ChiseledBlocksNetwork::onDelta);
        registrar.playToClient(GridFullPayload.TYPE, GridFullPayload.CODEC, ChiseledBlocksNetwork::onFull);

        // The mode travels as an ordinal int and is turned back into a PlacementMode here. Start
        // and end reach ShapePlacement as three-element int arrays built by the payload.
        registrar.playToServer(PlaceShapePayload.TYPE, PlaceShapePayload.CODEC,
                (p, c) -> { if (c.player() instanceof ServerPlayer sp) ShapePlacement.place(sp, PlacementMode.byOrdinal(p.mode()), p.start(), p.end(), p.axis()); });

        // admin panel: the service registers its server-side requests; the
        // client-side results go to the admin UI.
        com.drarovo.chiseledblocks.admin.AdminService.register(registrar);
        // Admin results are forwarded to AdminClient unchanged; the context is not used.
        registrar.playToClient(com.drarovo.chiseledblocks.network.AdminPayloads.Open.TYPE, com.drarovo.chiseledblocks.network.AdminPayloads.Open.CODEC,
                (p, c) -> com.drarovo.chiseledblocks.client.admin.AdminClient.open(p));
        registrar.playToClient(com.drarovo.chiseledblocks.network.AdminPayloads.FindResult.TYPE, com.drarovo.chiseledblocks.network.AdminPayloads.FindResult.CODEC,
                (p, c) -> com.drarovo.chiseledblocks.client.admin.AdminClient.onFindResult(p));
        registrar.playToClient(com.drarovo.chiseledblocks.network.AdminPayloads.MapResult.TYPE, com.drarovo.chiseledblocks.network.AdminPayloads.MapResult.CODEC,
                (p, c) -> com.drarovo.chiseledblocks.client.admin.AdminClient.onMapResult(p));
        registrar.playToClient(com.drarovo.chiseledblocks.network.AdminPayloads.PerfState.TYPE, com.drarovo.chiseledblocks.network.AdminPayloads.PerfState.CODEC,
                (p, c) -> com.drarovo.chiseledblocks.client.admin.AdminClient.onPerfState(p));
        registrar.playToClient(com.drarovo.chiseledblocks.network.AdminPayloads.PerfReport.TYPE, com.drarovo.chiseledblocks.network.AdminPayloads.PerfReport.CODEC,
                (p, c) -> com.drarovo.chiseledblocks.client.admin.AdminClient.onPerfReport(p));
    }

    /**
     * Replays the chisel on the server with the position, voxel and face the client sent. Any
     * context without a ServerPlayer is ignored.
     */
    private static void onChisel(ChiselPayload payload, IPayloadContext context) {
        if (context.player() instanceof ServerPlayer player) {
            ChiselLogic.chisel(player, payload.pos(), payload.voxel(), payload.face());
        }
    }

    private static void onCycle(CyclePayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        ItemStack held = player.getMainHandItem();
        if (held.getItem() instanceof ChiselItem) {
            ChiselSettings current = ChiselItem.settings(held);
            // size == true advances the chisel size, and false advances its mode; both the stored
            // component and the message use the new value.
            ChiselSettings next = payload.size() ? current.withNextSize() : current.withNextMode();
            held.set(ChiseledBlocksComponents.CHISEL_SETTINGS.get(), next);
            player.displayClientMessage(next.describe(), true);
        } else if (held.getItem() instanceof SawItem && payload.size()) {
            int thickness = ChiselShape.nextSize(SawItem.thickness(held));
            held.set(ChiseledBlocksComponents.SAW_THICKNESS.get(), thickness);
            player.displayClientMessage(Component.translatable("chiseledblocks.saw.thickness", thickness), true);
        } else if (held.getItem() instanceof PatternItem && !payload.size()) {
            PatternMode mode = PatternItem.mode(held).next();
            held.set(ChiseledBlocksComponents.PATTERN_MODE.get(), mode);
            player.displayClientMessage(Component.translatable("chiseledblocks.pattern.mode", mode.displayName()), true);
        } else if (held.getItem() instanceof PixelBagItem bag && !payload.size()) {
            // selectNext returns a new BagContents, and the change only reaches the stack through
            // setContents on the next line.
            BagContents next = PixelBagItem.contents(held).selectNext();
            PixelBagItem.setContents(held, next);
            BagContents.Entry entry = next.selectedEntry();
            // When no entry is selected, for example in an empty bag, the selection is still
            // stored but no message is shown.
            if (entry != null) {
                player.displayClientMessage(bag.describeSelection(entry), true);
            }
        }
    }

    private static void onUndo(UndoPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        // One payload type carries both directions, and the redo flag chooses between them.
        if (payload.redo()) {
            EditHistory.redo(player);
        } else {
            EditHistory.undo(player);
        }
    }

    /** Sets one tool option. Validates that the held tool matches the option so
     *  a forged packet cannot set an arbitrary component on the wrong item. */
    private static void onToolOption(ToolOptionPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        ItemStack held = player.getMainHandItem();
        // Each case checks the held item's type before writing, so a value meant for one tool is
        // never stored on another.
        switch (payload.option()) {
            case CHISEL_MODE, CHISEL_SIZE -> {
                if (!(held.getItem() instanceof ChiselItem)) return;
                ChiselSettings current = ChiselItem.settings(held);
                // CHISEL_MODE keeps the current size and CHISEL_SIZE keeps the current mode, so
                // each option changes only one half of the settings.
                ChiselSettings next = payload.option() == ToolOptionPayload.Option.CHISEL_MODE
                        ? new ChiselSettings(ChiselMode.byOrdinal(payload.value()), current.size())
                        : new ChiselSettings(current.mode(), ChiselShape.validSize(payload.value()));
                held.set(ChiseledBlocksComponents.CHISEL_SETTINGS.get(), next);
                player.displayClientMessage(next.describe(), true);
            }
            case PATTERN_MODE -> {
                if (!(held.getItem() instanceof PatternItem)) return;
                PatternMode mode = PatternMode.byOrdinal(payload.value());
                held.set(ChiseledBlocksComponents.PATTERN_MODE.get(), mode);
                player.displayClientMessage(Component.translatable("chiseledblocks.pattern.mode", mode.displayName()), true);
            }
            case SAW_THICKNESS -> {
                if (!(held.getItem() instanceof SawItem)) return;
                // Saw thickness passes through the same ChiselShape.validSize as chisel sizes.
                int thickness = ChiselShape.validSize(payload.value());
                held.set(ChiseledBlocksComponents.SAW_THICKNESS.get(), thickness);
                player.displayClientMessage(Component.translatable("chiseledblocks.saw.thickness", thickness), true);
            }
            case BAG_MATERIAL -> {
                if (!(held.getItem() instanceof PixelBagItem bag)) return;
                BagContents contents = PixelBagItem.contents(held);
                // The entries are carried over untouched and the raw value becomes the selection.
                // The message below appears only if selectedEntry resolves it to an entry.
                BagContents next = new BagContents(contents.entries(), payload.value());
                PixelBagItem.setContents(held, next);
                BagContents.Entry entry = next.selectedEntry();
                if (entry != null) {
                    player.displayClientMessage(bag.describeSelection(entry), true);
                }
            }
        }
    }

    /**
     * The cheap distance test runs first and the budget is taken last, so out-of-range or unloaded
     * requests never use up a player's budget. A position whose centre is 70 blocks away gives
     * 4900 > 4096 and is dropped. A request that passes all three checks uses budget even when no
     * ChiseledBlockEntity is found.
     */
    private static void onResync(ResyncPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        if (player.distanceToSqr(payload.pos().getCenter()) > RESYNC_RANGE_SQUARED) return;
        // The isLoaded check comes before getBlockEntity, so the lookup is never made at an
        // unloaded position.
        if (!player.level().isLoaded(payload.pos()) || !takeResyncBudget(player)) return;
        if (player.level().getBlockEntity(payload.pos()) instanceof ChiseledBlockEntity blockEntity) {
            PacketDistributor.sendToPlayer(player, GridFullPayload.of(payload.pos(), blockEntity.getGrid()));
        }
    }

    /**
     * Resets the count whenever the game time moves past the stored tick, then compares the count
     * before incrementing. For example, at tick 100 the first call stores {100, 0} and returns
     * true. The eighth call sees 7 < 8 and returns true, while the ninth sees 8 and returns false.
     * The first call at tick 101 starts again from 0.
     */
    private static boolean takeResyncBudget(ServerPlayer player) {
        long[] budget = RESYNC_BUDGET.computeIfAbsent(player, p -> new long[2]);
        long now = player.level().getGameTime();
        if (budget[0] != now) {
            budget[0] = now;
            budget[1] = 0;
        }
        return budget[1]++ < RESYNCS_PER_TICK;
    }

    /**
     * Copies the current grid into a builder, writes each changed cell, then replaces the grid as
     * a whole rather than mutating it in place.
     */
    private static void onDelta(GridDeltaPayload payload, IPayloadContext context) {
        Level level = context.player().level();
        if (level.getBlockEntity(payload.pos()) instanceof ChiseledBlockEntity blockEntity) {
            PixelGridBuilder builder = blockEntity.getGrid().toBuilder();
            int[] indices = payload.indices();
            int[] materials = payload.materials();
            // indices and materials are parallel arrays; the codec always decodes them with the
            // same length.
            for (int i = 0; i < indices.length; i++) {
                builder.set(indices[i], materials[i]);
            }
            PixelGrid result = builder.build();
            blockEntity.setGrid(result);
            // our grid disagrees with the server's and we didn't just predict
            // this block ourselves: ask for the full grid.
            if (result.hashCode() != payload.expectedHash()
                    && !PredictionTracker.isRecent(payload.pos(), level.getGameTime())) {
                // Counts resync requests sent by this client.
                com.drarovo.chiseledblocks.metrics.Metrics.RESYNC_REQUESTS.incrementAndGet();
                PacketDistributor.sendToServer(new ResyncPayload(payload.pos()));
            }
        }
    }

    /**
     * Replaces the local grid wholesale. If no ChiseledBlockEntity is at the position, the payload
     * is dropped.
     */
    private static void onFull(GridFullPayload payload, IPayloadContext context) {
        Level level = context.player().level();
        if (level.getBlockEntity(payload.pos()) instanceof ChiseledBlockEntity blockEntity) {
            blockEntity.setGrid(payload.toGrid());
        }
    }
}
