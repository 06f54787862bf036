// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderHighlightEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Draws the level. Its chunk renderer compiles each changed 16x16x16 section as the game does:
 * per block, the model's model data, render types and, per render type, its quads side by side
 * (BlockRenderDispatcher.renderBatched). The stand-in keeps what it drew for reading back: the
 * compiled quads per section and what the last frame batched in the buffer source.
 */
public class LevelRenderer {
    /** A quad as compiled into its section: its corners in world coordinates (x, y, z each), tint colour (ARGB) and quad. */
    public record SectionQuad(RenderType layer, BlockPos pos, float[] corners, int argb, BakedQuad quad) {}

    /** A box of line edges drawn in the last frame, in world coordinates, with its colour (ARGB). */
    public record LineBox(AABB box, int argb) {}

    private final Minecraft minecraft;
    private @Nullable Level level;
    private final LongSet dirty = new LongOpenHashSet();
    private final Long2ObjectMap<List<SectionQuad>> sections = new Long2ObjectOpenHashMap<>();
    /** What the last frame drew through the buffer source, by render type; positions camera-relative. */
    public final Map<RenderType, List<MultiBufferSource.Vertex>> drawn = new LinkedHashMap<>();
    private Vec3 cameraPosition = Vec3.ZERO;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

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

    /** A block changed: its section and those of its six neighbours (whose culled faces may change) compile again. */
    public void blockChanged(BlockGetter level, BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    dirty.add(BlockPos.asLong(pos.getX() + dx >> 4, pos.getY() + dy >> 4, pos.getZ() + dz >> 4));
                }
            }
        }
    }

    /**
     * One frame of the level from the camera, the pose stack camera-relative: the changed sections
     * compiled, the solid layers, the aimed block's outline unless a RenderHighlightEvent.Block
     * handler cancels it, the translucent layer, particles; RenderLevelStageEvent after each stage.
     */
    public void renderLevel(Camera camera, PoseStack poseStack) {
        if (minecraft.level != level) {
            level = minecraft.level;
            sections.clear();
            for (long block : level.blocks.keySet()) blockChanged(level, BlockPos.of(block), null, null, 0);
        }
        drawn.clear();
        cameraPosition = camera.getPosition();
        long[] changed = dirty.toLongArray();
        dirty.clear();
        for (long section : changed) compileSection(section);
        stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, camera, poseStack);
        MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        if (minecraft.hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()
                && !NeoForge.EVENT_BUS.post(new RenderHighlightEvent.Block(camera, hit, poseStack, buffers)).isCanceled()) {
            BlockPos pos = hit.getBlockPos();
            for (AABB box : level.getBlockState(pos).getShape(level, pos).toAabbs()) {
                AABB at = box.move(pos).move(-cameraPosition.x, -cameraPosition.y, -cameraPosition.z);
                renderLineBox(poseStack, buffers.getBuffer(RenderType.lines()), at.minX, at.minY, at.minZ,
                        at.maxX, at.maxY, at.maxZ, 0, 0, 0, 0.4F);
            }
        }
        buffers.endBatch(RenderType.lines());
        stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, camera, poseStack);
        stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, camera, poseStack);
        stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, camera, poseStack);
        buffers.endBatch();
    }

    private static void stage(RenderLevelStageEvent.Stage stage, Camera camera, PoseStack poseStack) {
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, camera, poseStack));
    }

    /** Keeps a batch the buffer source ended during the frame (the world pass's draw call). */
    public void record(RenderType type, List<MultiBufferSource.Vertex> vertices) {
        drawn.computeIfAbsent(type, t -> new ArrayList<>()).addAll(vertices);
    }

    /** The line boxes the last frame drew (every twelve edges written by renderLineBox), in world coordinates. */
    public List<LineBox> lineBoxes() {
        List<LineBox> boxes = new ArrayList<>();
        List<MultiBufferSource.Vertex> lines = drawn.getOrDefault(RenderType.lines(), List.of());
        for (int i = 0; i + 24 <= lines.size(); i += 24) {
            double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
            double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
            for (MultiBufferSource.Vertex v : lines.subList(i, i + 24)) {
                double[] p = {v.x + cameraPosition.x, v.y + cameraPosition.y, v.z + cameraPosition.z};
                for (int k = 0; k < 3; k++) {
                    min[k] = Math.min(min[k], p[k]);
                    max[k] = Math.max(max[k], p[k]);
                }
            }
            boxes.add(new LineBox(new AABB(min[0], min[1], min[2], max[0], max[1], max[2]), lines.get(i).argb));
        }
        return boxes;
    }

    /** The quads compiled for the block at pos. */
    public List<SectionQuad> sectionQuads(BlockPos pos) {
        List<SectionQuad> all = sections.get(BlockPos.asLong(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
        return all == null ? List.of() : all.stream().filter(q -> q.pos().equals(pos)).toList();
    }

    private void compileSection(long section) {
        List<SectionQuad> quads = new ArrayList<>();
        RandomSource random = RandomSource.create();
        BlockPos origin = BlockPos.of(section);
        for (int i = 0; i < 4096; i++) {
            BlockPos pos = new BlockPos(origin.getX() * 16 + (i & 15), origin.getY() * 16 + (i >> 8), origin.getZ() * 16 + (i >> 4 & 15));
            BlockState state = level.getBlockState(pos);
            if (state.getRenderShape() != RenderShape.MODEL) continue;
            BakedModel model = minecraft.getBlockRenderer().getBlockModel(state);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            ModelData data = model.getModelData(level, pos, state, blockEntity == null ? ModelData.EMPTY : blockEntity.getModelData());
            random.setSeed(pos.asLong());
            for (RenderType layer : model.getRenderTypes(state, random, data)) {
                PoseStack pose = new PoseStack();
                pose.translate(pos.getX(), pos.getY(), pos.getZ());
                minecraft.getBlockRenderer().renderBatched(state, pos, level, pose, new VertexConsumer() {
                    @Override
                    public VertexConsumer addVertex(float x, float y, float z) {
                        return this;
                    }

                    @Override
                    public VertexConsumer setColor(int argb) {
                        return this;
                    }

                    @Override
                    public void putBulkData(PoseStack.Pose at, BakedQuad quad, float r, float g, float b, float a, int light, int overlay) {
                        float[] corners = new float[12];
                        for (int v = 0; v < 4; v++) {
                            int[] data = quad.getVertices();
                            Vector3f p = at.pose().transformPosition(Float.intBitsToFloat(data[v * 8]),
                                    Float.intBitsToFloat(data[v * 8 + 1]), Float.intBitsToFloat(data[v * 8 + 2]), new Vector3f());
                            corners[v * 3] = p.x;
                            corners[v * 3 + 1] = p.y;
                            corners[v * 3 + 2] = p.z;
                        }
                        quads.add(new SectionQuad(layer, pos, corners, Math.round(a * 255) << 24 | Math.round(r * 255) << 16
                                | Math.round(g * 255) << 8 | Math.round(b * 255), quad));
                    }
                }, true, random, data, layer);
            }
        }
        sections.put(section, quads);
    }
}
