package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.block.Materials;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;

/**
 * Per-player undo/redo of carving and placement edits.
 * <p>
 * Edits are recorded as whole block snapshots rather than deltas, at most
 * {@value #MAX_ENTRIES} entries per player, so undo never has to reverse-engineer what an
 * operation did. It just swaps complete, canonical snapshots back in. An action spanning
 * several positions travels as one {@link Entry}, so a single undo press reverses all of it.
 * <p>
 * Undo only runs if the blocks are exactly what the edit left behind, the player stands within
 * reach, and building is allowed.
 */
public final class EditHistory {
    /**
     * Beyond this count, the oldest entry is dropped from the bottom of the undo stack.
     */
    private static final int MAX_ENTRIES = 64;

    /** Squared maximum distance from the edit at which it can still be undone or redone. */
    private static final double MAX_DISTANCE_SQUARED = 64.0 * 64.0;

    public record Change(BlockPos pos, BlockSnapshot before, BlockSnapshot after) {
    }

    /**
     * One undoable action: the changes themselves and the bits the player gained by it.
     * Undoing takes those bits back; redoing hands them out again.
     */
    public record Entry(ResourceKey<Level> dimension, List<Change> changes, Int2IntMap bitsGained) {
        /** Where this edit happened - the anchor the reach rule measures from. */
        public BlockPos pos() { return changes.getFirst().pos(); }
    }

    /**
     * Keyed by UUID rather than player object, so a history survives reconnecting until the server
     * stops.
     */
    private static final Map<UUID, EditHistory> HISTORIES = new HashMap<>();

    private final Deque<Entry> undo = new ArrayDeque<>();
    private final Deque<Entry> redo = new ArrayDeque<>();

    private EditHistory() {
    }

    public static EditHistory of(ServerPlayer player) {
        return HISTORIES.computeIfAbsent(player.getUUID(), id -> new EditHistory());
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        HISTORIES.clear();
    }

    /** Records an edit the player just made and clears the redo stack. */
    public static void record(ServerPlayer player, BlockPos pos, BlockSnapshot before, BlockSnapshot after, Int2IntMap bitsGained) {
        // Stored immutable, since the caller's position may be a mutable one that changes later.
        record(player, List.of(new Change(pos.immutable(), before, after)), bitsGained);
    }

    /** Records one action spanning any number of positions; unchanged positions are dropped. */
    public static void record(ServerPlayer player, List<Change> changes, Int2IntMap bitsGained) {
        // Comparison relies on the snapshots' normalised form, so an edit that left a block as it
        // was is dropped here.
        var real = changes.stream().filter(change -> !change.before().equals(change.after())).toList();
        // Entries therefore always hold at least one change, which Entry.pos() relies on.
        if (real.isEmpty()) return;
        var history = of(player);
        // A fresh edit makes any redo chain obsolete.
        history.redo.clear();
        // The bits map is copied, so the caller's later use of its map cannot alter the history.
        history.undo.push(new Entry(player.level().dimension(), real, new Int2IntOpenHashMap(bitsGained)));
        while (history.undo.size() > MAX_ENTRIES) history.undo.removeLast();
    }

    public static void undo(ServerPlayer player) {
        var history = of(player);
        step(player, history.undo, history.redo, true);
    }

    public static void redo(ServerPlayer player) {
        var history = of(player);
        step(player, history.redo, history.undo, false);
    }

    public int undoSize() {
        return undo.size();
    }

    public int redoSize() {
        return redo.size();
    }

    /**
     * Moves one step: applies {@code from}'s topmost entry - bits first, changes second -
     * pushes it onto {@code to}, and reports. Shared by undo and redo.
     */
    private static void step(ServerPlayer player, Deque<Entry> from, Deque<Entry> to, boolean undoing) {
        // Peeked rather than popped, so refusals for reach or protection leave the entry available
        // for a later try.
        var entry = from.peek();
        var verb = undoing ? "undo" : "redo";
        if (entry == null) {
            player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".nothing"), true);
            return;
        }
        var level = player.server.getLevel(entry.dimension());
        // The player must be in the entry's dimension and within 64 blocks of the anchor (4096
        // squared).
        if (level == null || level != player.level() || !level.isLoaded(entry.pos())
                || player.distanceToSqr(entry.pos().getCenter()) > MAX_DISTANCE_SQUARED
                || !player.mayBuild() || !level.mayInteract(player, entry.pos())) {
            player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".too_far"), true);
            return;
        }
        // Protection guards every position the edit touches, not just the anchor.
        for (var change : entry.changes()) {
            // Unloaded positions pass this check but are refused by the next loop.
            if (level.isLoaded(change.pos()) && !EditPermission.mayRemove(player, change.pos())) {
                player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".protected"), true);
                return;
            }
        }

        // Undo requires the edit's result to be still in place; redo requires the content
        // from before the edit.
        for (var change : entry.changes()) {
            // All positions are verified before any is applied, so an entry is applied completely
            // or not at all.
            var demanded = undoing ? change.after() : change.before();
            if (!level.isLoaded(change.pos()) || !level.mayInteract(player, change.pos())) {
                player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".too_far"), true);
                return;
            }
            if (!BlockSnapshot.current(level, change.pos()).equals(demanded)) {
                // Only a mismatch discards the entry. The earlier refusals keep it.
                from.pop(); // stale for good - drop it
                player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".changed"), true);
                return;
            }
        }

        // Bit flow: undo takes back what the edit gained, redo hands it out again.
        // Creative players are not checked.
        int sign = undoing ? -1 : 1;
        // Two passes: every take is verified first, so a shortfall never leaves bits half moved.
        if (!player.getAbilities().instabuild) {
            for (var gained : entry.bitsGained().int2IntEntrySet()) {
                int amount = sign * gained.getIntValue();
                // Only removals can fail. Giving bits is not checked.
                if (amount < 0 && PixelInventory.count(player, Materials.state(gained.getIntKey())) < -amount) {
                    var material = Materials.state(gained.getIntKey());
                    player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".missing_bits",
                            -amount, material.getBlock().getName()), true);
                    return;
                }
            }
            for (var gained : entry.bitsGained().int2IntEntrySet()) {
                int amount = sign * gained.getIntValue();
                var material = Materials.state(gained.getIntKey());
                if (amount > 0) PixelInventory.give(player, material, amount);
                else if (amount < 0) PixelInventory.take(player, material, -amount);
            }
        }

        // Blocks change only after the bit transfer succeeded.
        for (var change : entry.changes())
            (undoing ? change.before() : change.after()).apply(level, change.pos());
        // The entry moves to the opposite stack only on success, which makes it redoable after an
        // undo and vice versa.
        to.push(from.pop());

        // Reports how many entries remain on the stack just stepped from.
        player.displayClientMessage(Component.translatable("chiseledblocks." + verb + ".done", from.size()), true);
    }
}
