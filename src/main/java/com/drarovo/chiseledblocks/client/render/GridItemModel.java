/*
 * Item model for one carved grid: it takes the grid's ChiseledMesh from MeshCache and exposes one
 * Layer per render type of that mesh as a separate render pass. Each Layer returns only the quads
 * of its own chunk render type and reports the matching entity render type, so the solid and
 * translucent parts of a stack are drawn with their own types. The plain getQuads merges all
 * layers. Item transforms come from the base model for the outer model and every pass.
 */
package com.drarovo.chiseledblocks.client.render;

import com.drarovo.chiseledblocks.core.voxel.PixelGrid;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.block.model.ItemTransforms;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.RenderTypeHelper;

import org.jetbrains.annotations.Nullable;

/** A carved stack's model, with one render pass per render type of its mesh. */
final class GridItemModel implements BakedModel {
	/**
	 * Shared with every Layer through the enclosing-instance reference.
	 */
	private final ChiseledMesh mesh;
	private final BakedModel base;
	private final List<BakedModel> passes;

	GridItemModel(PixelGrid grid, BakedModel base) {
		// The base model's particle is the fallback when no quad supplies a sprite.
		this.mesh = MeshCache.get(grid, base.getParticleIcon());
		this.base = base;

		List<BakedModel> layers = new ArrayList<>();
		// Passes are built once, in the iteration order of the mesh's render-type set, and are
		// immutable afterwards.
		for (RenderType renderType : mesh.renderTypes()) layers.add(new Layer(renderType));
		this.passes = List.copyOf(layers);
	}

	@Override
	public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
		// A null render type merges the quads of every layer, for callers that do not go through
		// render passes.
		return mesh.quads(null, side);
	}

	@Override
	public List<BakedModel> getRenderPasses(ItemStack stack, boolean fabulous) {
		return passes;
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
		return mesh.particle();
	}

	@Override
	public ItemTransforms getTransforms() {
		return base.getTransforms();
	}

	@Override
	public ItemOverrides getOverrides() {
		return ItemOverrides.EMPTY;
	}

	/** One render-type's worth of a {@link GridItemModel}. */
	private final class Layer implements BakedModel {
		private final RenderType chunkType;
		private final List<RenderType> itemTypes;

		private Layer(RenderType chunkType) {
			this.chunkType = chunkType;
			// The item renderer draws with an entity render type rather than a chunk type, so the
			// conversion is done once here and reused for every draw.
			this.itemTypes = List.of(RenderTypeHelper.getEntityRenderType(chunkType, true));
		}

		@Override
		public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
			return mesh.quads(chunkType, side);
		}

		@Override
		public List<RenderType> getRenderTypes(ItemStack stack, boolean fabulous) {
			return itemTypes;
		}

		@Override
		public boolean usesBlockLight() {
			// Lighting, GUI depth, ambient occlusion and custom-renderer flags all defer to the
			// outer model, so every pass agrees with it.
			return GridItemModel.this.usesBlockLight();
		}

		@Override
		public boolean isGui3d() {
			return GridItemModel.this.isGui3d();
		}

		@Override
		public boolean useAmbientOcclusion() {
			return GridItemModel.this.useAmbientOcclusion();
		}

		@Override
		public boolean isCustomRenderer() {
			return GridItemModel.this.isCustomRenderer();
		}

		@Override
		public TextureAtlasSprite getParticleIcon() {
			return mesh.particle();
		}

		@Override
		public ItemTransforms getTransforms() {
			// Uses the same transforms as the outer model, so each pass lines up with the others
			// in hand and in GUI.
			return GridItemModel.this.base.getTransforms();
		}

		@Override
		public ItemOverrides getOverrides() {
			return ItemOverrides.EMPTY;
		}
	}
}
