package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.edit.PlacementMode;
import com.drarovo.chiseledblocks.core.edit.PlacementShape;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntLinkedOpenHashSet;
import it.unimi.dsi.fastutil.longs.Long2ObjectLinkedOpenHashMap;

import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.IntConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/// Stamps a placement shape with the held material: rasterise a
/// [PlacementMode] into voxels, reflect every voxel through the player's
/// symmetry, then walk the covered blocks the way [PixelPlacement] does, so
/// one shape edit is a single undo step.
///
/// The voxel cap and the per-tick budget bound what one request can cost.
public final class ShapePlacement
{
    /// Tolerance passed to `canInteractWithBlock` for the shape's anchor
    /// points.
    private static final double REACH_MARGIN = 2.0;
    /// Shapes a player may stamp per tick.
    private static final int MAX_PER_TICK = 4;
    /**
     * Keyed weakly by player so an entry goes once the player object is unreachable. The array
     * holds the game tick and the number of shapes taken in that tick.
     */
    private static final Map<ServerPlayer, long[]> BUDGET = new WeakHashMap<>();

    private ShapePlacement() {}

    /// The held selection's material, if the main hand holds a pixel item
    /// or a pixel bag with a selected entry.
    @Nullable
    static BlockState materialOf(ItemStack held)
    {
        if (held.getItem() instanceof PixelItem)
            return PixelItem.material(held);
        if (held.getItem() instanceof PixelBagItem)
        {
            var entry = PixelBagItem.contents(held).selectedEntry();
            return entry == null ? null : entry.material();
        }
        return null;
    }

    /**
     * Cheap checks come before rasterising. The budget is taken before the reach checks, so a
     * request refused for reach still uses up one of the tick's shapes.
     */
    public static void place(ServerPlayer player, PlacementMode mode,
                             int[] start, int[] end, int axis)
    {
        var state = materialOf(player.getMainHandItem());
        var level = player.serverLevel();
        if (state == null || !Materials.isValidMaterial(state)
                || !player.mayBuild() || !takeBudget(player))
            return;
        if (!inReach(player, start)
                || mode.twoPoints() && !inReach(player, end))
            return;
        // floorMod keeps any axis in 0..2, so -1 becomes 2.
        if (!PlacementShape.fits(mode, start, end, Math.floorMod(axis, 3)))
        {
            player.displayClientMessage(Component.translatable(
                    "chiseledblocks.place.too_big", 16384), true);
            return;
        }

        var symmetry = PlayerSymmetry.of(player);
        var covered = new Long2ObjectLinkedOpenHashMap<IntLinkedOpenHashSet>();
        var bases = new Long2ObjectLinkedOpenHashMap<PixelGrid>();
        PlacementShape.forEach(mode, start, end, Math.floorMod(axis, 3), (vx, vy, vz) ->
        {
            // The arithmetic shift floors, so voxel x = -1 lands in block -1, and & 15 below gives
            // local x 15.
            var pos = new BlockPos(vx >> 4, vy >> 4, vz >> 4);
            long key = pos.asLong();
            if (!bases.containsKey(key))
            {
                // Resolve once per touched block; a null base marks a block
                // the player may not edit.
                bases.put(key, level.isInWorldBounds(pos) && level.isLoaded(pos)
                        && level.mayInteract(player, pos)
                        && EditPermission.mayAdd(player, pos)
                    ? PixelPlacement.baseAt(level, pos) : null);
            }
            var base = bases.get(key);
            if (base == null)
                return;
            int bit = PixelGrid.index(vx & 15, vy & 15, vz & 15);
            symmetry.forEachImage(bit, image ->
            {
                // Only empty voxels are filled. The set drops symmetry images that coincide, so
                // each voxel is counted and charged once.
                if (base.get(image) == PixelGrid.AIR
                        && !PixelPlacement.blockedByEntity(level, pos, image))
                {
                    covered.computeIfAbsent(key, k -> new IntLinkedOpenHashSet())
                            .add(image);
                }
            });
        });

        int total = 0;
        for (var bits : covered.values())
            total += bits.size();
        // Nothing to place means no history entry, no cost and no sound. It also guarantees that
        // changes.get(0) below exists.
        if (total == 0)
            return;

        boolean creative = player.getAbilities().instabuild;
        if (!creative)
        {
            // All or nothing: refuse the whole stamp if the inventory is short.
            int held = PixelInventory.count(player, state);
            if (held < total)
            {
                player.displayClientMessage(Component.translatable(
                        "chiseledblocks.place.missing", total - held,
                        state.getBlock().getName(), total), true);
                return;
            }
        }

        int id = Materials.id(state);
        var changes = new ArrayList<EditHistory.Change>();
        // Only blocks with a non-null base ever enter covered, so bases.get always finds one here.
        // The linked map keeps the order in which blocks were first touched.
        for (var entry : covered.long2ObjectEntrySet())
        {
            var pos = BlockPos.of(entry.getLongKey());
            var builder = bases.get(entry.getLongKey()).toBuilder();
            entry.getValue().forEach((IntConsumer) bit -> builder.set(bit, id));
            var before = BlockSnapshot.current(level, pos);
            var after = BlockSnapshot.of(builder.build());
            after.apply(level, pos);
            changes.add(new EditHistory.Change(pos, before, after));
        }

        var spent = new Int2IntOpenHashMap();
        if (!creative)
        {
            PixelInventory.take(player, state, total);
            // A negative entry records pixels consumed. It stays empty in creative.
            spent.put(id, -total);
        }
        EditHistory.record(player, changes, spent);

        var sound = state.getSoundType();
        // Two-point shapes sound at the end point, others at the first
        // changed block.
        level.playSound(null, mode.twoPoints() ? new BlockPos(
                    end[0] >> 4, end[1] >> 4, end[2] >> 4) : changes.get(0).pos(),
                sound.getPlaceSound(), SoundSource.BLOCKS,
                .5f, sound.getPitch() * 1.4f);
    }

    /// Whether the block holding the given voxel is within the player's reach.
    private static boolean inReach(ServerPlayer player, int[] vox)
    {
        return player.canInteractWithBlock(new BlockPos(
                vox[0] >> 4, vox[1] >> 4, vox[2] >> 4), REACH_MARGIN);
    }

    /**
     * Allows the first MAX_PER_TICK calls within one game tick. The counter keeps rising past the
     * cap, so a fifth call in the same tick sees 4 and is refused. A new tick resets it.
     */
    private static boolean takeBudget(ServerPlayer player)
    {
        var budget = BUDGET.computeIfAbsent(player, p -> new long[2]);
        long tick = player.level().getGameTime();
        if (budget[0] != tick)
        {
            budget[0] = tick;
            budget[1] = 0;
        }
        return budget[1]++ < MAX_PER_TICK;
    }
}
