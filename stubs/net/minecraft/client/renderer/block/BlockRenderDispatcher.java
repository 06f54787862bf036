// Stand-in for Minecraft (Minecraft 1.21.1 / NeoForge 21.1), written from this mod's calls.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

public class BlockRenderDispatcher {
    /** The six sides, then null for the quads no side culls. */
    private static final Direction[] SIDES = Arrays.copyOf(Direction.values(), 7);
    private final BlockModelShaper blockModelShaper = new BlockModelShaper();

    public BlockModelShaper getBlockModelShaper() {
        return blockModelShaper;
    }

    public BakedModel getBlockModel(BlockState state) {
        return blockModelShaper.getBlockModel(state);
    }

    /**
     * Writes the block model's quads of one render type, as the chunk renderer does: each side's
     * quads unless (checkSides) the neighbour there hides that side, then the unculled ones; a
     * tinted quad in the block colour of its tint index.
     */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack poseStack,
                              VertexConsumer consumer, boolean checkSides, RandomSource random, ModelData modelData,
                              @Nullable RenderType renderType) {
        BakedModel model = getBlockModel(state);
        for (Direction side : SIDES) {
            if (side != null && checkSides) {
                BlockPos next = pos.relative(side);
                BlockState neighbour = level.getBlockState(next);
                if (neighbour.canOcclude() && Block.isShapeFullBlock(neighbour.getOcclusionShape(level, next))) continue;
            }
            random.setSeed(pos.asLong());
            for (BakedQuad quad : model.getQuads(state, side, random, modelData, renderType)) {
                int tint = quad.getTintIndex() == -1 ? -1
                        : Minecraft.getInstance().getBlockColors().getColor(state, level, pos, quad.getTintIndex());
                consumer.putBulkData(poseStack.last(), quad, (tint >> 16 & 0xFF) / 255F, (tint >> 8 & 0xFF) / 255F,
                        (tint & 0xFF) / 255F, 1F, 0xF000F0, 0);
            }
        }
    }
}
