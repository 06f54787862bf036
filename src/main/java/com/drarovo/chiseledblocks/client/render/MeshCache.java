/*
 * Turns a PixelGrid into a ChiseledMesh and memoises the result per grid. GreedyMesher reports
 * merged rectangles through a callback. Each rectangle becomes flat box bounds on the 0-16 block
 * scale, is baked by FaceBakery with its material's sprite and packed tint, and is filed in a
 * ChiseledMesh.Builder by render type and, for outer faces, by cull direction. clear also drops
 * the MaterialAppearance cache, since cached quads were baked from its sprites and render types.
 */
package com.drarovo.chiseledblocks.client.render;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.drarovo.chiseledblocks.block.Materials;
import com.drarovo.chiseledblocks.core.voxel.Face;
import com.drarovo.chiseledblocks.core.voxel.GreedyMesher;
import com.drarovo.chiseledblocks.core.voxel.PixelGrid;
import com.drarovo.chiseledblocks.metrics.Metrics;

import java.util.concurrent.ExecutionException;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.block.model.BlockElementFace;
import net.minecraft.client.renderer.block.model.BlockFaceUV;
import net.minecraft.client.renderer.block.model.FaceBakery;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.Direction;

import org.joml.Vector3f;

/**
 * Caches one {@link ChiseledMesh} per grid. The grid is greedy-meshed and every merged face is
 * baked through a {@link FaceBakery} with the sprite and tint of its material.
 */
public final class MeshCache {
	/**
	 * Weak keys compare grids by identity, so a new grid instance with equal contents is meshed
	 * again; up to 16384 meshes are held.
	 */
	private static final Cache<PixelGrid, ChiseledMesh> CACHE = CacheBuilder.newBuilder()
			.weakKeys().maximumSize(16384).build();
	/**
	 * One mesher per thread, so concurrent builds never share a GreedyMesher instance.
	 */
	private static final ThreadLocal<GreedyMesher> MESHER = ThreadLocal.withInitial(GreedyMesher::new);
	private static final FaceBakery BAKERY = new FaceBakery();
	private static final Direction[] DIRECTIONS = Direction.values();

	private MeshCache() {}

	public static ChiseledMesh get(PixelGrid grid, TextureAtlasSprite fallbackParticle) {
		try {
			return CACHE.get(grid, () -> build(grid, fallbackParticle));
		} catch (ExecutionException fault) {
			// Build failures surface as an unchecked exception that keeps the original cause.
			throw new IllegalStateException("Failed to mesh carved block", fault.getCause());
		}
	}

	public static void clear() {
		CACHE.invalidateAll();
		MaterialAppearance.clear();
	}

	private static ChiseledMesh build(PixelGrid grid, TextureAtlasSprite fallbackParticle) {
		// Timing is only taken when metrics are on; otherwise the build is called directly.
		if (!Metrics.ENABLED) return buildMesh(grid, fallbackParticle);

		long start = System.nanoTime();
		ChiseledMesh mesh = buildMesh(grid, fallbackParticle);
		Metrics.MESH_NANOS.addAndGet(System.nanoTime() - start);
		Metrics.MESH_BUILDS.incrementAndGet();
		return mesh;
	}

	private static ChiseledMesh buildMesh(PixelGrid grid, TextureAtlasSprite fallbackParticle) {
		ChiseledMesh.Builder builder = new ChiseledMesh.Builder();

		// The callback runs for each merged rectangle: plane is its position on face.axis, and u0
		// to u1 and v0 to v1 are its extent on the two other axes.
		MESHER.get().mesh(grid, Materials.OPAQUE, (face, material, plane, u0, v0, u1, v1, outer) -> {
			MaterialAppearance appearance = MaterialAppearance.of(material);
			// Face ordinals index Direction.values() directly, so the two enums must keep matching
			// declaration order.
			Direction dir = DIRECTIONS[face.ordinal()];

			float[] min = new float[3];
			float[] max = new float[3];
			int u = GreedyMesher.uAxis(face.axis);
			int v = GreedyMesher.vAxis(face.axis);
			// The face is flat: its own axis collapses to plane in both corners, while the two
			// other axes take the rectangle's bounds.
			min[face.axis] = max[face.axis] = plane;
			min[u] = u0;
			max[u] = u1;
			min[v] = v0;
			max[v] = v1;

			// Only outer faces get a cull face, which lets the renderer hide them against
			// neighbouring blocks; inner ones go to the no-cull slot.
			builder.add(appearance.renderType(), outer ? dir : null, bake(appearance, material, face, dir, min, max, outer));
			// The first material met supplies the mesh's particle sprite.
			builder.particle(appearance.particle());
		});

		return builder.build(fallbackParticle);
	}

	private static BakedQuad bake(MaterialAppearance appearance, int material, Face face, Direction dir,
	                              float[] min, float[] max, boolean outer) {
		Vector3f from = new Vector3f(min[0], min[1], min[2]);
		Vector3f to = new Vector3f(max[0], max[1], max[2]);

		// The tint index packs the material id with the material's own tint index; -1 when untinted.
		int tint = ChiseledColors.encode(material, appearance.tint(dir));
		// Inner faces get no cull face here either, matching the slot they are stored in.
		BlockElementFace elementFace = new BlockElementFace(outer ? dir : null, tint, "",
				new BlockFaceUV(uvs(dir, from, to), 0));

		// Inner quads are rebuilt without ambient occlusion.
		BakedQuad quad = BAKERY.bakeQuad(from, to, elementFace, appearance.sprite(dir), dir,
				BlockModelRotation.X0_Y0, null, true);
		// Vertices, tint, direction, sprite and shade are carried over from the baked quad
		// unchanged.
		return outer ? quad : new BakedQuad(quad.getVertices(), quad.getTintIndex(), quad.getDirection(),
				quad.getSprite(), quad.isShade(), false);
	}

	/** Sprite coordinates on the 0-16 scale FaceBakery expects, oriented as vanilla
	 *  orients an element face. */
	private static float[] uvs(Direction dir, Vector3f from, Vector3f to) {
		// Example: an UP face spanning x 0 to 8 and z 4 to 12 maps to u 0 to 8 and v 4 to 12,
		// while a DOWN face with the same span mirrors v to 16 - 12 = 4 up to 16 - 4 = 12.
		return switch (dir) {
			case DOWN -> new float[]{from.x(), 16.0f - to.z(), to.x(), 16.0f - from.z()};
			case UP -> new float[]{from.x(), from.z(), to.x(), to.z()};
			case NORTH -> new float[]{16.0f - to.x(), 16.0f - to.y(), 16.0f - from.x(), 16.0f - from.y()};
			case SOUTH -> new float[]{from.x(), 16.0f - to.y(), to.x(), 16.0f - from.y()};
			case WEST -> new float[]{from.z(), 16.0f - to.y(), to.z(), 16.0f - from.y()};
			case EAST -> new float[]{16.0f - to.z(), 16.0f - to.y(), 16.0f - from.z(), 16.0f - from.y()};
		};
	}
}
