package com.drarovo.chiseledblocks.edit;

import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.item.BagContents;
import com.drarovo.chiseledblocks.item.CreativePixelBagItem;
import com.drarovo.chiseledblocks.item.PixelBagItem;
import com.drarovo.chiseledblocks.item.PixelItem;

import it.unimi.dsi.fastutil.ints.Int2IntMap;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

import org.jetbrains.annotations.Nullable;

/** The player's supply of pixel materials: loose pixels and the bags in their inventory. */
public final class PixelInventory {
	/** Largest loose pixel stack handed out at once. */
	private static final int STACK = 64;

	private PixelInventory() {
	}

	/** Gives the player each material's pixels from the map. */
	public static void give(Player player, Int2IntMap bitsByMaterial) {
		for (Int2IntMap.Entry entry : bitsByMaterial.int2IntEntrySet()) give(player, Materials.state(entry.getIntKey()), entry.getIntValue());
	}

	/** With a creative bag only remembers the material; otherwise fills bags and adds the rest as loose stacks, dropping what does not fit. */
	public static void give(Player player, BlockState material, int count) {
		// With a creative bag nothing is stored; only the material is remembered, and count
		// reports an unlimited supply.
		ItemStack creative = creativeBag(player.getInventory());
		if (creative != null) {
			CreativePixelBagItem.remember(creative, material);
			return;
		}

		int left = intoBags(player.getInventory(), material, count);
		while (left > 0) {
			// Hands out stacks of at most 64, so 150 pixels become 64, 64 and 22.
			int amount = Math.min(STACK, left);
			left -= amount;
			ItemStack bits = PixelItem.of(material, amount);
			// What the inventory could not fully hold is dropped in the world, so no pixels are
			// lost.
			if (!player.getInventory().add(bits) && !bits.isEmpty()) player.drop(bits, false);
		}
	}

	/** Available pixels of a material, loose and bagged. Effectively unlimited when the player carries a creative bag. */
	public static int count(Player player, BlockState material) {
		Inventory inventory = player.getInventory();
		// INFINITE is far above any amount needed, so the shortfall in missingBits is never
		// positive.
		if (creativeBag(inventory) != null) return CreativePixelBagItem.INFINITE;

		int total = 0;
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.getItem() instanceof PixelItem && PixelItem.material(stack) == material) total += stack.getCount();
			else if (stack.getItem() instanceof PixelBagItem) total += PixelBagItem.contents(stack).count(material);
		}
		return total;
	}

	/** Takes up to {@code count} pixels, loose ones first, and returns how many were taken. A creative bag supplies all of them. */
	public static int take(Player player, BlockState material, int count) {
		Inventory inventory = player.getInventory();
		// A creative bag reports the full amount as taken without removing anything.
		if (creativeBag(inventory) != null) return count;

		int left = count;
		for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.getItem() instanceof PixelItem && PixelItem.material(stack) == material) {
				int taken = Math.min(left, stack.getCount());
				stack.shrink(taken);
				left -= taken;
			}
		}
		// Bags are drawn from only after loose stacks of the material run out.
		for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (!(stack.getItem() instanceof PixelBagItem)) continue;
			BagContents contents = PixelBagItem.contents(stack);
			int taken = Math.min(left, contents.count(material));
			if (taken > 0) {
				PixelBagItem.setContents(stack, contents.remove(material, taken));
				left -= taken;
			}
		}
		// Less than count when the carried supply falls short.
		return count - left;
	}

	@Nullable
	public static ItemStack creativeBag(Inventory inventory) {
		for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (stack.getItem() instanceof CreativePixelBagItem) return stack;
		}
		return null;
	}

	/** Moves picked-up pixels into carried bags. */
	public static void onPickup(ItemEntityPickupEvent.Pre event) {
		Player player = event.getPlayer();
		ItemEntity entity = event.getItemEntity();
		ItemStack stack = entity.getItem();
		// Items still under pickup delay are skipped so that items not yet collectable are not
		// pulled into bags.
		if (player.level().isClientSide || !(stack.getItem() instanceof PixelItem) || entity.hasPickUpDelay()) return;
		// With a creative bag, picked-up pixels are not put into bags.
		if (creativeBag(player.getInventory()) != null) return;

		int count = stack.getCount();
		int left = intoBags(player.getInventory(), PixelItem.material(stack), count);
		// Nothing fit in a bag, so the normal pickup goes ahead.
		if (left == count) return;
		// Everything went into bags: the pickup animation plays, the entity is removed, and the
		// normal pickup is cancelled so the pixels are not added a second time.
		if (left == 0) {
			player.take(entity, count);
			entity.discard();
			event.setCanPickup(TriState.FALSE);
		} else {
			// Part went into bags: the entity keeps only the remainder, which the normal pickup
			// then collects.
			stack.setCount(left);
		}
	}

	/** Fills carried bags with as much as fits and returns what did not fit. */
	private static int intoBags(Inventory inventory, BlockState material, int count) {
		int left = count;
		for (int slot = 0; slot < inventory.getContainerSize() && left > 0; slot++) {
			ItemStack stack = inventory.getItem(slot);
			if (!(stack.getItem() instanceof PixelBagItem)) continue;
			BagContents contents = PixelBagItem.contents(stack);
			// room tells how many of the remaining pixels this bag accepts, so a bag may take only
			// part of them.
			int room = contents.room(material, left);
			if (room > 0) {
				PixelBagItem.setContents(stack, contents.add(material, room));
				left -= room;
			}
		}
		return left;
	}
}
