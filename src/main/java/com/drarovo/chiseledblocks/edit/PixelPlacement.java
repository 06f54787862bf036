package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.edit.Symmetry;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.core.voxel.PixelGridBuilder;

import it.unimi.dsi.fastutil.ints.Int2IntOpenHashMap;
import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.function.IntConsumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** Placing single pixels where a block face was clicked, mirrored by the player's symmetry. */
public final class PixelPlacement {
	/** Nudges the click point off the surface along the face normal, so it falls in the cell outside the clicked face. */
	private static final double INSET = 0.015625;

	private static final double UNIT = 0.0625;

	private PixelPlacement() {
	}

	/**
	 * Places pixels of {@code material} in the cell just outside the clicked face, plus its symmetry images.
	 *
	 * @param available how many such pixels may go in from the carried stack; creative mode bypasses it
	 * @param consume   told how many were spent in survival, after the placement succeeds
	 */
	public static InteractionResult place(UseOnContext context, BlockState material, int available, IntConsumer consume) {
		Level level = context.getLevel();
		Player player = context.getPlayer();
		if (!Materials.isValidMaterial(material)) return InteractionResult.FAIL;
		// Material validity is checked before the client shortcut, so an invalid material fails on
		// both sides.
		if (level.isClientSide) return InteractionResult.SUCCESS;
		ServerLevel serverLevel = (ServerLevel) level;

		Direction face = context.getClickedFace();
		// Moving 1/64 block along the face normal takes a top-face click at y = 5.0 to 5.015625,
		// inside block y 5 at cell row 0.
		Vec3 target = context.getClickLocation().add(Vec3.atLowerCornerOf(face.getNormal()).scale(INSET));
		BlockPos pos = BlockPos.containing(target);
		if (!level.isInWorldBounds(pos)) return InteractionResult.FAIL;
		if (player != null && (!player.mayBuild() || !level.mayInteract(player, pos))) return InteractionResult.FAIL;
		if (player instanceof ServerPlayer serverPlayer && !EditPermission.mayAdd(serverPlayer, pos)) return InteractionResult.FAIL;

		// Clamping keeps each coordinate in 0..15 despite rounding at block edges; 0.015625 * 16 =
		// 0.25 floors to cell 0.
		int voxel = PixelGrid.index(
				Mth.clamp(Mth.floor((target.x - pos.getX()) * 16.0), 0, 15),
				Mth.clamp(Mth.floor((target.y - pos.getY()) * 16.0), 0, 15),
				Mth.clamp(Mth.floor((target.z - pos.getZ()) * 16.0), 0, 15));

		PixelGrid base = baseAt(serverLevel, pos);
		if (base == null) return InteractionResult.FAIL;

		// With no player the click counts as survival with no symmetry, and no history is
		// recorded.
		boolean survival = player == null || !player.getAbilities().instabuild;
		int budget = survival ? available : Integer.MAX_VALUE;
		Symmetry symmetry = player == null ? Symmetry.NONE : PlayerSymmetry.of(player);

		IntArrayList placed = new IntArrayList();
		symmetry.forEachImage(voxel, image -> {
			// Images over filled cells or entities are skipped, and the budget stops at available;
			// since images come in symmetry order, a low budget can exclude the clicked cell
			// itself.
			if (placed.size() < budget && base.get(image) == PixelGrid.AIR && !blockedByEntity(serverLevel, pos, image)) {
				placed.add(image);
			}
		});
		// The clicked cell itself must be among the placed ones.
		if (placed.isEmpty() || !placed.contains(voxel)) return InteractionResult.FAIL;

		int id = Materials.id(material);
		PixelGridBuilder result = base.toBuilder();
		placed.forEach(index -> result.set(index, id));
		BlockSnapshot before = BlockSnapshot.current(serverLevel, pos);
		BlockSnapshot after = BlockSnapshot.of(result.build());
		after.apply(serverLevel, pos);
		// The carried stack is charged only after the block has changed.
		if (survival) consume.accept(placed.size());
		if (player instanceof ServerPlayer serverPlayer) {
			Int2IntOpenHashMap spent = new Int2IntOpenHashMap();
			if (survival) spent.put(id, -placed.size());
			EditHistory.record(serverPlayer, pos, before, after, spent);
		}

		SoundType sound = material.getSoundType();
		level.playSound(null, pos, sound.getPlaceSound(), SoundSource.BLOCKS, 0.4F, sound.getPitch() * 1.4F);
		return InteractionResult.CONSUME;
	}

	/** The grid a click may paint: the stored pixels, or an empty grid over a replaceable, fluid-free block. */
	static PixelGrid baseAt(ServerLevel level, BlockPos pos) {
		BlockSnapshot current = BlockSnapshot.current(level, pos);
		if (current.grid() != null) return current.grid();

		BlockState state = current.plain();
		return state.canBeReplaced() && state.getFluidState().isEmpty() ? PixelGrid.filled(PixelGrid.AIR) : null;
	}

	/** True when an entity that blocks building overlaps the given cell. */
	static boolean blockedByEntity(ServerLevel level, BlockPos pos, int voxel) {
		// Cell index layout is x + 16 * z + 256 * y; 0x123 gives y = 1, z = 2, x = 3.
		int x = voxel & 0xf;
		int z = (voxel >> 4) & 0xf;
		int y = voxel >> 8;
		AABB box = new AABB(
				pos.getX() + x * UNIT, pos.getY() + y * UNIT, pos.getZ() + z * UNIT,
				pos.getX() + (x + 1) * UNIT, pos.getY() + (y + 1) * UNIT, pos.getZ() + (z + 1) * UNIT);
		return !level.getEntities((Entity) null, box, entity -> entity.blocksBuilding).isEmpty();
	}
}
