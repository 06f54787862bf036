// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import org.joml.Matrix4f;

public class LevelRenderer {
    /** The twelve edges of a box as line segments, two vertices each. */
    public static void renderLineBox(PoseStack poseStack, VertexConsumer consumer, double minX, double minY,
                                     double minZ, double maxX, double maxY, double maxZ, float r, float g, float b,
                                     float a) {
        Matrix4f pose = poseStack.last().pose();
        float[] xs = {(float) minX, (float) maxX};
        float[] ys = {(float) minY, (float) maxY};
        float[] zs = {(float) minZ, (float) maxZ};
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                line(consumer, pose, xs[0], ys[i], zs[j], xs[1], ys[i], zs[j], r, g, b, a);
                line(consumer, pose, xs[i], ys[0], zs[j], xs[i], ys[1], zs[j], r, g, b, a);
                line(consumer, pose, xs[i], ys[j], zs[0], xs[i], ys[j], zs[1], r, g, b, a);
            }
        }
    }

    private static void line(VertexConsumer consumer, Matrix4f pose, float x0, float y0, float z0, float x1, float y1,
                             float z1, float r, float g, float b, float a) {
        consumer.addVertex(pose, x0, y0, z0).setColor(r, g, b, a);
        consumer.addVertex(pose, x1, y1, z1).setColor(r, g, b, a);
    }
}
