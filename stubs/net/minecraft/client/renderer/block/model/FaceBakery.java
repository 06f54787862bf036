// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer.block.model;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BlockModelRotation;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Bakes an axis-aligned element face (0-16 coordinates) into a quad; rotations are not applied. */
public class FaceBakery {
    public BakedQuad bakeQuad(Vector3f from, Vector3f to, BlockElementFace face, TextureAtlasSprite sprite,
                              Direction facing, BlockModelRotation transform, @Nullable BlockElementRotation rotation,
                              boolean shade) {
        float[] own = defaultUv(facing, from, to);
        float[] uv = face.uv().uvs != null ? face.uv().uvs : own;
        int[] vertices = new int[32];
        // Corners run (u0, v0), (u0, v1), (u1, v1), (u1, v0), counter-clockwise seen from outside.
        for (int i = 0; i < 4; i++) {
            boolean firstU = i < 2;
            boolean firstV = i == 0 || i == 3;
            float[] p = position(facing, from, to, firstU ? own[0] : own[2], firstV ? own[1] : own[3]);
            int o = i * 8;
            vertices[o] = Float.floatToRawIntBits(p[0] / 16f);
            vertices[o + 1] = Float.floatToRawIntBits(p[1] / 16f);
            vertices[o + 2] = Float.floatToRawIntBits(p[2] / 16f);
            vertices[o + 3] = -1;
            vertices[o + 4] = Float.floatToRawIntBits((firstU ? uv[0] : uv[2]) / 16f);
            vertices[o + 5] = Float.floatToRawIntBits((firstV ? uv[1] : uv[3]) / 16f);
            vertices[o + 7] = packNormal(facing);
        }
        return new BakedQuad(vertices, face.tintIndex(), facing, sprite, shade, true);
    }

    /** The face's normal as a quad vertex stores it: x, y, z as signed bytes of 127. */
    public static int packNormal(Direction facing) {
        return (facing.getStepX() * 127 & 0xFF) | (facing.getStepY() * 127 & 0xFF) << 8 | (facing.getStepZ() * 127 & 0xFF) << 16;
    }

    /** The face's own bounds as u0, v0, u1, v1, as an element face maps them by default. */
    private static float[] defaultUv(Direction dir, Vector3f from, Vector3f to) {
        return switch (dir) {
            case DOWN -> new float[]{from.x, 16f - to.z, to.x, 16f - from.z};
            case UP -> new float[]{from.x, from.z, to.x, to.z};
            case NORTH -> new float[]{16f - to.x, 16f - to.y, 16f - from.x, 16f - from.y};
            case SOUTH -> new float[]{from.x, 16f - to.y, to.x, 16f - from.y};
            case WEST -> new float[]{from.z, 16f - to.y, to.z, 16f - from.y};
            case EAST -> new float[]{16f - to.z, 16f - to.y, 16f - from.z, 16f - from.y};
        };
    }

    /** The point of the face at a default (u, v), the inverse of defaultUv. */
    private static float[] position(Direction dir, Vector3f from, Vector3f to, float u, float v) {
        return switch (dir) {
            case DOWN -> new float[]{u, from.y, 16f - v};
            case UP -> new float[]{u, to.y, v};
            case NORTH -> new float[]{16f - u, 16f - v, from.z};
            case SOUTH -> new float[]{u, 16f - v, to.z};
            case WEST -> new float[]{from.x, 16f - v, u};
            case EAST -> new float[]{to.x, 16f - v, 16f - u};
        };
    }
}
