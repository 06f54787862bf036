/*
 * Holds the baked quads of one carved block, bucketed first by render type and then into seven
 * slots: one per Direction ordinal plus a last slot for quads with no cull face. Builder fills
 * mutable lists, and build freezes them before the mesh is handed out. The render-type set and
 * particle sprite are fixed at construction.
 */
package com.drarovo.chiseledblocks.client.render;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.neoforged.neoforge.client.ChunkRenderTypeSet;

import org.jetbrains.annotations.Nullable;

/**
 * Quads keyed two ways: by render type (solid vs translucent) and by cull face.
 */
public final class ChiseledMesh {
	/**
	 * Slot for quads without a cull face; Direction ordinals run 0 to 5, so index 6 follows them
	 * and every array holds INNER + 1 = 7 lists.
	 */
	private static final int INNER = 6;

	private final Map<RenderType, List<BakedQuad>[]> quads;
	private final ChunkRenderTypeSet renderTypes;
	private final TextureAtlasSprite particle;

	private ChiseledMesh(Map<RenderType, List<BakedQuad>[]> quads, TextureAtlasSprite particle) {
		this.quads = quads;
		// Derived once from whichever render types received at least one quad in the builder.
		this.renderTypes = ChunkRenderTypeSet.of(quads.keySet());
		this.particle = particle;
	}

	/** {@code renderType} null returns the quads of every layer merged. */
	public List<BakedQuad> quads(@Nullable RenderType renderType, @Nullable Direction side) {
		int slot = side == null ? INNER : side.ordinal();
		if (renderType != null) {
			List<BakedQuad>[] map = quads.get(renderType);
			// A layer this mesh never used gives an empty list rather than null.
			return map == null ? List.of() : map[slot];
		}
		// Merging copies into a new list on each call; for example, solid and translucent quads
		// culled by UP both land in one result.
		List<BakedQuad> all = new ArrayList<>();
		for (List<BakedQuad>[] map : quads.values()) all.addAll(map[slot]);
		return all;
	}

	public ChunkRenderTypeSet renderTypes() {
		return renderTypes;
	}

	public TextureAtlasSprite particle() {
		return particle;
	}

	static final class Builder {
		/**
		 * Identity map, so render types are matched by instance rather than by equals.
		 */
		private final Map<RenderType, List<BakedQuad>[]> quads = new IdentityHashMap<>();
		private TextureAtlasSprite particle;

		void add(RenderType renderType, @Nullable Direction cullFace, BakedQuad quad) {
			List<BakedQuad>[] map = quads.computeIfAbsent(renderType, type -> {
				@SuppressWarnings("unchecked")
				List<BakedQuad>[] fresh = new List[INNER + 1];
				for (int i = 0; i < fresh.length; i++) fresh[i] = new ArrayList<>();
				return fresh;
			});
			map[cullFace == null ? INNER : cullFace.ordinal()].add(quad);
		}

		void particle(TextureAtlasSprite sprite) {
			// The first sprite offered wins; later calls are ignored.
			if (particle == null) particle = sprite;
		}

		ChiseledMesh build(TextureAtlasSprite fallbackParticle) {
			for (List<BakedQuad>[] map : quads.values())
				for (int i = 0; i < map.length; i++) map[i] = List.copyOf(map[i]);
			return new ChiseledMesh(quads, particle != null ? particle : fallbackParticle);
		}
	}
}
