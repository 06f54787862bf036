/*
 * Samples a material block state's baked model once and keeps, for each Direction, the sprite and
 * tint index of a representative quad. It also keeps one render type and the particle sprite.
 * Instances are built lazily per material id through of and held in a static concurrent cache
 * until clear is called. MeshCache reads these values when baking each merged face.
 */
package com.drarovo.chiseledblocks.client.render;

import com.drarovo.chiseledblocks.block.Materials;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;
import net.neoforged.neoforge.client.model.data.ModelData;

/**
 * How one material looks, read off the block model of its state: a sprite and tint index per
 * face, the model's first render type, and its particle sprite.
 */
public final class MaterialAppearance {
	private static final ConcurrentHashMap<Integer, MaterialAppearance> CACHE = new ConcurrentHashMap<>();
	/**
	 * A fixed seed makes models with random variants sample the same quads on every build.
	 */
	private static final long SEED = 42;

	private final TextureAtlasSprite[] sprites = new TextureAtlasSprite[6];
	private final int[] tints = new int[6];
	private final RenderType renderType;
	private final TextureAtlasSprite particle;

	private MaterialAppearance(BlockState state) {
		BakedModel model = Minecraft.getInstance().getBlockRenderer().getBlockModel(state);
		RandomSource random = RandomSource.create(SEED);

		this.particle = model.getParticleIcon(ModelData.EMPTY);

		for (Direction dir : Direction.values()) {
			BakedQuad quad = firstQuad(model, state, dir, random);
			// A direction with no quad, such as a model with nothing facing DOWN, borrows the
			// particle sprite and is treated as untinted.
			sprites[dir.ordinal()] = quad != null ? quad.getSprite() : particle;
			tints[dir.ordinal()] = quad != null ? quad.getTintIndex() : -1;
		}

		// Reset before getRenderTypes so the result does not depend on how many random draws the
		// face sampling consumed.
		random.setSeed(SEED);
		ChunkRenderTypeSet types = model.getRenderTypes(state, random, ModelData.EMPTY);
		Iterator<RenderType> it = types.iterator();
		// A model that reports no render types is treated as solid.
		this.renderType = it.hasNext() ? it.next() : RenderType.solid();
	}

	/** The first quad culled by {@code dir}, else the first unculled quad facing {@code dir}, else null. */
	private static BakedQuad firstQuad(BakedModel model, BlockState state, Direction dir, RandomSource random) {
		// Re-seeded before each getQuads so both queries see the same random variant.
		random.setSeed(SEED);
		List<BakedQuad> culled = model.getQuads(state, dir, random, ModelData.EMPTY, null);
		if (!culled.isEmpty()) return culled.get(0);

		random.setSeed(SEED);
		// Unculled quads are scanned in order, and only one whose own direction equals dir is
		// accepted.
		for (BakedQuad quad : model.getQuads(state, null, random, ModelData.EMPTY, null)) {
			if (quad.getDirection() == dir) return quad;
		}
		return null;
	}

	public static MaterialAppearance of(int material) {
		// Each id is built at most once while cached; the block model query runs inside
		// computeIfAbsent.
		return CACHE.computeIfAbsent(material, id -> new MaterialAppearance(Materials.state(id)));
	}

	/** Drops every cached appearance; {@link MeshCache#clear()} calls this too. */
	public static void clear() {
		CACHE.clear();
	}

	public TextureAtlasSprite sprite(Direction dir) {
		return sprites[dir.ordinal()];
	}

	public int tint(Direction dir) {
		return tints[dir.ordinal()];
	}

	public RenderType renderType() {
		return renderType;
	}

	public TextureAtlasSprite particle() {
		return particle;
	}
}
