package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.admin.BlockProfiler;
import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.ChiselItem;
import com.drarovo.chiseledblocks.metrics.Metrics;
import com.drarovo.chiseledblocks.network.GridFullPayload;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side validation and execution of a chisel stroke.
 * <p>
 * Reach, build permission, protection and a per-tick action budget are checked here before
 * anything is carved. The geometry of what actually gets shaved is {@link ChiselOperation}'s.
 * <p>
 * Anything that fails validation is answered with the server's grid for that block
 * ({@link GridFullPayload}) if the client has a channel to receive it on.
 */
public final class ChiselLogic {
    /** Budget of chisel actions a single player may execute per server tick. */
    private static final int MAX_ACTIONS_PER_TICK = 4;

    /**
     * Weak keys let a departed player's entry be collected. Each array holds the tick last seen
     * and the actions used in that tick.
     */
    private static final Map<ServerPlayer, long[]> BUDGET = new WeakHashMap<>();

    private ChiselLogic() {
    }

    public static void chisel(ServerPlayer player, BlockPos pos, int voxelIndex, Face face) {
        // Timing is skipped entirely when neither metrics nor the profiler will use it.
        if (!Metrics.ENABLED && !BlockProfiler.active) { doChisel(player, pos, voxelIndex, face); return; }
        var timerStart = System.nanoTime();
        doChisel(player, pos, voxelIndex, face);
        var duration = System.nanoTime() - timerStart;
        if (Metrics.ENABLED) {
            Metrics.CHISEL_NANOS.addAndGet(duration);
            Metrics.CHISEL_STROKES.incrementAndGet();
        }
        if (BlockProfiler.active) BlockProfiler.record(player.serverLevel(), pos, BlockProfiler.Kind.CHISEL, duration);
    }

    private static void doChisel(ServerPlayer player, BlockPos pos, int voxelIndex, Face face) {
        var level = player.serverLevel();
        var stack = player.getMainHandItem();
        // Checks short-circuit in order, so the budget is spent only once the earlier checks pass.
        // A stroke then refused by protection still uses up its slot.
        if (!(stack.getItem() instanceof ChiselItem chisel)
                || !level.isLoaded(pos) || !player.canInteractWithBlock(pos, 1.0)
                || !player.mayBuild() || !level.mayInteract(player, pos)
                || !takeBudget(player, level.getGameTime())
                // Spawn protection and claims may deny the break itself.
                || !EditPermission.mayRemove(player, pos)) {
            // Every rejection replies with the server's grid, so the client's view matches the
            // server again.
            resync(player, level, pos);
            return;
        }

        var settings = ChiselItem.settings(stack);
        var symmetry = PlayerSymmetry.of(player);
        var gained = new Int2IntOpenHashMap(); // material id -> bits removed
        var predicate = new IntPredicate() {
            @Override
            public boolean test(int material) {
                return chisel.canCut(material);
            }
        };
        BlockState state = level.getBlockState(pos);
        BlockSnapshot before;
        BlockSnapshot after;
        int soundMaterial;

        if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity chiseled) {
            // Captured before the edit runs, because afterwards the entity holds the carved
            // result.
            before = BlockSnapshot.current(level, pos);
            var removedRef = new int[]{0};
            // A one-element array carries the count out, since the lambda cannot assign a local.
            chiseled.edit(editor -> removedRef[0] = ChiselOperation.apply(settings, symmetry, voxelIndex, face,
                    editor::get, predicate, (idx, material) -> {
                        editor.set(idx, PixelGrid.AIR);
                        gained.addTo(material, 1);
                    }));
            // Nothing was removed, so no history, bits, durability or sound follow.
            if (removedRef[0] == 0) return;
            after = BlockSnapshot.current(level, pos);
            // Non-empty here, because a non-zero count means at least one addTo ran. The sound
            // uses whichever material the map yields first.
            soundMaterial = gained.keySet().iterator().nextInt();
        } else {
            // Carving a plain block converts it into a chiseled block holding the carved grid.
            int materialId = Materials.id(state);
            // Unlike a failed validation, this refusal sends no resync.
            if (!Materials.isCarvable(state, level, pos) || !chisel.canCut(materialId)) return;
            // The plain block starts as a grid entirely filled with its own material, which the
            // stroke then carves.
            var builder = PixelGrid.filled(materialId).toBuilder();
            ChiselOperation.apply(settings, symmetry, voxelIndex, face, builder::get, predicate, (idx, material) -> {
                builder.set(idx, PixelGrid.AIR);
                gained.addTo(material, 1);
            });
            var carved = builder.build();
            ChiseledBlockEntity.place(level, pos, carved);
            // The plain state is the before snapshot, so undo puts the original block back rather
            // than a filled grid.
            before = BlockSnapshot.of(state);
            after = BlockSnapshot.of(carved);
            soundMaterial = materialId;
        }

        // Creative carving yields no bits; the history still records so undo can reverse it.
        boolean survival = !player.getAbilities().instabuild;
        // Creative records an empty map, so undo and redo later move no bits for this entry.
        EditHistory.record(player, pos, before, after, survival ? gained : new Int2IntOpenHashMap());
        if (survival) {
            PixelInventory.give(player, gained);
            // Durability drops by one per stroke, however many voxels it removed.
            stack.hurtAndBreak(1, player, EquipmentSlot.MAINHAND);
        }
        var sound = Materials.state(soundMaterial).getSoundType();
        level.playSound(null, pos, sound.getHitSound(), SoundSource.BLOCKS, 0.5F, sound.getPitch() * 1.2F);
    }

    /** Sends the server's copy of a block's grid if the player is entitled to hold one. */
    private static void resync(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // Fake players and clients without the channel get nothing, and only a chiseled block has
        // a grid to send.
        if (!player.isFakePlayer() && player.connection.hasChannel(GridFullPayload.TYPE)
                && level.isLoaded(pos) && level.getBlockEntity(pos) instanceof ChiseledBlockEntity be)
            PacketDistributor.sendToPlayer(player, GridFullPayload.of(pos, be.getGrid()));
    }

    private static boolean takeBudget(ServerPlayer player, long tick) {
        long[] budget = BUDGET.computeIfAbsent(player, p -> new long[2]);
        // A new game tick resets the count. Switching dimensions with a different game time also
        // resets it.
        if (budget[0] != tick) { budget[0] = tick; budget[1] = 0; }
        // Post-increment: counts 0 to 3 pass in one tick. The fifth call in that tick sees 4 and
        // is refused.
        return budget[1]++ < MAX_ACTIONS_PER_TICK;
    }
}
