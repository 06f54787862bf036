/*
 * Renders a carved block from a PixelGrid carried in its ModelData, handing geometry, layers and
 * particle sprite to the ChiseledMesh that MeshCache returns for that grid. getModelData runs
 * first and fills in the grid from the block entity when the incoming data lacks one.
 * getRenderTypes, getQuads and the data-aware getParticleIcon then look the mesh up again from
 * that data. A missing or empty grid yields no quads, no render types and the fallback model's
 * particle sprite.
 */
package com.drarovo.chiseledblocks.client.render;

import com.drarovo.chiseledblocks.block.ChiseledBlockEntity;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.IDynamicBakedModel;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Meshes carved blocks. Reads the grid from the block entity's model data; the quads are built
 * once per grid by {@link MeshCache}.
 */
public final class ChiseledBakedModel implements IDynamicBakedModel {
	/**
	 * The model this one stands in for; only its particle sprite is used, as the mesh's fallback
	 * particle and as the icon when no model data is given.
	 */
	private final BakedModel fallback;

	public ChiseledBakedModel(BakedModel fallback) {
		this.fallback = fallback;
	}

	/**
	 * Shared lookup for the three data-aware methods; each call goes through MeshCache, so
	 * repeated calls with the same grid object hit its cache instead of rebuilding.
	 */
	private @Nullable ChiseledMesh mesh(ModelData data) {
		PixelGrid grid = data.get(ChiseledBlockEntity.GRID);
		return grid == null || grid.isEmpty() ? null : MeshCache.get(grid, fallback.getParticleIcon());
	}

	@Override
	public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
	                                ModelData data, @Nullable RenderType renderType) {
		ChiseledMesh mesh = mesh(data);
		// A null renderType asks for every layer at once, which ChiseledMesh answers with a
		// freshly merged list.
		return mesh == null ? List.of() : mesh.quads(renderType, side);
	}

	@Override
	public ModelData getModelData(BlockAndTintGetter level, BlockPos pos, BlockState state, ModelData modelData) {
		// Data that already carries a grid is passed through as is, so the block entity is not
		// queried again.
		if (modelData.get(ChiseledBlockEntity.GRID) != null) return modelData;
		// Positions whose block entity is not a ChiseledBlockEntity keep the incoming data, which
		// then resolves to an empty model.
		if (level.getBlockEntity(pos) instanceof ChiseledBlockEntity carved) return carved.getModelData();
		return modelData;
	}

	@Override
	public ChunkRenderTypeSet getRenderTypes(BlockState state, RandomSource rand, ModelData data) {
		ChiseledMesh mesh = mesh(data);
		// With no grid the block claims no chunk layer, so nothing is drawn for it.
		return mesh == null ? ChunkRenderTypeSet.none() : mesh.renderTypes();
	}

	@Override
	public TextureAtlasSprite getParticleIcon(ModelData data) {
		ChiseledMesh mesh = mesh(data);
		return mesh == null ? fallback.getParticleIcon() : mesh.particle();
	}

	@Override
	public boolean usesBlockLight() {
		return true;
	}

	@Override
	public boolean isGui3d() {
		return true;
	}

	@Override
	public boolean useAmbientOcclusion() {
		return true;
	}

	@Override
	public boolean isCustomRenderer() {
		return false;
	}

	@Override
	public TextureAtlasSprite getParticleIcon() {
		return fallback.getParticleIcon();
	}

	@Override
	public ItemOverrides getOverrides() {
		return ItemOverrides.EMPTY;
	}
}
