/*
 * Resolves item stacks to a model built from the PixelGrid that a caller-supplied function
 * extracts. Stacks without a grid fall back to the incoming model. Built models are cached per
 * grid. wrap is the entry point: it installs an instance as the overrides of a delegating wrapper
 * around the json model.
 */
package com.drarovo.chiseledblocks.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.concurrent.ExecutionException;
import java.util.function.Function;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.model.BakedModelWrapper;

import org.jetbrains.annotations.Nullable;

/**
 * Swaps carved stacks for a model built from their grid, cached per grid.
 */
public final class GridItemOverrides extends ItemOverrides {
	private final Function<ItemStack, PixelGrid> gridOf;
	private final BakedModel base;
	/**
	 * Weak keys compare grids by identity and let entries go once a grid is no longer referenced;
	 * at most 2048 models are kept.
	 */
	private final Cache<PixelGrid, BakedModel> models = CacheBuilder.newBuilder()
			.weakKeys().maximumSize(2048).build();

	private GridItemOverrides(Function<ItemStack, PixelGrid> gridOf, BakedModel base) {
		this.gridOf = gridOf;
		this.base = base;
	}

	/** Wraps the json model so that its overrides resolve carved stacks to their grid's model. */
	public static BakedModel wrap(BakedModel json, Function<ItemStack, PixelGrid> gridOf) {
		GridItemOverrides overrides = new GridItemOverrides(gridOf, json);
		return new BakedModelWrapper<>(json) {
			@Override
			public ItemOverrides getOverrides() {
				return overrides;
			}
		};
	}

	@Override
	public @Nullable BakedModel resolve(BakedModel model, ItemStack stack, @Nullable ClientLevel level,
	                                    @Nullable LivingEntity entity, int seed) {
		PixelGrid grid = gridOf.apply(stack);
		// A null or empty grid renders as the unmodified incoming model.
		if (grid == null || grid.isEmpty()) return model;
		try {
			return models.get(grid, () -> new GridItemModel(grid, base));
		} catch (ExecutionException fault) {
			// If building the model fails with a checked exception, the stack renders with the
			// incoming model instead.
			return model;
		}
	}
}
