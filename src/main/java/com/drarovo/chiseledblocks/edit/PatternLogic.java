/*
 * Applies a held pattern grid to one block on the server, either printing materials into its empty
 * cells or carving cells out of it. use resolves the target block, checks bounds, build rights and
 * EditPermission, then hands off to print or carve. Both read the block's current grid through
 * baseAt, build a changed copy cell by cell while counting pixels per material, then snapshot the
 * block, write the new grid and record the edit with EditHistory. Survival printing pays from
 * PixelInventory and carving refunds to it, so the recorded counts are negative for printing and
 * positive for carving.
 */
package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.BoxMerger;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;
import com.drarovo.chiseledblocks.item.PatternMode;
import com.drarovo.chiseledblocks.registry.ChiseledBlocksRegistries;

import it.unimi.dsi.fastutil.ints.Int2IntMap;
import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/** Where a carving or printing pattern lands, and the block edits it causes. */
public final class PatternLogic {
	/**
	 * Edge length of one pixel in blocks, so grid coordinates scale to world offsets: 16 × 0.0625
	 * = 1.0, a full block.
	 */
	private static final double UNIT = 0.0625;

	private PatternLogic() {
	}

	/** The block a clicked face acts on: printing starts at the neighbour unless sneaking, carving uses the clicked block. */
	public static BlockPos target(BlockPos clicked, Direction face, PatternMode mode, boolean sneaking) {
		// Example: printing on the top face of the block at (0, 64, 0) without sneaking targets
		// (0, 65, 0), while sneaking prints into (0, 64, 0) itself. Carving always uses the
		// clicked block.
		return mode == PatternMode.POSITIVE && !sneaking ? clicked.relative(face) : clicked;
	}

	/** Applies the held pattern at the target block: print into it, or carve it out of it. */
	public static InteractionResult use(UseOnContext context, PixelGrid pattern, PatternMode mode) {
		// The client only reports success; every edit below runs on the server.
		if (context.getLevel().isClientSide) return InteractionResult.SUCCESS;
		if (!(context.getPlayer() instanceof ServerPlayer player) || !(context.getLevel() instanceof ServerLevel level))
			return InteractionResult.FAIL;

		BlockPos pos = target(context.getClickedPos(), context.getClickedFace(), mode, player.isShiftKeyDown());
		// All checks use the resolved target, so a print aimed at the neighbour is checked at the
		// neighbour, not at the clicked block.
		if (!level.isInWorldBounds(pos) || !player.mayBuild() || !level.mayInteract(player, pos)) return InteractionResult.FAIL;
		if ((mode == PatternMode.POSITIVE) ? !EditPermission.mayAdd(player, pos) : !EditPermission.mayRemove(player, pos)) return InteractionResult.FAIL;

		// FAIL covers both refusals and edits that found nothing to change.
		boolean done = mode == PatternMode.POSITIVE ? print(player, level, pos, pattern) : carve(player, level, pos, pattern);
		return done ? InteractionResult.CONSUME : InteractionResult.FAIL;
	}

	/** The grid the block at {@code pos} stands for, or {@code null} when nothing there may take the pattern. */
	@Nullable
	private static PixelGrid baseAt(ServerLevel level, BlockPos pos, boolean allowEmpty) {
		BlockState state = level.getBlockState(pos);
		// An existing chiseled block's stored grid is used in either mode, before any state
		// checks.
		if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity chiseled)
			return chiseled.effectiveGrid();
		// Only printing passes allowEmpty, so air or another replaceable, fluid-free block becomes
		// an all-empty grid to print into.
		if (allowEmpty && state.canBeReplaced() && state.getFluidState().isEmpty())
			return PixelGrid.filled(PixelGrid.AIR);
		// A plain carvable block counts as a grid filled with its one material.
		if (Materials.isCarvable(state, level, pos))
			return PixelGrid.filled(Materials.id(state));
		return null;
	}

	/** Fills the block's empty cells with the pattern's materials, paying from the player's pixels in survival. */
	static boolean print(ServerPlayer player, ServerLevel level, BlockPos pos, PixelGrid pattern) {
		PixelGrid base = baseAt(level, pos, true);
		if (base == null) {
			player.displayClientMessage(Component.translatable("chiseledblocks.pattern.cannot_print"), true);
			return false;
		}

		PixelGridBuilder result = base.toBuilder();
		PixelGridBuilder added = new PixelGridBuilder();
		Int2IntOpenHashMap needed = new Int2IntOpenHashMap();
		// One cell per pixel of the block.
		for (int index = 0; index < PixelGrid.VOLUME; index++) {
			int material = pattern.get(index);
			// Printing never overwrites: a pattern cell of stone lands only where the base cell is
			// air, and is skipped where the base already holds, say, dirt.
			if (material == PixelGrid.AIR || result.get(index) != PixelGrid.AIR || !Materials.isValidMaterial(Materials.state(material))) continue;
			result.set(index, material);
			added.set(index, material);
			// The tally maps material id to cell count, e.g. three stone cells give stone → 3.
			needed.addTo(material, 1);
		}
		if (needed.isEmpty()) {
			player.displayClientMessage(Component.translatable("chiseledblocks.pattern.nothing_to_print"), true);
			return false;
		}
		// Only the newly added cells are tested for entities, and the test comes before any
		// payment, so a blocked print costs nothing.
		if (blockedByEntity(level, pos, added.build())) return false;

		boolean survival = !player.getAbilities().instabuild;
		if (survival) {
			// Every material is checked before any is taken, so a shortfall in one leaves the
			// whole inventory untouched.
			MutableComponent missing = missingBits(player, needed);
			if (missing != null) {
				player.displayClientMessage(Component.translatable("chiseledblocks.pattern.missing_pixels", missing), true);
				return false;
			}
			for (Int2IntMap.Entry entry : needed.int2IntEntrySet())
				PixelInventory.take(player, Materials.state(entry.getIntKey()), entry.getIntValue());
		}

		BlockSnapshot before = BlockSnapshot.current(level, pos);
		BlockSnapshot after = BlockSnapshot.of(result.build());
		after.apply(level, pos);
		Int2IntOpenHashMap gained = new Int2IntOpenHashMap();
		// Spent pixels are stored as negative gains; in creative the map stays empty.
		if (survival) needed.int2IntEntrySet().forEach(e -> gained.put(e.getIntKey(), -e.getIntValue()));
		EditHistory.record(player, pos, before, after, gained);

		// needed cannot be empty here, so the first key exists; which printed material sets the
		// sound follows hash map order.
		SoundType sound = Materials.state(needed.keySet().iterator().nextInt()).getSoundType();
		level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, 0.8F, sound.getPitch());
		return true;
	}

	/** Removes every pixel the pattern covers that the iron chisel can cut, refunding them in survival. */
	static boolean carve(ServerPlayer player, ServerLevel level, BlockPos pos, PixelGrid pattern) {
		PixelGrid base = baseAt(level, pos, false);
		if (base == null) return false;

		PixelGridBuilder result = base.toBuilder();
		Int2IntOpenHashMap removed = new Int2IntOpenHashMap();
		for (int index = 0; index < PixelGrid.VOLUME; index++) {
			int material = result.get(index);
			// The pattern only marks which cells to cut; its material there is ignored. A cell
			// clears only if it holds a material the iron chisel can cut.
			if (pattern.get(index) != PixelGrid.AIR && material != PixelGrid.AIR && ChiseledBlocksRegistries.IRON_CHISEL.get().canCut(material)) {
				result.set(index, PixelGrid.AIR);
				removed.addTo(material, 1);
			}
		}
		// Unlike printing, a carve that removes nothing fails without a message.
		if (removed.isEmpty()) return false;

		BlockSnapshot before = BlockSnapshot.current(level, pos);
		BlockSnapshot after = BlockSnapshot.of(result.build());
		after.apply(level, pos);
		boolean survival = !player.getAbilities().instabuild;
		if (survival) PixelInventory.give(player, removed);
		// Removed counts are both refunded and recorded as positive gains in survival.
		EditHistory.record(player, pos, before, after, survival ? removed : new Int2IntOpenHashMap());

		SoundType sound = Materials.state(removed.keySet().iterator().nextInt()).getSoundType();
		level.playSound(null, pos, sound.getBreakSound(), SoundSource.BLOCKS, 0.8F, sound.getPitch());
		return true;
	}

	/** True when an entity that blocks building overlaps a printed pixel. */
	private static boolean blockedByEntity(ServerLevel level, BlockPos pos, PixelGrid added) {
		// Merging cells into boxes, with every material accepted, means one entity query per box
		// instead of per cell.
		for (BoxMerger.Box box : BoxMerger.merge(added, material -> true)) {
			AABB world = new AABB(
					pos.getX() + box.minX() * UNIT, pos.getY() + box.minY() * UNIT, pos.getZ() + box.minZ() * UNIT,
					pos.getX() + box.maxX() * UNIT, pos.getY() + box.maxY() * UNIT, pos.getZ() + box.maxZ() * UNIT);
			if (!level.getEntities((Entity) null, world, entity -> entity.blocksBuilding).isEmpty()) return true;
		}
		return false;
	}

	/**
	 * Lists each material the player lacks as an amount with the block's name, joined by commas,
	 * or returns null when every need is covered. Example: needing 10 stone while holding 7 gives
	 * an entry of 3 stone.
	 */
	@Nullable
	private static MutableComponent missingBits(ServerPlayer player, Int2IntMap needed) {
		MutableComponent list = null;
		for (Int2IntMap.Entry entry : needed.int2IntEntrySet()) {
			BlockState material = Materials.state(entry.getIntKey());
			int lacking = entry.getIntValue() - PixelInventory.count(player, material);
			if (lacking <= 0) continue;
			MutableComponent part = Component.translatable("chiseledblocks.pixels.amount", lacking, material.getBlock().getName());
			list = list == null ? part.copy() : list.append(", ").append(part);
		}
		return list;
	}
}
