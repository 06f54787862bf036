// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** One vertex as written: position (already through the pose) and colour. */
    final class Vertex {
        public final float x;
        public final float y;
        public final float z;
        public int argb = 0xFFFFFFFF;

        Vertex(float x, float y, float z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }
    }

    /**
     * Batches the vertices of each render type and, on endBatch, hands them to the drawer, which
     * stands for the render type's draw call into whatever is being drawn (the GUI sets one that
     * paints into the frame).
     */
    class BufferSource implements MultiBufferSource {
        private final Map<RenderType, List<Vertex>> batches = new LinkedHashMap<>();
        public BiConsumer<RenderType, List<Vertex>> drawer = (type, vertices) -> {};

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            List<Vertex> batch = batches.computeIfAbsent(type, t -> new ArrayList<>());
            return new VertexConsumer() {
                @Override
                public VertexConsumer addVertex(float x, float y, float z) {
                    batch.add(new Vertex(x, y, z));
                    return this;
                }

                @Override
                public VertexConsumer setColor(int argb) {
                    if (!batch.isEmpty()) batch.getLast().argb = argb;
                    return this;
                }
            };
        }

        public void endBatch(RenderType type) {
            List<Vertex> batch = batches.remove(type);
            if (batch != null && !batch.isEmpty()) drawer.accept(type, batch);
        }

        public void endBatch() {
            for (RenderType type : List.copyOf(batches.keySet())) endBatch(type);
        }
    }
}
